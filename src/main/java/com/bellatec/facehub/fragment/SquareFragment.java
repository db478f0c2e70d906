/*
 * Shows a pull-to-refresh, paged list of section names with a search bar in the action bar, and
 * reacts to bus events for the avatar, a red dot and the search bar's slide-out. initView
 * registers on the EventBus and builds the action bar; initData wires the adapter, fills it from
 * the cached "section" preference when there is no network, then calls loadData. loadData fetches
 * the full section list into mAllSections, saves it back to the preference, and refreshUI copies
 * the next slice of limit * page names into the adapter. page grows when scrolling stops at the
 * last item and returns to 1 when a refresh response arrives.
 */
package com.bellatec.facehub.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SearchActivity;
import com.bellatec.facehub.adapter.SectionAdapter;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.PackageDAO;
import com.bellatec.facehub.api.ResultHandlerInterface;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.HideSearchBarEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.SharedPreferencesUtils;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.LastItemView;
import com.bellatec.facehub.views.LoadingUI;
import com.bellatec.facehub.views.MySimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered on the default EventBus from initView until onDestroy; the onEventMainThread handlers
 * are delivered on the main thread, the plain onEvent handlers on the posting thread.
 */
public class SquareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ViewPager mBannerViewPager;
    private RecyclerView mRecyclerView;
    private MySimpleDraweeView mAvatar;
    private LoadingUI mLoadingUI;

    private View goSearchBtn;
    private SwipeRefreshLayout mRefresh;
    private LastItemView mLastItem;
    private ActionBar mActionbar;
    private View abView;
    private ImageView mHeadRedPoint;


    private SectionAdapter mSectionAdapter;
    /**
     * Full list from the last successful fetch; refreshUI slices it into mSections by page.
     */
    private List<String> mAllSections = new ArrayList<>();
    private List<String> mSections = new ArrayList<>();

    /**
     * Page size: each step of page reveals this many more sections.
     */
    private int limit = 3;
    /**
     * Count of pages revealed so far; reset to 1 on a refresh response and raised by the scroll
     * listener.
     */
    private int page = 1;
    /**
     * True while the adapter holds names read from the cached preference; refreshUI only checks
     * the end condition while it is set, and the next response clears it.
     */
    boolean isDataFromDb;
    public boolean isOutsideRefresh;
    private AppCompatActivity activity;

    /**
     * Chooses in refreshUI between replacing the adapter data (true) and appending to it (false).
     */
    boolean isRefresh;


    @Override
    protected View initView(LayoutInflater inflater) {
        activity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_square, null);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.loading_ui);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.square_rv);
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.square_swipe_refresh);
        mRefresh.setColorSchemeResources(R.color.red_round_text_bg);
        EventBus.getDefault().register(this);
        initActionbar();
        if (FacehubApi.getApi().getUser().isLoginin())
            FacehubApi.getApi().getUser().downloadHeader();

        return view;
    }

    /**
     * abView is inflated only once and reused on later calls, but mAvatar and mHeadRedPoint are
     * looked up again each time from that same view.
     */
    public void initActionbar() {
        if (activity == null)
            activity = (AppCompatActivity) getActivity();
        LogEx.fastLog("@@ AppCompatActivity :" + activity);
        mActionbar = activity.getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM alone turns off the title and home display options so only the
        // custom search layout shows.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionbar.setDisplayShowCustomEnabled(true);
        if (abView == null) {
            abView = View.inflate(activity, R.layout.actionbar_search, null);
            goSearchBtn = abView.findViewById(R.id.go_search_btn);
        }
        mActionbar.setCustomView(abView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        mAvatar = (MySimpleDraweeView) abView.findViewById(R.id.search_avatar);
        mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);


    }

    @Override
    public void initData() {

        // mSections may still be empty here; the adapter gets its data through setData/setDatas
        // later.
        mSectionAdapter = new SectionAdapter(mSections);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FacehubApi.getContext()));
        // The footer view is handed to the adapter so its item type can be switched between 1, 2
        // and 3 as loading proceeds.
        mLastItem = (LastItemView) LayoutInflater.from(FacehubApi.getContext())
                .inflate(R.layout.last_item, mRecyclerView, false);
        mSectionAdapter.setLastItem(mLastItem);
        mRecyclerView.setAdapter(mSectionAdapter);
        mLoadingUI.loading();

        //没网的话去拿上次存的数据  不管有没有都试一次
        if (FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None) {
            // "String" is the default returned when nothing was saved, so it is treated as no
            // cache.
            String section = (String) SharedPreferencesUtils.getParam(getActivity(), "section", "String");
            if (section != null && !section.equals("String")) {
                mLoadingUI.hide();
                isDataFromDb = true;
                // Splits the comma-joined string that onResponse saved back into names.
                List<String> strings = Arrays.asList(section.split(","));
                mSections.addAll(strings);
                mSectionAdapter.setData(mSections);
            }
        }

        // Runs even when cached data was shown, so a later response replaces the cache.
        loadData();

    }


    @Override
    public void loadData() {
        // The request is only sent when checkNet() returns false; otherwise the method shows the
        // error page or sets footer type 3, depending on whether the adapter already has sections.
        if (UtilMethods.checkNet()) { //网络判断
            //如果有数据 显示红色的footer error
            if (mSectionAdapter.mSections.size() == 0) {
                //没数据了  显示网络错误页面
                mLoadingUI.error();
            } else {
                mLastItem.setItemType(3);
                if (mRefresh.isRefreshing()) {
                    // The spinner is stopped two seconds later rather than at once.
                    ViewUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefresh.setRefreshing(false);
                        }
                    }, 2000);
                    Toast.makeText(FacehubApi.getContext(), ViewUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }

            }

            return;
        } else {
            FacehubApi.getApi().getSectionApi().get(new ResultHandlerInterface() {

                @Override
                public void onResponse(Object arrayList) {
                    // Drops the cached entries so the fresh slice does not append to them.
                    if (isDataFromDb) {
                        PackageDAO.removeAll();
                        mSectionAdapter.mSections.clear();
                        isDataFromDb = false;
                    }
                    mLoadingUI.hide();

                    // The response object is cast directly; a non-list result would throw here.
                    mAllSections = (ArrayList<String>) arrayList;
                    LogEx.fastLog("@@ allsection:" + mAllSections.size());

                    // Fewer than limit names means the first page already holds everything, so the
                    // footer goes to type 2.
                    if (mAllSections.size() < limit) {
                        mLastItem.setItemType(2);

                    }
                    //这里要对allsection重组  存起来
                    StringBuffer sb = new StringBuffer();

                    // Joins the names with commas, none after the last one, e.g. [a, b, c] becomes
                    // "a,b,c", the form initData splits back.
                    for (int i = 0; i < mAllSections.size(); i++) {
                        String name = mAllSections.get(i);
                        if (i == mAllSections.size() - 1)
                            sb.append(name);
                        else sb.append(name + ",");
                    }
                    SharedPreferencesUtils.setParam(getActivity(), "section", sb.toString());


                    // Only a refresh started through refresh() has the spinner on; then page
                    // returns to 1 and both lists are emptied so refreshUI replaces the data
                    // starting from the first slice.
                    if (mRefresh.isRefreshing()) {
                        PackageDAO.removeAll();
                        ViewUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefresh.setRefreshing(false);

                            }
                        }, 2000);
                        isRefresh = true;
                        page = 1;
                        mSections.clear();
                        mSectionAdapter.mSections.clear();
                        isOutsideRefresh = false;
                    }

                    // On a first load isRefresh is still false, so refreshUI appends the first
                    // slice.
                    refreshUI();


                }

                @Override
                public void onError(Exception e) {
                    // A failed refresh stops the spinner after the same two-second delay and shows
                    // the network-error toast.
                    if (mRefresh.isRefreshing()) {
                        ViewUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefresh.setRefreshing(false);
                            }
                        }, 2000);
                        Toast.makeText(FacehubApi.getContext(), ViewUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }

                    // Existing data stays visible with footer type 3; only an empty list switches
                    // to the full error page.
                    if (mSectionAdapter.mSections.size() > 0) {
                        mLastItem.setItemType(3);
                    } else {
                        mLoadingUI.error();
                    }


                }
            });

        }
    }

    /**
     * Adds the slice from the adapter's current size up to min(limit * page, total). With 7
     * sections and limit 3: page 1 gives items 0 to 2, page 2 gives 3 to 5, page 3 gives 6, and on
     * page 4 the sizes match so the footer turns to type 2 and nothing is added.
     */
    public void refreshUI() {

        if (mSectionAdapter.mSections.size() == mAllSections.size()) {
//            当前mSectionAdapter的datas已经与编排好的allSections一致 不需要更新ui了
            mLastItem.setItemType(2);
            return;
        }

        // Cached data is never sliced; this path waits until a response clears isDataFromDb.
        if (!isDataFromDb) {
            LogEx.fastLog("@@ mSectionAdapter.mSections.size():" + mSectionAdapter.mSections.size() + " Math.min(limit * page, mAllSections.size())" + Math.min(limit * page, mAllSections.size()));
            // subList returns a view backed by mAllSections, not a copy.
            mSections = mAllSections.subList(mSectionAdapter.mSections.size(), Math.min(limit * page, mAllSections.size()));
            // A refresh replaces the adapter data with the slice; a scroll-triggered load appends
            // it.
            if (isRefresh) {
                mLastItem.setItemType(1);
                mSectionAdapter.setData(mSections);
            } else {
                RecordOperation.recordEvent(getActivity(), "广场-上拉更多");
                mSectionAdapter.setDatas(mSections);
            }

        }
    }

    @Override
    public void initListener() {


        // Pull-to-refresh goes through onRefresh, which defers refresh() with ViewUtils.post.
        mRefresh.setOnRefreshListener(this);


        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                // Retry from the error page uses the same path as pull-to-refresh, so the spinner
                // is set and the response resets page to 1.
                refresh();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /*是否向下滑动*/
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // The cast holds because initData installs a LinearLayoutManager.
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // 当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item position
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // The count includes the adapter's footer, so the check fires when the footer
                    // is fully visible.
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滑动到了最后一个item，并且是向下滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {

                        //上拉更多
                        ViewUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each idle stop on the last item raises page by one, one second
                                // later; once all sections are shown refreshUI just sets footer
                                // type 2.
                                page++;
                                isRefresh = false;
                                refreshUI();
                            }
                        },1000);
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy>0 表示向下滑动
                if (dy > 0) {
                    // Only the latest scroll delta counts, so a final upward nudge blocks loading
                    // more.
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });


        goSearchBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.98f));

        goSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while Constants.isViewAnimating is set.
                if (Constants.isViewAnimating)
                    return;
                Intent i = new Intent(getActivity(), SearchActivity.class);
                Bundle data = new Bundle();
                // The button's current width is passed as "searchWidth" in the extras.
                data.putInt("searchWidth", goSearchBtn.getWidth());
                i.putExtras(data);
                getActivity().startActivity(i);
                RecordOperation.recordEvent(v.getContext(), "广场-进入搜索");

            }
        });

    }


    /**
     * Shows the downloaded header image from a local file path, but only while the user is logged
     * in.
     */
    public void onEventMainThread(HeadDownloadEvent event) {
        if (FacehubApi.getApi().getUser().isLoginin()) {
            LogEx.fastLog("@@ head download square path:" + event.path);
            mAvatar.setImage(Uri.parse("file://" + event.path));
        }

    }


    @Override
    public void onRefresh() {
        // Defers refresh() through ViewUtils.post instead of calling it inside the listener
        // callback.
        ViewUtils.post(new Runnable() {
            @Override
            public void run() {
                LogEx.fastLog("@@ refresh " );
                refresh();
            }
        });
    }

    /**
     * Scrolls to the top before loading; page 1 is restored once the response arrives, so the
     * refreshed first slice is shown from the start.
     */
    public void refresh() {
        mRecyclerView.scrollToPosition(0);
        // Must be set before loadData, since onResponse checks isRefreshing() to decide between
        // resetting to page 1 and appending.
        mRefresh.setRefreshing(true);
        mSectionAdapter.bannersRefresh();
        loadData();
    }



    /**
     * Search button width saved by hideSearchBar so showSearchBar can size it back; it stays 0
     * until the first hide.
     */
    int width =0;
    private void hideSearchBar(int duration) {
        int[] location = new int[2];

        final View goSearchBtn = abView.findViewById(R.id.go_search_btn);
        final View avatar_anim = abView.findViewById(R.id.avatar_anim);
        goSearchBtn.getLocationInWindow(location);

        AnimationSet animationSet = new AnimationSet(true);
        // Shifts the button left by its window x position, then right by the padding dimension
        // plus 35dp, so it ends near the left edge.
        int distance = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left) + ViewUtils.dip2px(35);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, distance, 0, 0);
        // Alpha from 1 to 1 keeps the button fully opaque during the set.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);

        LogEx.fastLog("@@ goSearchBtn width:" + goSearchBtn.getWidth());
        width = goSearchBtn.getWidth();


        // AnimationSet(true) shares its interpolator, and setDuration on the set applies to all
        // three child animations.
        ResizeAnimation resizeAnimation = new ResizeAnimation(goSearchBtn, 520, true);


        animationSet.addAnimation(resizeAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setDuration(duration);


        // The avatar slides left by the full window x of the button.
        TranslateAnimation avatar = new TranslateAnimation(0, -location[0], 0, 0);
        avatar.setDuration(duration);

        avatar_anim.startAnimation(avatar);
        goSearchBtn.startAnimation(animationSet);


        // Both views are hidden only when the button set ends, so they stay visible during the
        // slide.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goSearchBtn.setVisibility(View.GONE);
                avatar_anim.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    //showSearchBar 相对于 hideSearchBar 起始位置和结束位置需要反过来
    private void showSearchBar(int duration) {
        // Runs hideSearchBar's steps in reverse, and views are made visible first so their window
        // position can be read.
        int[] location = new int[2];
        final View goSearchBtn = abView.findViewById(R.id.go_search_btn);
        View avatar_anim = abView.findViewById(R.id.avatar_anim);
        goSearchBtn.setVisibility(View.VISIBLE);
        avatar_anim.setVisibility(View.VISIBLE);


        goSearchBtn.getLocationInWindow(location);

        AnimationSet animationSet = new AnimationSet(true);
        int distance = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left) + ViewUtils.dip2px(35);
        // Starts from the same offset hideSearchBar ends at and moves back to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(distance, 0, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);


        // Resizes back to the width saved by the last hideSearchBar call.
        ResizeAnimation resizeAnimation = new ResizeAnimation(goSearchBtn, width, true);


        animationSet.addAnimation(resizeAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setDuration(duration);

        goSearchBtn.startAnimation(animationSet);


        // The avatar animation is started without a listener, so nothing runs when it ends.
        TranslateAnimation avatar = new TranslateAnimation(-location[0], 0, 0, 0);
        avatar.setDuration(duration);

        avatar_anim.startAnimation(avatar);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; events stop arriving after this.
        EventBus.getDefault().unregister(this);
    }

    /**
     * doHide chooses between the two animations, each run for event.duration.
     */
    public void onEvent(HideSearchBarEvent event) {
        if (event.doHide) {
            hideSearchBar(event.duration);
        } else {
            showSearchBar(event.duration);
        }

    }

    public void onEvent(ResultEvent event) {
        // Only new_message results show the dot; other result types leave it as it is.
        if (event.type == ResultEvent.Type.new_message) {//有新消息时显示红点
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(HideHeadRedEvent event) {//让红点消失
        mHeadRedPoint.setVisibility(View.GONE);
    }

    public void onEventMainThread(ExitEvent exitEvent) {
        if (exitEvent.doLogout) {//登出事件
            // On logout the avatar is replaced with an image from this app's own resources,
            // addressed through an android.resource URI.
            mAvatar.setImage(Uri.parse("android.resource://" + ViewUtils.getPackageName() + "/2130837711"));
        }
    }


}
