/*
 * Shows package search results in a paged list driven by SearchPackagePresenter. search stores the
 * keyword, resets to page 1 and asks the presenter, which answers through refresh for matches,
 * random for suggestions when nothing matched, or loadMore for later pages. Empty and
 * network-error callbacks change only the list footer when data is already shown, and the
 * full-screen LoadingUI otherwise.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.PackageList2Adapter;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.LoadMoreListener;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.presenter.SearchPackagePresenter;
import com.bellatec.facehub.ui.mvpview.SearchPackageMvpView;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.HaoRecyclerView;
import com.bellatec.facehub.ui.view.LoadingUI;

import java.util.List;

public class SearchPackage2Fragment extends BaseFragment implements SearchPackageMvpView {
    private static final String TAG = "SearchPackage2Fragment";

    private CollectDrawer mCollectDrawer;
    private LoadingUI mLoadingUI;
    private View mNotFound;
    private HaoRecyclerView mRecyclerView;
    private PackageList2Adapter mAdapter;
    private SearchPackagePresenter mPresenter;
    private String keywords;
    private int page;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_search_package_2, null);
        mRecyclerView = (HaoRecyclerView) view.findViewById(R.id.search_package_recyclerview);
        mNotFound = view.findViewById(R.id.search_404);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.loadingui);
        return view;
    }

    @Override
    public void initData() {
        mPresenter = new SearchPackagePresenter();
        mPresenter.attachView(this);

        mAdapter = new PackageList2Adapter();
        // The drawer is handed to the adapter only here, so setCollectDrawer has to be called
        // before initData; a later call only updates the field.
        mAdapter.setCollectDrawer(mCollectDrawer);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore");
                // The page is advanced only once the next page has loaded; search() resets it to 1,
                // so the first load-more asks for page 2.
                mPresenter.search(keywords, page + 1);
            }
        });

        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                // Retry repeats the whole search for the stored keyword from page 1, not just the
                // page that failed.
                search(keywords);
            }
        });
    }

    public void search(String keywords) {
        this.keywords = keywords;
        this.page = 1;
        mPresenter.search(keywords, page);
    }

    @Override
    public void refresh(List<Package> packages) {
        mLoadingUI.hide();
        mNotFound.setVisibility(View.GONE);
        // Replaces the list and hides the not-found view, undoing what random() showed for an
        // earlier keyword.
        mAdapter.setDatas(packages);
        mRecyclerView.complete();
    }

    @Override
    public void loadMore(List<Package> packages) {
        page++;
        mAdapter.addDatas(packages);
        mRecyclerView.complete();
    }

    @Override
    public void random(List<Package> packages) {
        mLoadingUI.hide();
        mAdapter.setDatas(packages);
        // Suggestions replace the list while the not-found view stays visible above them.
        mNotFound.setVisibility(View.VISIBLE);
        mRecyclerView.complete();
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        mLoadingUI.loading();
    }

    @Override
    public void hideLoading() {
        mLoadingUI.hide();
    }

    @Override
    public void showError(View.OnClickListener onClickListener) {

    }

    @Override
    public void showEmpty(boolean hasData) {
        // hasData true means results are already on screen, so only the footer switches to its end
        // state; false puts the empty state on the LoadingUI instead.
        if (hasData) mRecyclerView.setEnd();
        else mLoadingUI.empty();
    }

    @Override
    public void showNetError(boolean hasData) {
        if (hasData) mRecyclerView.setError();
        else mLoadingUI.error();
    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;
    }
}
