/*
 * Shows single-emoticon search results in a four-column grid fed by SearchSinglePresenter, with a
 * selection mode for picking several emoticons to collect. search resets to page 0 and asks the
 * presenter, which answers through refresh, through loadMore for later pages, or through random
 * with suggestions when nothing matched. Tapping an item opens a preview normally; in selection
 * mode it passes the item to the adapter's selectOne and reports the new selection count.
 * favorSelectEmoticons hands the current selection to a CollectDrawer.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.SearchSingleAdapter;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.LoadMoreListener;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.presenter.SearchSinglePresenter;
import com.bellatec.facehub.ui.mvpview.SearchSingleMvpView;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.HaoRecyclerView;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSingle2Fragment extends BaseFragment implements SearchSingleMvpView {
    private View mSearchNotFound;
    private LoadingUI mLoadingUI;
    private HaoRecyclerView mRecyclerView;
    private SearchSingleAdapter mAdapter;

    /**
     * Page index for the presenter: 0 on each new search and one higher for every load-more,
     * raised before the request is sent.
     */
    private int page = 0;
    private boolean isSelectStatus;
    private SearchSinglePresenter mPresenter;
    private String keywords;
    private OnSelectEmoticonListener mOnSelectEmoticonListener;

    private OnShowPreviewClickListener mOnShowPreviewClickListener;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_search_single_2, null);
        mSearchNotFound = view.findViewById(R.id.search_single_404);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.search_single_loadingui);
        mRecyclerView = (HaoRecyclerView) view.findViewById(R.id.search_single_recyclerview);
        return view;
    }

    @Override
    public void initData() {
        mAdapter = new SearchSingleAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new SearchSinglePresenter();
        mPresenter.attachView(this);
    }

    /**
     * Uses the adapter created in initData, so it cannot run before that; leaving selection mode
     * clears the chosen items before the adapter switches mode.
     */
    public void setSelectStatus(boolean isSelect) {
        this.isSelectStatus = isSelect;
        if (!isSelectStatus) mAdapter.selectClear();
        mAdapter.setSelectStatus(isSelectStatus);
    }

    public void search(String keywords) {
        mLoadingUI.loading();
        mSearchNotFound.setVisibility(View.GONE);
        this.keywords = keywords;
        // A true result from checkNet is treated as offline: the error state is shown and no
        // request is made, but the keyword is still stored so retry can use it.
        if (UtilMethods.checkNet()) {
            mLoadingUI.error();
        } else {
            this.page = 0;
            mPresenter.search(keywords, page);
        }
    }

    @Override
    public void initListener() {
        mRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same check at the footer: offline shows the footer error and leaves page
                // unchanged.
                if (UtilMethods.checkNet()) {
                    mRecyclerView.setError();
                } else {
                    mRecyclerView.setLoading();
                    page++;
                    mPresenter.search(keywords, page);
                }
            }
        });

        mAdapter.setOnItemClickListener(new SearchSingleAdapter.OnItemClickListener() {
            @Override
            public void onItemCilck(Emoticon emoticon, ArrayList<Emoticon> datas) {
                // Neither listener is null-checked, so setShowPreviewListener must be called
                // before taps outside selection mode, and setOnSelectEmoticonListener before taps
                // inside it.
                if (!isSelectStatus) mOnShowPreviewClickListener.onItemClick(emoticon, datas);
                else {
                    mAdapter.selectOne(emoticon);
                    mOnSelectEmoticonListener.onSelect(mAdapter.getSelectDatas().size());
                }
            }
        });

        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                search(keywords);
            }
        });
    }

    public void setShowPreviewListener(OnShowPreviewClickListener listener) {
        this.mOnShowPreviewClickListener = listener;
    }

    public void setOnSelectEmoticonListener(OnSelectEmoticonListener listener) {
        this.mOnSelectEmoticonListener = listener;
    }

    public void favorSelectEmoticons(CollectDrawer collectDrawer) {
        // With an empty selection, no drawer opens.
        if (mAdapter.getSelectDatas().size() > 0) {
            collectDrawer.showDrawer(mAdapter.getSelectDatas(), Preview.PreviewScene.SEARCH);
        }
    }

    @Override
    public void refresh(List<Emoticon> datas) {
        mLoadingUI.hide();
        mRecyclerView.complete();
        mAdapter.setData(datas);
    }

    @Override
    public void loadMore(List<Emoticon> datas) {
        // An empty page marks the end of the results instead of appending anything.
        if (ViewUtils.isEmpty(datas)) mRecyclerView.setEnd();
        else {
            mAdapter.addDatas(datas);
            mRecyclerView.complete();
        }
    }

    @Override
    public void random(List<Emoticon> datas) {
        mLoadingUI.hide();
        mSearchNotFound.setVisibility(View.VISIBLE);
        // Suggestions get the end footer so scrolling does not request more pages for a keyword
        // with no matches.
        mRecyclerView.setEnd();
        mAdapter.setData(datas);
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(View.OnClickListener onClickListener) {

    }

    @Override
    public void showEmpty(boolean hasData) {
        if (hasData) mRecyclerView.setEnd();
        else mLoadingUI.empty();
    }

    @Override
    public void showNetError(boolean hasData) {
        if (hasData) mRecyclerView.setError();
        else mLoadingUI.error();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    public interface OnSelectEmoticonListener {
        void onSelect(int count);
    }

}
