/*
 * Drives the square screen, a RecyclerView of banners and sections that SquarePresenter fills
 * through the SquareMvpView callbacks. initData picks either cached data or a network load
 * according to UtilMethods.checkNet(). Swipe refresh, the retry button and load-more all go back
 * through the presenter, and page records how many pages are shown. The fragment puts a custom
 * action bar on the activity with a search button, the user's avatar and a red dot, and updates
 * these from EventBus events. Registration happens in initView, and onDestroy unregisters the
 * fragment and detaches the presenter.
 */
package com.bellatec.facehub.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.SectionAdapter;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.HideSearchBarEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.LoadMoreListener;
import com.bellatec.facehub.models.Banners;
import com.bellatec.facehub.presenter.SquarePresenter;
import com.bellatec.facehub.ui.activitiy.Search2Activity;
import com.bellatec.facehub.ui.mvpview.SquareMvpView;
import com.bellatec.facehub.ui.view.HaoRecyclerView;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.ui.view.MySimpleDraweeView;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SquareFragment extends BaseFragment implements SquareMvpView {

    private static final String TAG="SquareFragment";

    private ActionBar mActionbar;
    /**
     * Cleared on each full section refresh.
     */
    public boolean isOutsideRefresh;

    private HaoRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private MySimpleDraweeView mAvatar;
    private LoadingUI mLoadingUI;
    private ImageView mHeadRedPoint;
    private SectionAdapter mAdapter;
    /**
     * Inflated once in initActionbar and reused, so the search button and avatar keep their state
     * across calls.
     */
    private View abView,goSearchBtn;

    private AppCompatActivity activity;
    /**
     * Page index used by load-more; it is set from the cached section count, reset to 1 on a
     * network refresh and incremented on each load-more.
     */
    private int page;
    private SquarePresenter mPresenter;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_square, null);
        mLoadingUI = (LoadingUI)view.findViewById(R.id.loading_ui);
        mRecyclerView = (HaoRecyclerView) view.findViewById(R.id.square_rv);
        mSwipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.square_swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.red_round_text_bg);
        // Registering here, while the view is created, pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initActionbar();
        return view;
    }

    @Override
    public void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FacehubApi.getContext()));
        mAdapter = new SectionAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);

        mPresenter = new SquarePresenter();
        mPresenter.attachView(this);

        // When checkNet is true, cached sections and banners come from loadListFromData; otherwise
        // the loading screen is shown and page 1 is fetched through the presenter.
        if (UtilMethods.checkNet()) {
            mPresenter.loadListFromData();
        } else {
            mLoadingUI.loading();
            page = 1;
            mPresenter.loadListFromNet();
        }
    }

    //初始化actionbar
    public void initActionbar(){
        // The action bar is set up only when an activity is attached; initListener uses
        // goSearchBtn found here, so it needs that activity too.
        if (activity==null)
            activity = (AppCompatActivity)getActivity();
        if (activity!=null) {
            mActionbar =activity.getSupportActionBar();
            mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionbar.setDisplayShowCustomEnabled(true);

            if (abView==null) {
                abView = View.inflate(activity, R.layout.actionbar_search, null);
                goSearchBtn = abView.findViewById(R.id.go_search_btn);
            }

            mActionbar.setCustomView(abView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            // The avatar and red dot are looked up on every call, while the bar view itself is
            // inflated only once.
            mAvatar = (MySimpleDraweeView) abView.findViewById(R.id.search_avatar);
            mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);
        }
    }

    @Override
    public void initListener(){
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // In the checkNet branch the spinner is just stopped and nothing is reloaded.
                if (UtilMethods.checkNet()) {
                    if(mSwipeRefresh.isRefreshing()){
                        mSwipeRefresh.setRefreshing(false);
                    }
                }else {
                    refresh();
                }
            }
        });

        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                if (UtilMethods.checkNet()) {
                    mLoadingUI.error();
                }else {
                    refresh();
                }
            }
        });

        // Each load-more shows the footer spinner and asks for the next page; loadMore or
        // showNetError later resolves the footer.
        mRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (UtilMethods.checkNet()) {
                    mRecyclerView.setError();
                }else {
                    Log.d(TAG, "onLoadMore");
                    mRecyclerView.setLoading();
                    page++;
                    mPresenter.loadFakeList(page);
                }
            }
        });

        goSearchBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.98F));
        goSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are skipped while Constants.isViewAnimating is set; the button's current
                // width is passed to the search activity as "searchWidth".
                if(!Constants.isViewAnimating) {
                    Intent intent = new Intent(getActivity(), Search2Activity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("searchWidth", goSearchBtn.getWidth());
                    intent.putExtras(mBundle);
                    getActivity().startActivity(intent);
                    RecordOperation.recordEvent(v.getContext(),"广场-进入搜索");
                }
            }
        });

    }


    /**
     * Scrolling to the top first means the refreshed list is shown from its start.
     */
    public void refresh(){
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.setLoading();
        mPresenter.loadListFromNet();
    }

    @Override
    public void refreshSectionsFromData(List<String> sections) {
        mLoadingUI.hide();
        mAdapter.setSections(sections);
        // Treats each page as three sections, so 9 cached sections give page 3 and the next
        // load-more asks for page 4.
        page = sections.size() / 3;
    }

    @Override
    public void refreshBannersFromData(List<Banners> banners) {
        mLoadingUI.hide();
        mAdapter.setBanners(banners);
    }

    @Override
    public void notifyDataSetChanged(boolean isBanner) {
        if (isBanner){
            mAdapter.notifyItemChanged(0);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshBanners(List<Banners> banners) {
        Log.d(TAG, "refreshBanners:" + banners.size());
        mLoadingUI.hide();
        mAdapter.setBanners(banners);
    }

    @Override
    public void refreshSections(List<String> sections) {
        Log.d(TAG, "refreshSections:" + sections.size());
        if(mSwipeRefresh.isRefreshing()){
            mSwipeRefresh.setRefreshing(false);
        }
        mRecyclerView.complete();
        mLoadingUI.hide();
        isOutsideRefresh = false;
        // A network refresh replaces every section and restarts paging at page 1.
        page = 1;
        mAdapter.setSections(sections);
    }

    @Override
    public void loadMore(List<String> sections) {
        Log.d(TAG, "loadMore:" + sections.size());
        mAdapter.addSections(sections);
        mRecyclerView.complete();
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

    /**
     * With data already shown, only the footer is marked as the end; with none, the full-screen
     * empty state is shown.
     */
    @Override
    public void showEmpty(boolean hasData) {
        if (hasData){
            mRecyclerView.setEnd();
        }else {
            mLoadingUI.empty();
        }
    }

    /**
     * The swipe spinner is stopped first, then the error goes to the footer or the full-screen
     * view in the same way as showEmpty.
     */
    @Override
    public void showNetError(boolean hasData) {
        if(mSwipeRefresh.isRefreshing()){
            mSwipeRefresh.setRefreshing(false);
        }
        if (hasData){
            mRecyclerView.setError();
        }else {
            mLoadingUI.error();
        }
    }

    /**
     * A handler named onEvent runs on the posting thread under greenrobot EventBus, so these view
     * changes rely on the event being posted from the main thread.
     */
    public void onEvent(HideSearchBarEvent event) {
        if (event.doHide) {
            hideSearchBar2(event.duration);
        } else {
            showSearchBar2(event.duration);
        }
    }

    /**
     * Slides the avatar 150 px left and narrows the search button to 80% over the given duration;
     * showSearchBar2 reverses both.
     */
    private void hideSearchBar2(int duration) {
        ObjectAnimator.ofFloat(abView.findViewById(R.id.avatar_anim), "translationX", 0, -150).setDuration(duration).start();
        ObjectAnimator.ofFloat(goSearchBtn, "scaleX", 1.0f, 0.8f).setDuration(duration).start();
    }

    public void onEvent(ResultEvent event)
    {
        if(event.type==ResultEvent.Type.new_message){
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the red dot shown by a new_message ResultEvent.
     */
    public void onEvent(HideHeadRedEvent event)
    {
        mHeadRedPoint.setVisibility(View.GONE);
    }

    /**
     * The downloaded head image is applied only while a user is logged in, using the path from the
     * event as a file URI.
     */
    public void onEventMainThread(HeadDownloadEvent event) {
        if(FacehubApi.getApi().getUser().isLoginin()) {
            mAvatar.setImage(Uri.parse("file://" + event.path));
        }
    }

    /**
     * On logout the avatar goes back to the bundled default head drawable.
     */
    public void onEventMainThread(ExitEvent exitEvent){
        if(exitEvent.doLogout){
            mAvatar.setImage(Uri.parse("android.resource://" + ViewUtils.getPackageName() + "/" + R.drawable.head_default));
        }
    }

    private void showSearchBar2(int duration) {
        ObjectAnimator.ofFloat(abView.findViewById(R.id.avatar_anim), "translationX", -150, 0).setDuration(duration).start();
        ObjectAnimator.ofFloat(goSearchBtn, "scaleX", 0.8f, 1.0f).setDuration(duration).start();
    }

    int width;
    private void hideSearchBar(int duration) {
        int[] location = new int[2];
        final View goSearchBtn = abView.findViewById(R.id.go_search_btn);
        final View avatar_anim = abView.findViewById(R.id.avatar_anim);

        goSearchBtn.getLocationInWindow(location);
        AnimationSet animationSet = new AnimationSet(true);
        int left = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left)+ ViewUtils.dip2px(35);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, left, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        LogEx.fastLog("@@ goSearchBtn width:" +goSearchBtn.getWidth());

        width = goSearchBtn.getWidth();
        ResizeAnimation resizeAnimation = new ResizeAnimation(goSearchBtn, 520, true);

        animationSet.addAnimation(resizeAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(duration);

        TranslateAnimation avatar = new TranslateAnimation(0, -location[0], 0, 0);
        avatar.setDuration(duration);

        avatar_anim.startAnimation(avatar);
        goSearchBtn.startAnimation(animationSet);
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

    private void showSearchBar(int duration) {
        int[] location = new int[2];
        final View goSearchBtn = abView.findViewById(R.id.go_search_btn);
        final View avatar_anim = abView.findViewById(R.id.avatar_anim);
        goSearchBtn.setVisibility(View.VISIBLE);
        avatar_anim.setVisibility(View.VISIBLE);
        goSearchBtn.getLocationInWindow(location);
        AnimationSet animationSet = new AnimationSet(true);
        int left = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left)+ ViewUtils.dip2px(35);

        TranslateAnimation translateAnimation = new TranslateAnimation(left, 0, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        ResizeAnimation resizeAnimation = new ResizeAnimation(goSearchBtn, width, true);

        animationSet.addAnimation(resizeAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(duration);

        goSearchBtn.startAnimation(animationSet);

        TranslateAnimation avatar = new TranslateAnimation(-location[0], 0, 0, 0);
        avatar.setDuration(duration);
        avatar_anim.startAnimation(avatar);
    }

    /**
     * Unregistering here stops EventBus from delivering events to a destroyed fragment, and
     * detaching releases the presenter's reference to this view.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPresenter.detachView();
    }
}
