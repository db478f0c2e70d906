/*
 * Shows a two-column staggered grid of emoticons that a HotPresenter loads page by page, with
 * pull-to-refresh, a retry screen, a load-more footer and a preview on item click. The presenter
 * answers through the HotListView methods: refresh and refreshFromData replace the adapter data,
 * loadMore appends, and showEmpty and showNetError choose between footer and full-screen states by
 * isLoadMore. The page field is shared by these paths: refresh resets it to 1, load-more raises
 * it, a failed load-more lowers it again, and refreshFromData derives it from the item count.
 * Favourite UIDs in mFavorEmoticonsId follow EventBus ResultEvents for the default_system list
 * between the register in initView and the unregister in onDestroy.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.Hot2Adapter;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.LoadMoreListener;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.presenter.HotPresenter;
import com.bellatec.facehub.ui.mvpview.HotListView;
import com.bellatec.facehub.ui.view.HaoRecyclerView;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HotFragment extends BaseFragment implements HotListView {
    private static final String TAG = "HotFragment";
    private HaoRecyclerView mRecyclerview;
    private LoadingUI mLoadingUI;
    private Hot2Adapter mAdapter;
    private HotPresenter mPresenter;
    private Preview mPreview;
    private int page;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Holds UIDs of emoticons in the default_system list; this field's own instance is what
     * initData hands to Hot2Adapter, and logoutOrLoginRefresh and onEvent edit it in place rather
     * than replacing it.
     */
    private ArrayList<String> mFavorEmoticonsId = new ArrayList<>();

    public HotFragment() {
    }

    /**
     * Consumes back only when a preview has been set, is shown, and its own handler consumes the
     * press; otherwise returns false so the host handles back.
     */
    @Override
    public boolean onBackPressHandled() {
        if (mPreview != null && mPreview.isShown()) {
            if (mPreview.onBackPressHandled()) return true;
        }
        return false;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_hot, null);
        mRecyclerview = (HaoRecyclerView) view.findViewById(R.id.hot_rv);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.hot_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.red_round_text_bg);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.loading_ui);

        // Pairs with the unregister in onDestroy; onEvent receives ResultEvents only between the
        // two calls.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void initData() {
        // The second argument 1 is StaggeredGridLayoutManager.VERTICAL, giving two columns that
        // scroll vertically.
        mRecyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        // getNormalFavorEmotionsId fills mFavorEmoticonsId from FacehubApi's lists before the
        // adapter is built, and returns that same field for the adapter.
        mAdapter = new Hot2Adapter(mActivity, getNormalFavorEmotionsId());
        mRecyclerview.setAdapter(mAdapter);
        mPresenter = new HotPresenter();
        mPresenter.attachView(this);
        // When checkNet() returns true the presenter's loadListFromData() is used and page is left
        // for refreshFromData to set; otherwise page 1 is requested through loadList.
        if (UtilMethods.checkNet()) {
            mPresenter.loadListFromData();
        } else {
            page = 1;
            mPresenter.loadList(page);
        }

    }

    public void setPreview(Preview preview) {
        this.mPreview = preview;
    }

    public void initListener() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As in the retry and load-more listeners, a true checkNet() ends the spinner
                // without loading; otherwise refresh reloads from page 1.
                if (UtilMethods.checkNet()) {//没网络
                    mSwipeRefresh.setRefreshing(false);
                } else
                    refresh();
            }
        });
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                // A true checkNet() keeps the error screen; otherwise the retry reloads from page
                // 1.
                if (UtilMethods.checkNet()) {//没网络
                    mLoadingUI.error();
                } else
                    refresh();
            }
        });

        mAdapter.setOnItemClickListener(new OnShowPreviewClickListener() {
            @Override
            public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> emoticons) {
                // Clicks that arrive before setPreview has been called are ignored.
                if (mPreview != null)
                    mPreview.show(emoticon, emoticons, Preview.PreviewScene.NONE);
            }
        });

        mRecyclerview.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (UtilMethods.checkNet()) {//网络错误
                    // In this branch page is not changed, so the next attempt asks for the same
                    // page.
                    mRecyclerview.setError();
                } else {
                    mRecyclerview.setLoading();
                    // page is increased before the call and is decreased again in showNetError
                    // when the load fails, so the next scroll asks for the same page.
                    page++;
                    mPresenter.loadList(page);
                }
            }
        });

    }

    /**
     * Scrolls to the top and restarts paging at page 1; the presenter's answer replaces the
     * adapter data rather than appending.
     */
    public void refresh() {
        mRecyclerview.scrollToPosition(0);
        page = 1;
        mPresenter.loadList(page);
    }

    @Override
    public void refreshFromData(ArrayList<Emoticon> list) {
        mLoadingUI.hide();
        mAdapter.setData(list);
        // Integer division counts each full 20 items as one loaded page: 45 items give page 2 and
        // 19 give page 0, so the next load-more asks for page 3 or page 1.
        page = (list.size() / 20);
        Log.d(TAG, "当前的页数：" + page);
    }

    @Override
    public void refresh(ArrayList<Emoticon> list) {
        Log.d(TAG, "refresh");
        mLoadingUI.hide();
        // Stops the pull-to-refresh spinner if a swipe started this load; complete() resets the
        // load-more footer so it can trigger again.
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
        mRecyclerview.complete();
        mAdapter.setData(list);
    }

    @Override
    public void loadMore(ArrayList<Emoticon> list) {
        Log.d(TAG, "loadMore data:" + list.size());
        // Appends rather than replaces, then complete() lets the footer accept the next load-more.
        mAdapter.addData(list);
        mRecyclerview.complete();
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
    public void showError(View.OnClickListener listener) {
    }


    @Override
    public void showEmpty(boolean isLoadMore) {
        // For a load-more, an empty page marks the footer as ended; for a first load, the
        // full-screen empty state is shown instead.
        if (isLoadMore) {
            mRecyclerview.setEnd();

        } else {
            mLoadingUI.empty();
        }
    }

    @Override
    public void showNetError(boolean isLoadMore) {
        Log.d(TAG, "showNetError");
        // The toast appears only when the failure ends a pull-to-refresh.
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
            Toast.makeText(mActivity, ViewUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
        if (isLoadMore) {
            // Undoes the page++ in onLoadMore so the next scroll asks for the same page; a failed
            // request for page 3 leaves page at 2.
            page--;
            mRecyclerview.setError();
        } else {
            mLoadingUI.error();
        }
    }

    public void logoutOrLoginRefresh(boolean isHasLogout) {
        // On logout the favourite ids are dropped. Otherwise the ids are cleared and gathered again
        // from the current lists before reloading page 1.
        if (isHasLogout)
            mFavorEmoticonsId.clear();
        else {
            mFavorEmoticonsId.clear();
            getNormalFavorEmotionsId();
        }
        refresh();
    }

    /**
     * Appends the UIDs of the emoticons in the first non-null list whose type is default_system,
     * then stops scanning; it does not clear mFavorEmoticonsId, so callers clear first, as
     * logoutOrLoginRefresh does, or each UID is added twice.
     */
    public ArrayList<String> getNormalFavorEmotionsId() {
        LogEx.fastLog("@@@ lists size:" + FacehubApi.getApi().getLists().size());
        for (int i = 0; i < FacehubApi.getApi().getLists().size(); i++) {
            List list2 = FacehubApi.getApi().getLists().get(i);
            LogEx.fastLog("@@@ lists size:" + FacehubApi.getApi().getLists().size() + " -- " + list2);
            if (list2 != null) {
                LogEx.fastLog("@@@ list2.getType:" + list2.getType());
                if (list2.getType().equals("default_system")) {
                    for (Emoticon Emoticon : list2.getEmoticons()) {
                        mFavorEmoticonsId.add(Emoticon.getUId());
                    }
                    break;
                }
            }
        }


        return mFavorEmoticonsId;
    }

    //监听收藏列表的变化，刷新心型是否为实心的状态
    public void onEvent(ResultEvent r) {
        // Events lacking a status, a list or a list type are dropped; only successful events on
        // the default_system list change anything below.
        if (r == null || r.status == null || r.list == null || r.list.getType() == null) return;
        if (r.status.type == Status.Type.ok && r.list.getType().equals("default_system")) {
            switch (r.type) {
                case add_emotion:
                    // The UID joins the favourite list, then only the first adapter item with the
                    // same UID has its collect count raised by one and saved.
                    mFavorEmoticonsId.add(r.Emoticon.getUId());

                    for (int i = 0; i < mAdapter.mDatas.size(); i++) {
                        if (!mAdapter.mDatas.get(i).getUId().equals(r.Emoticon.getUId()))
                            continue;

                        mAdapter.mDatas.get(i).setCollect(mAdapter.mDatas.get(i).getCollect() + 1);
                        mAdapter.mDatas.get(i).save();
                        break;
                    }
                    // If the event asks for a redraw the adapter is refreshed; otherwise only a
                    // toast confirms the add.
                    if (r.needNotifyDataSetChanged) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(FacehubApi.getContext(), "已收藏至\"默认列表\"", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case remove_emotion:
                    // ArrayList.remove(Object) drops only the first matching UID; the first
                    // adapter item with that UID then has its collect count lowered by one and
                    // saved.
                    mFavorEmoticonsId.remove(r.Emoticon.getUId());

                    for (int i = 0; i < mAdapter.mDatas.size(); i++) {
                        if (!mAdapter.mDatas.get(i).getUId().equals(r.Emoticon.getUId()))
                            continue;

                        mAdapter.mDatas.get(i).setCollect(mAdapter.mDatas.get(i).getCollect() - 1);
                        LogEx.fastLog("@@ colelct count;" + mAdapter.mDatas.get(i).getCollect());
                        mAdapter.mDatas.get(i).save();
                        break;
                    }
                    if (r.needNotifyDataSetChanged) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(FacehubApi.getContext(), "已从\"默认列表\"中移除", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the onEvent deliveries begun in initView and detaches the presenter from this view.
        EventBus.getDefault().unregister(this);
        mPresenter.detachView();
    }
}
