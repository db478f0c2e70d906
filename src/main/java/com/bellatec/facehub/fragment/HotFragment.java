/*
 * Shows a paged, two-column staggered grid of emoticons from the "hot" list, with pull-to-refresh
 * and loading more pages when the user scrolls to the end. initView inflates the layout and
 * registers with EventBus. initData builds the adapter and, when offline, fills it from the cached
 * "hot" list. refreshUI is the single loading path used by the first load, the retry button,
 * load-more and pull-to-refresh; the `page` counter and the global Constants.isViewAnimating flag
 * are the state that ties these together. onEvent keeps the favorite-id list and the collect
 * counts in step with add and remove events on the "default_system" list.
 */
package com.bellatec.facehub.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.HotAdapter;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.List;
import com.bellatec.facehub.api.ListDAO;
import com.bellatec.facehub.api.ResultHandlerInterface;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.LastItemView;
import com.bellatec.facehub.views.LoadingUI;
import com.bellatec.facehub.views.Preview;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mHotRv;

    private LoadingUI mLoadingUI;
    /**
     * Page size, sent as "limit"; also used to derive `page` from the cached count and to detect
     * the last page.
     */
    private int limit = 20;
    /**
     * 1-based page to request next; load-more increments it, refresh resets it to 1, and
     * cancelLoadMore rolls it back after a failed or empty load-more.
     */
    private int page = 1;
    private HotAdapter mAdapter;
    private LastItemView mLastItem;
    private Preview mPreview;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * 从app获得preview
     * @param preview
     */
    public void setPreview(Preview preview) {
        // May stay null, in which case item clicks only log.
        this.mPreview = preview;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_hot, null);
        mHotRv = (RecyclerView) view.findViewById(R.id.hot_rv);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.loading_ui);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.hot_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.red_round_text_bg);
        // Paired with the unregister in onDestroy; ResultEvent posts are delivered to onEvent.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Replaced by each response's emoticon list, so the adapter has to be given the new instance
     * through setData.
     */
    ArrayList<Emoticon> mDatas = new ArrayList<>();

    @Override
    public void initData() {
        // The adapter gets the same mFavorEmoticonsId instance that onEvent later adds to and
        // removes from.
        mAdapter = new HotAdapter(mDatas, getNormalFavorEmotionsId());
        mHotRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ((SimpleItemAnimator) mHotRv.getItemAnimator()).setSupportsChangeAnimations(false);

        // Footer view whose item type marks the list state: 1 after a pull-to-refresh, 2 when no
        // more data follows, 3 when the network fails but data is shown.
        mLastItem = (LastItemView) LayoutInflater.from(FacehubApi.getContext()).inflate(R.layout.last_item, mHotRv, false);
        mAdapter.setLastItem(mLastItem);
        mHotRv.setAdapter(mAdapter);

        mLoadingUI.loading();

        // Offline: show the cached "hot" list if one exists; otherwise the loading view stays
        // until refreshUI shows the error state.
        if (FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None) {

            List tmpList = ListDAO.getUniqueObject("hot");
            if (tmpList != null) {
                mLoadingUI.hide();
                mDatas = tmpList.getEmoticons();
                LogEx.fastLog("@@ \u6570\u636e\u4e2d\u62c9\u6570\u636e " + tmpList.getCount());
                mAdapter.setDatas(mDatas);
                // Resumes paging after the cached items, e.g. 40 cached with limit 20 gives
                // 40/20+1 = page 3.
                page = mDatas.size() / limit + 1;
            }
        }
        refreshUI();
    }

    public void refreshUI() {

        if (FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None) {

            // Rolls back a pending load-more, because no request is made while offline.
            cancelLoadMore();
            // Checks the adapter's own list, since mDatas may not have been handed to it yet.
            if (mAdapter.mDatas.size() > 0) {
                //连接不上：设置itemType
                mLastItem.setItemType(3);
                if (mSwipeRefresh.isRefreshing()) {
                    // Stops the refresh spinner after 2 seconds rather than at once.
                    ViewUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }, 2000);
                    Toast.makeText(FacehubApi.getContext(), ViewUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                mLoadingUI.error();
            }

        } else {
            //有网



            //本次请求的参数
            RequestParams params = new RequestParams();
            // The `page` value at this moment decides whether this is a first load or a load-more.
            params.put("limit",limit);
            params.put("page",page);

            //如果认为需要重新下拉列表（只有第一页）



            if(page == 1) {
                //重置数据库内容
                List hotModel = ListDAO.getUniqueObject("hot");
                // For a first-page load, the cached list's emoticons are emptied in memory before
                // the new page arrives.
                if(hotModel != null) {
                    hotModel.getEmoticons().clear();
                }

            }

            params.put("auth_token",FacehubApi.getApi().getUser().getToken());
            params.put("user_id",FacehubApi.getApi().getUser().getId());

            // All UI updates below rely on the callbacks running on the UI thread.
            FacehubApi.getApi().getListApi().get("hot", params,
                    new ResultHandlerInterface() {
                        @Override
                        public void onResponse(final Object response) {
                            mLoadingUI.hide();

                            //刷新完毕（下拉刷新）
                            isRefresh = false;


                            // Expects the list API to hand back a List; any other type fails this
                            // cast.
                            final List list = (List) response;
                            LogEx.fastLog("@@list size:" + list.getEmoticons().size());

                            //刷新（下拉）,刷新数据
                            mDatas = list.getEmoticons() ;
                            // Pull-to-refresh branch: swaps in the new data at once, scrolls to
                            // the top and sets isRefresh so the posted load-more update below is
                            // skipped.
                            if (mSwipeRefresh.isRefreshing()) {

                                mLastItem.setItemType(1);
                                mAdapter.setData(mDatas);
                                ViewUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipeRefresh.setRefreshing(false);
                                    }
                                }, 2000);

                                isRefresh = true;
                                cancelLoadMore();
                                mHotRv.smoothScrollToPosition(0);

                            }



                            //判断list数据为空：设置itemType
                            if (list.getCount() == 0) {
                                // An empty page marks the end and rolls `page` back, so the next
                                // scroll asks for the same page again.
                                mLastItem.setItemType(2);
                                cancelLoadMore();

                            } else {

                                // A short page, e.g. 12 items with limit 20, means there is
                                // nothing after it.
                                if (list.getCount() < limit) {
                                    //列表后面没有数据了，设置END，
                                    mLastItem.setItemType(2);
                                }

                                // Initial loads and load-more responses update the adapter in a
                                // posted runnable, which also persists the page.
                                if(isRefresh == false) {

                                    ViewUtils.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Saves only when this page is beyond what the cache
                                            // already covers, e.g. 40 cached with limit 20 gives
                                            // ceil(2.0) = 2, so page 3 is saved and page 2 is not.
                                            int dbMaxNum = ListDAO.getUniqueObject("hot").getCount();
                                            //上拉更多：拿到的是page页的新数据
                                            if (Math.ceil(dbMaxNum * 1.0 / limit) < page) {
                                                ListDAO.save(list);
                                            }
                                            mAdapter.setData(mDatas);
                                            // Releases the load-more guard set by the scroll
                                            // listener.
                                            Constants.isViewAnimating = false;
                                        }
                                    });


                                }

                                //下载列表里面的Emoticons
                                int loopSize = list.getCount();
                                // Starts a full-size download for each emoticon in the response;
                                // each success redraws the whole grid, and failures are ignored.
                                for (int i = 0; i < loopSize; i++) {
                                    final Emoticon emoticon = list.getEmotcionAt(i);
                                    FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                                        @Override
                                        public void onResponse(Object response) {
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                                }


                            }

                        }

                        @Override
                        public void onError(Exception e) {

                            // As in the offline path, the spinner is stopped 2 seconds later.
                            if(mSwipeRefresh.isRefreshing()) {
                                ViewUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipeRefresh.setRefreshing(false);
                                    }
                                }, 2000);
                            }


                            LogEx.fastLog("hot onError :" + mAdapter.mDatas.size());
                            cancelLoadMore();
                            // With data already shown, the grid stays and the footer switches to
                            // type 3; with none, the full error view (with its retry) is shown.
                            if (mAdapter.mDatas.size() > 0) {
                                mLoadingUI.hide();
                                mLastItem.setItemType(3);

                            } else {
                                mLoadingUI.error();
                            }


                        }
                    }
            );
        }
    }

    /**
     * True only while handling a response that arrived during a pull-to-refresh.
     */
    boolean isRefresh = false;

    /**
     * Undoes the page increment of a load-more that is still in progress, e.g. page 3 failing
     * becomes 2, so the next scroll requests page 3 again; it does nothing to page 1 or when no
     * load-more is running, and always clears the guard.
     */
    private void cancelLoadMore() {
        if (Constants.isViewAnimating && page > 1) {
            page--;
        }
        Constants.isViewAnimating = false;
    }

    @Override
    public void initListener() {
        // Retries with the current `page` rather than resetting it.
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                refreshUI();
            }
        });

        /**
         * 列表请求更多的功能
         */
        mHotRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True when the most recent scroll moved the content downward (dy > 0), so reaching
            // the end by scrolling back up does not trigger a load.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                //检测是否是加载更多。。
                StaggeredGridLayoutManager staggedGridlayoutManager = (StaggeredGridLayoutManager) mHotRv.getLayoutManager();
                // Checks only once scrolling settles, so one fling produces at most one check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    //拿到可视item的数组：把数组中对应的最大的值赋值max
                    int[] positions = new int[staggedGridlayoutManager.getSpanCount()];
                    // Staggered grids report one last fully visible position per span; the largest
                    // of them is the lowest visible item.
                    int[] lastItem = staggedGridlayoutManager.findLastCompletelyVisibleItemPositions(positions);
                    int max = getMaxPosition(lastItem);
                    int totalItemCount = staggedGridlayoutManager.getItemCount();

                    if (max == totalItemCount - 1 && isSlidingToLast) {
                        if (!Constants.isViewAnimating) {
                            // The guard is set before the 1-second delay, so more idle events in
                            // that window cannot queue a second load; the page increments only
                            // when the delayed runnable runs.
                            Constants.isViewAnimating = true;
                            ViewUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    page++;
                                    RecordOperation.recordEvent(getActivity(), "\u53d1\u73b0-\u4eca\u65e5\u6700\u706b-\u4e0a\u62c9\u66f4\u591a");
                                    refreshUI();
                                }
                            }, 1000);
                        }
                    }

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            /**
             * 获得最大的位置
             * @param lastItemPositions
             * @return
             */
            private int getMaxPosition(int[] lastItemPositions) {
                int size = lastItemPositions.length;
                // An empty array returns Integer.MIN_VALUE, which never equals the last index.
                int maxPosition = Integer.MIN_VALUE;
                for (int i = 0; i < size; i++) {
                    maxPosition = Math.max(maxPosition, lastItemPositions[i]);
                }
                return maxPosition;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                }
                else {
                    isSlidingToLast = false;
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(this);
        // Passes the tapped emoticon together with the adapter's whole list, so the preview can
        // move between items.
        mAdapter.setOnItemClickListener(new OnShowPreviewClickListener() {
            @Override
            public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> emoticons) {

                LogEx.fastLog("@@ onItemClick " + emoticon);
                if (mPreview != null) {
                    mPreview.show(emoticon, emoticons, Preview.PreviewScene.NONE);
                }
            }

        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Posted rather than run directly; refresh then forces the spinner on and restarts from
        // page 1.
        ViewUtils.post(new Runnable() {
            @Override
            public void run() {
                LogEx.fastLog("@@ refresh ");
                refresh();
            }
        });


    }

    /**
     * getNormalFavorEmotionsId only appends, so the id list is cleared first on login as well as
     * on logout.
     */
    public void logoutOrLoginRefresh(boolean isLogout) {
        //登出用户ID列表清空
        if(isLogout) {
            mFavorEmoticonsId.clear();
        }
        //登入时刷新ID列表
        else {
            mFavorEmoticonsId.clear();
            getNormalFavorEmotionsId();
        }
        refresh();
    }

    /**
     * 真正执行刷新
     */
    public void refresh() {
        // Turning the spinner on is what makes onResponse take the pull-to-refresh branch.
        mSwipeRefresh.setRefreshing(true);
        page = 1;
        refreshUI();
    }

    /**
     * Shared with the adapter and filled by getNormalFavorEmotionsId.
     */
    ArrayList<String> mFavorEmoticonsId = new ArrayList<>();

    /**
     * 获取当前用户的默认列表的emoticonid
     */
    public ArrayList<String> getNormalFavorEmotionsId() {
        //遍历默认列表
        int loopListSize = FacehubApi.getApi().getLists().size();
        // Uses only the first list whose type is "default_system" and appends its emoticon uids to
        // mFavorEmoticonsId without clearing it.
        for (int i = 0; i < loopListSize; i++) {
            List list2 = FacehubApi.getApi().getLists().get(i);
            if (list2 != null) {
                LogEx.fastLog("@@ list2.getType():" + list2.getType());

                if (list2.getType().equals("default_system")) {

                    ArrayList<Emoticon> mfavorEmoticons = list2.getEmoticons();
                    for (Emoticon emoticon : mfavorEmoticons) {
                        mFavorEmoticonsId.add(emoticon.getUId());

                    }
                    LogEx.fastLog("@@ mfavorEmoticons:" + mfavorEmoticons.size());
                    break;

                }

            }
        }
        return mFavorEmoticonsId;
    }

    /**
     * EventBus handler; ignores incomplete events and any result that is not ok or not for the
     * "default_system" list.
     */
    public void onEvent(ResultEvent event) {
        //防止空指针
        if (event == null || event.status == null || event.list == null || event.list.getType() == null) {
            return;
        }
        //判断是正确的列表类型
        if (event.status.type != Status.Type.ok || !event.list.getType().equals("default_system")) {
            return;
        }

        //添加到自定义列表
        switch (event.type) {
            case add_emotion:

                // Records the new favorite and raises the collect count of the first matching grid
                // item by one, saving it.
                mFavorEmoticonsId.add(event.Emoticon.getUId());

                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).getUId().equals(event.Emoticon.getUId())) {
                        mDatas.get(i).setCollect(mDatas.get(i).getCollect() + 1);
                        LogEx.fastLog("@@ colelct count;" + mDatas.get(i).getCollect());
                        mDatas.get(i).save();
                        break;
                    }
                }

                LogEx.fastLog("@@ event need:" + event.needNotifyDataSetChanged);

                // Redraws when the event asks for it; otherwise only shows a toast.
                if (event.needNotifyDataSetChanged) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(FacehubApi.getContext(), "\u5df2\u6536\u85cf\u81f3\"\u9ed8\u8ba4\u5217\u8868\"", Toast.LENGTH_SHORT).show();
                }
                break;

            case remove_emotion:
                //移除从自定义列表中的移除
                mFavorEmoticonsId.remove(event.Emoticon.getUId());


                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).getUId().equals(event.Emoticon.getUId())) {
                        mDatas.get(i).setCollect(mDatas.get(i).getCollect() - 1);
                        LogEx.fastLog("@@ colelct count;" + mDatas.get(i).getCollect());
                        mDatas.get(i).save();
                        break;
                    }
                }

                if (event.needNotifyDataSetChanged) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(FacehubApi.getContext(), "\u5df2\u4ece\"\u9ed8\u8ba4\u5217\u8868\"\u4e2d\u79fb\u9664", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
