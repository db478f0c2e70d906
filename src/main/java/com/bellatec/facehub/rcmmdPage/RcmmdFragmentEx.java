/*
 * Builds the recommendation screen as a FrameLayout. It inflates one layout and wires up a
 * horizontal section nav strip, a pager of per-section lists topped by a banner header, a
 * pull-to-refresh frame, and a search bar whose height follows list scrolling. It also holds
 * overlays for the preview, the collect drawer, the section detail list and the "mine" area. Data
 * arrives through EventBus: a sections or banners ResultEvent pushes FacehubApi's shared section
 * list into the adapters and replays the banner, while ScrollNavEvent and ScrollSeriesEvent keep
 * the nav strip and pager on the same position. State shared across handlers includes isMineMode,
 * isHeaderTouched, the scroll-tracking fields and the global Constants.isViewAnimating flag, which
 * most click handlers check before acting. The host must call initView after construction, and can
 * route back presses through onBackPressHandled to close the topmost overlay.
 */
package com.bellatec.facehub.rcmmdPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.RandomActivity;
import com.bellatec.facehub.activities.SearchActivity;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.models.BannerEmoticon;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.HideSearchBarEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.ScrollNavEvent;
import com.bellatec.facehub.events.ScrollSeriesEvent;
import com.bellatec.facehub.events.SeriesReorderEvent;
import com.bellatec.facehub.events.ShowChooseEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.guide.GuideShadeRcmmd;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.DrawerLayoutInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.RcmmdLoadingInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.mineField.MineFragment;
import com.bellatec.facehub.rcmmdPage.favorTagChoose.TagChooseWindow;
import com.bellatec.facehub.rcmmdPage.sectionNavDetail.SectionNavDetailAdapter;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.bellatec.facehub.ui.view.ListViewEx;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.ui.view.ViewPagerEx;
import in.srain.cube.views.banner.SliderBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class RcmmdFragmentEx extends FrameLayout {
    private View mainView;
    private Context context;
    private ViewPagerEx rcmmdPager;
    private RcmmdPagerAdapter rcmmdPagerAdapter;
    /**
     * Full search bar height in pixels, read from resources in constructView. Every height the
     * scroll logic sets on the bar is clamped to the range 0 to this value.
     */
    private int searchBarHeightMax = 0;
    /**
     * Added to searchBarHeightMax to give the height of the list's first row when converting a
     * list position into a pixel scroll offset.
     */
    private int tagTraceBarHeight = 0;
    /**
     * Scroll offset captured when the scroll direction flips. Later bar heights are derived from
     * the distance scrolled since this point.
     */
    private int scrollYWhenStart = 0;
    /**
     * Bar height captured when scrolling turns downward. The downward branch shrinks the bar from
     * this value.
     */
    private int searchBarHeightStart = 0;
    /**
     * Offset seen on the previous onScroll call. Comparing against it decides whether the list is
     * moving down or up.
     */
    private int lastScrollY = 0;
    /**
     * Upward distance that must be scrolled before a hidden bar starts to grow back. The initial
     * 350 is replaced in constructView by 30% of the screen height, e.g. a 1920 px screen gives
     * 576.
     */
    private int MIN_SCROLL_Y = 350;
    /**
     * True after the most recent direction change was upward. The scroll logic uses it to detect
     * the first event of a new direction.
     */
    private boolean isScrollingUp = false;
    private boolean doScrollNav = true;
    /**
     * True while the mine area is shown. It stops the list-scroll bar logic and pull-to-refresh,
     * and back presses use it to close the area.
     */
    private boolean isMineMode = false;
    private Preview preview;
    private CollectDrawer collectDrawer;
    private MineFragment mineFragment;
    /**
     * Starts as a no-op so the favor and drawer-hide callbacks can call it before a host supplies
     * one through setDrawerLayoutInterface.
     */
    private DrawerLayoutInterface drawerLayoutInterface = new DrawerLayoutInterface() {
        @Override
        public void onDrawerStateChange(boolean canOpen) {

        }
    };
    private SliderBanner sliderBanner;
    private SliderBannerController sliderBannerController;
    private View bannerHeaderView;
    private View searchBar;
    private HorizontalListView sectionNavView;
    private SectionNavAdapter sectionNavAdapter;
    private View rcmmdListHeader;
    private View sectionNavDetail;
    private ListView sectionNavDetailList;
    private SectionNavDetailAdapter sectionNavDetailAdapter;
    private PtrFrameLayout ptrFrameLayout;
    private View refreshHeader;
    /**
     * No-op default so refresh and result handling can report loading progress even when no host
     * listener has been set.
     */
    private RcmmdLoadingInterface rcmmdLoadingInterface = new RcmmdLoadingInterface() {
        @Override
        public void onLoadingBegin() {
        }

        @Override
        public void onLoadingComplete() {

        }
    };
    /**
     * Set by OnHeaderTouch while a finger is on the section nav strip. OnPullHandler reads and
     * clears it so that a drag starting on the strip does not begin a refresh.
     */
    private boolean isHeaderTouched = false;
    /**
     * Every constructor delegates to constructView, so the view tree and listeners are ready
     * whichever way the view is created.
     */
    public RcmmdFragmentEx(Context context) {
        super(context);
        constructView(context);
    }

    public RcmmdFragmentEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public RcmmdFragmentEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RcmmdFragmentEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    /**
     * Order matters here. mainView is inflated and added first because every later findViewById
     * searches that tree, and rcmmdPagerAdapter must exist before reInflateBanner hands it the
     * banner header. Registration with EventBus comes last, once all the views the handlers touch
     * have been looked up.
     */
    private void constructView(Context mContext) {
        context = mContext;
        mainView = LayoutInflater.from(context).inflate(R.layout.fragment_rcmmd_ex, null);
        addView(mainView);
        mainView.setOnTouchListener(new OnTouchDoNothing());
        ((SpImageView) findViewById(R.id.rcmmd_head)).setHeightRatio(1.0);

        //region Preview
        preview = (Preview) findViewById(R.id.preview);
        preview.setFavorInterface(new RcmmdSingleFavorInterface());
        //endregion

        //region drawer
        collectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);
        collectDrawer.setDrawerHideListener(new RcmmdDrawerHideListener());
        //endregion

        //region 公用常量
        searchBarHeightMax = getResources().getDimensionPixelSize(R.dimen.search_bar_height);
        tagTraceBarHeight = getResources().getDimensionPixelSize(R.dimen.tag_trace_height);
        // For example, a 1920 px high screen gives (int)(1920 * 0.3) = 576 px.
        MIN_SCROLL_Y = (int) (ViewUtils.getScreenHeight(context) * 0.3);
        //endregion

        //region 收藏 Fragment
        mineFragment = (MineFragment) findViewById(R.id.mine_fragment);

        View mineBtn = findViewById(R.id.mine_btn);
        mineBtn.setOnClickListener(new OnShowMineBtnClick());
        //endregion

        //region 分区Bar
        searchBar = findViewById(R.id.search_bar);
        searchBar.setOnTouchListener(new OnTouchDoNothing());
        sectionNavView = (HorizontalListView) findViewById(R.id.section_nav_view);
        sectionNavAdapter = new SectionNavAdapter(context);
        sectionNavView.setAdapter(sectionNavAdapter);
        // The listener only records touch state on the strip, so pull-to-refresh can tell a strip
        // gesture apart from a list pull.
        sectionNavView.setOnTouchListener(new OnHeaderTouch());
        //endregion

        //region 下拉刷新
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        refreshHeader = new RefreshHeader(context);
        ptrFrameLayout.setHeaderView(refreshHeader);
        //endregion

        //region 分区详情Nav
        sectionNavDetail = findViewById(R.id.section_nav_detail);
        sectionNavDetailList = (ListView) findViewById(R.id.section_nav_detail_list);
        sectionNavDetailAdapter = new SectionNavDetailAdapter(context);
        sectionNavDetailList.setAdapter(sectionNavDetailAdapter);
        View sectionNavShade = findViewById(R.id.section_nav_shade);
        sectionNavShade.setOnTouchListener(new OnTouchDoNothing());
        findViewById(R.id.hide_section_detail_btn).setOnTouchListener(new TouchEffect.OnTouchEffect1());
        findViewById(R.id.hide_section_detail_btn).setOnClickListener(new OnHideSectionDetailsClick());
        View showSectionDetailBtn = findViewById(R.id.show_section_detail_btn);
        showSectionDetailBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1());
        showSectionDetailBtn.setOnClickListener(new OnShowSectionDetailsClick());
        //endregion

        //region 分区主页面
        rcmmdPager = (ViewPagerEx) mainView.findViewById(R.id.rcmmd_pager);
        rcmmdPagerAdapter = new RcmmdPagerAdapter(context);

        // One listener is shared by the lists of all pages. Its PauseOnScrollListener base pauses
        // ImageLoader while a list scrolls or flings, and its onScroll drives the search bar
        // height and the list shade.
        rcmmdPagerAdapter.setOnScrollListener(new OnSeriesListScroll(ImageLoader.getInstance(), true, true));
        rcmmdPagerAdapter.setPreviewInterface(new RcmmdPreviewInterface());

        rcmmdPager.setAdapter(rcmmdPagerAdapter);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        rcmmdPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Any movement of the pager closes an open preview, so a preview never stays over a
            // page that is sliding away.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                preview.hide();
            }

            // Called directly rather than posted through EventBus, so the nav strip recentres and
            // highlights the new page on the same UI pass.
            @Override
            public void onPageSelected(int position) {
                ScrollNavEvent event = new ScrollNavEvent();
                event.position = position;
                onEvent(event);
            }

            // Image loading is paused while the pager drags or settles and resumes when it is
            // idle. Dragging also restores the search bar to full height, so a bar collapsed by
            // one page's list is fully shown on the next page.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        imageLoader.resume();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        imageLoader.pause();
                        View searchBar = findViewById(R.id.search_bar);
                        ViewGroup.LayoutParams params = searchBar.getLayoutParams();
                        params.height = searchBarHeightMax;
                        searchBar.setLayoutParams(params);

                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        imageLoader.pause();
                        break;
                }
            }
        });

        //endregion

        //region 轮播 Banner
        reInflateBanner();
        //endregion

        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new OnPullHandler());

        //region 随便看看,搜索 按钮
        View goRandomBtn = findViewById(R.id.go_random_btn);
        goRandomBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        goRandomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a slide animation runs, the tap is ignored. If a preview is showing, the
                // tap only closes it instead of opening the random screen.
                if (!Constants.isViewAnimating) {
                    if (preview.getVisibility() == View.VISIBLE) {
                        preview.hide();
                    } else {
                        Intent intent = new Intent(context, RandomActivity.class);
                        context.startActivity(intent);
                        RecordOperation.recordEvent(v.getContext(), "推荐广场-进入随便看看");
                    }
                }
            }
        });


        View goSearchBtn = findViewById(R.id.go_search_btn);
        goSearchBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.98f));
        goSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isViewAnimating) {
                    Intent intent = new Intent(context, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the search button's current pixel width to SearchActivity under the
                    // key "searchWidth".
                    bundle.putInt("searchWidth", goSearchBtn.getWidth());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
					RecordOperation.recordEvent(v.getContext(), "推荐广场-进入搜索");
                }
            }
        });
        //endregion

        //region 订阅
        EventBus.getDefault().register(this);
        //endregion

    }

    /**
     * Must run after construction. It gives mineFragment the same preview handling as the pager
     * lists and a batch favor callback that opens the collect drawer. When a user is logged in, it
     * starts the avatar download, whose result comes back as a HeadDownloadEvent.
     */
    public void initView() {
        mineFragment.initView();
        mineFragment.setPreviewInterface(new RcmmdPreviewInterface());
        mineFragment.setBatchFavorInterface(new RcmmdBatchFavorInterface());
        if (FacehubApi.getApi().getUser().isLoginin()) {
            FacehubApi.getApi().getUser().downloadHeader();
        }
    }

    /**
     * Shows the guide overlay once. The flag in the "guide" preferences is written as soon as the
     * overlay is added. While the container holds the overlay, onBackPressHandled consumes every
     * back press.
     */
    public void showGuideShade() {

        SharedPreferences sharedPreferences = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        boolean hasShowShade = sharedPreferences.getBoolean("hasShownGuideShadeRcmmd", false);
        if (!hasShowShade) {

            final GuideShadeRcmmd guideShadeRcmmd = new GuideShadeRcmmd(context);

            ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(guideShadeRcmmd);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hasShownGuideShadeRcmmd", true);
            editor.apply();
        }
    }

    /**
     * Inflates a fresh banner header and controller each time and replaces the adapter's header
     * with it. Results for sections and for banners both call this before playing the stored
     * banner emoticons.
     */
    private void reInflateBanner() {
        Logger.i("banner_emo", "重新渲染Banner");
        bannerHeaderView = LayoutInflater.from(context).inflate(R.layout.rcmmd_banner, null);
        bannerHeaderView.findViewById(R.id.banner_null).setOnClickListener(new OnBannerNullClick());

        sliderBanner = (SliderBanner) bannerHeaderView.findViewById(R.id.slider_banner);
        sliderBannerController = new SliderBannerController(sliderBanner);
        // The banner keeps a 750:260 aspect ratio across the screen width. For example, a 1080 px
        // wide screen gives a height of (int)(1080 / 750 * 260) = 374 px.
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(context),
                (int) (ViewUtils.getScreenWidth(context) * 1f / 750 * 260));
        sliderBanner.setLayoutParams(lyp);

        rcmmdPagerAdapter.setBannerHeaderView(bannerHeaderView);
    }

    /**
     * Re-registers after a detach and reattach. The isRegistered check avoids a duplicate
     * registration on the first attach, since the constructor has already registered.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    //region event
    public void onEventMainThread(ResultEvent event) {
        switch (event.type) {
            // Sections loaded: loading is reported as finished, the same shared Sections list is
            // handed to the detail and pager adapters, and the banner is rebuilt and started from
            // the stored banner emoticons.
            case get_sections: {
                rcmmdLoadingInterface.onLoadingComplete();
                Logger.d("recommend", "receive event");
                sectionNavAdapter.notifyDataSetChanged();
                sectionNavDetailAdapter.setSections(FacehubApi.getApi().recommend.Sections);
                rcmmdPagerAdapter.setSections(FacehubApi.getApi().recommend.Sections);

                reInflateBanner();
                ArrayList<BannerEmoticon> bannerEmoticons = FacehubApi.getApi().getBannerEmoticons();
                sliderBannerController.play(bannerEmoticons);
                break;
            }
            case get_banners: {
                reInflateBanner();
                ArrayList<BannerEmoticon> bannerEmoticons = FacehubApi.getApi().getBannerEmoticons();
                sliderBannerController.play(bannerEmoticons);
                break;
            }
            // A new message shows the red dot on the avatar. HideHeadRedEvent hides it again.
            case new_message: {
                findViewById(R.id.head_red_point).setVisibility(VISIBLE);
                break;
            }
        }
    }

    public void onEventMainThread(HideHeadRedEvent event) {
        findViewById(R.id.head_red_point).setVisibility(GONE);
    }

    public void onEventMainThread(SeriesReorderEvent event) {
        rcmmdPagerAdapter.setSections(FacehubApi.getApi().recommend.Sections);
    }

    /**
     * Delivered on the posting thread rather than the main thread. doHide chooses the slide
     * direction and duration sets the animation length.
     */
    public void onEvent(HideSearchBarEvent event) {
        if (event.doHide) {
            hideSearchBar(event.duration);
        } else {
            showSearchBar(event.duration);
        }
    }

    /**
     * Only a logout resets the avatar to the default image, leaves mine mode and lets mineFragment
     * clear its own state.
     */
    public void onEventMainThread(ExitEvent exitEventEvent) {
        if (exitEventEvent.doLogout) {
            ((SpImageView) findViewById(R.id.rcmmd_head)).setImageResource(R.drawable.head_default);
            hideMine();
            mineFragment.onLogout();
        }
    }

    /**
     * Checks login again so that a download finishing after logout does not put an avatar back.
     */
    public void onEvent(HeadDownloadEvent headerDownload) {
        if (FacehubApi.getApi().getUser().isLoginin()) {
            ((SpImageView) findViewById(R.id.rcmmd_head)).displayCircleImage(headerDownload.path);
        }
    }

    /**
     * Scrolls the nav strip so the selected item moves toward the middle of the visible range,
     * then highlights it. If the layout manager cannot report positions yet, the exception is
     * logged and the method returns without scrolling or highlighting.
     */
    public void onEvent(ScrollNavEvent event) {
        int start, end;
        try {
            start = sectionNavView.getLayoutManager().findFirstVisibleItemPosition();
            end = sectionNavView.getLayoutManager().findLastVisibleItemPosition();
        } catch (Exception e) {
            Logger.e("recommend", getClass().getName() + " onEvent(ScrollNavEvent event)出错 : " + e);
            return;
        }

        int scrollToPos = event.position;
        int w = getResources().getDimensionPixelSize(R.dimen.nav_trace_item_width);
        // The offset is the distance in items from the visible middle, using integer division. For
        // example, visible items 2 to 6 give a middle of 4; with target 7 and 100 px items, the
        // strip scrolls 300 px to the right.
        w = w * (scrollToPos - (start + end) / 2);
        sectionNavView.smoothScrollBy(w, 0);

        SectionNavAdapter adapter = (SectionNavAdapter) sectionNavView.getAdapter();
        adapter.setCurrentPosition(event.position);
    }

    public void onEvent(ShowChooseEvent event) {
        if (event.chooseAt == ShowChooseEvent.ChooseAt.RCMMD_MAIN) {
            TagChooseWindow tagChooseWindow = (TagChooseWindow) findViewById(R.id.tag_choose_window);
            tagChooseWindow.show(event.series);
        }
    }

    /**
     * Jumps the pager to a chosen section, for example from the detail list (onDetail closes that
     * list first). It then leaves mine mode and closes the preview.
     */
    public void onEvent(ScrollSeriesEvent event) {
        if (event.onDetail) {
            hideSectionNavDetail();
        }
        // Changing the page fires onPageSelected, which in turn recentres the nav strip.
        if (event.position != rcmmdPager.getCurrentItem()) {
            rcmmdPager.setCurrentItem(event.position);
        }
        hideMine();
        preview.hide();
    }
    //endregion

    //region 搜索条动画
    private void hideSearchBar(int duration) {
        int[] location = new int[2];
        View goSearchBtn = findViewById(R.id.go_search_btn);
        goSearchBtn.getLocationInWindow(location);
        AnimationSet animationSet = new AnimationSet(true);
        int left = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, left, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        animationSet.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        findViewById(R.id.search_btn_anim).startAnimation(animationSet);
        findViewById(R.id.search_btn_anim).setVisibility(View.GONE);
    }

    /**
     * Reverse of hideSearchBar. The view is made visible first so the slide back from the left
     * padding to its place is drawn.
     */
    private void showSearchBar(int duration) {
        findViewById(R.id.search_btn_anim).setVisibility(View.VISIBLE);
        int[] location = new int[2];
        View goSearchBtn = findViewById(R.id.go_search_btn);
        goSearchBtn.getLocationInWindow(location);
        AnimationSet animationSet = new AnimationSet(true);
        int left = -location[0] + getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left);
        TranslateAnimation translateAnimation = new TranslateAnimation(left, 0, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        animationSet.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        findViewById(R.id.search_btn_anim).startAnimation(animationSet);
    }
    //endregion

    ///////////////////////////////////////////主程序/////////////////////////////////////////////
    class OnSeriesListScroll extends PauseOnScrollListener {

        public OnSeriesListScroll(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing to track until the sections' series have loaded.
            if (FacehubApi.getApi().recommend.seriesList.size() == 0)
                return;

            // Lists that receive this listener are cast to ListViewEx, so any other list type
            // would throw here.
            ListViewEx listView = (ListViewEx) view;

            if (listView.getChildCount() > 0) {

                //do nothing when minemode
                if (isMineMode) return;
                //*******************scroll1

                View firstView = listView.getChildAt(0);
                // Estimates the total scroll offset. Position 0 is taken as the header, with
                // height searchBarHeightMax + tagTraceBarHeight, and later rows as the height of
                // the first visible child. For example, with max 120, tag 40, first position 3,
                // top -50 and row height 300: 50 + 160 + 2 * 300 = 810.
                int scrollY = -firstView.getTop();
                if (listView.getFirstVisiblePosition() == 1)
                    scrollY = -firstView.getTop() + (searchBarHeightMax + tagTraceBarHeight);
                else if (listView.getFirstVisiblePosition() > 1)
                    scrollY = -firstView.getTop() + (searchBarHeightMax + tagTraceBarHeight) + (listView.getFirstVisiblePosition() - 1) * firstView.getHeight();

                // The shade fades in over the header height. With a header of 160 px, a scroll of
                // 80 gives alpha 0.5, and alpha reaches 1 once the header has scrolled away.
                float alpha = (float) scrollY / (searchBarHeightMax + tagTraceBarHeight);
                findViewById(R.id.rcmmd_list_shade).setAlpha(alpha);

                View searchBar = findViewById(R.id.search_bar);
                ViewGroup.LayoutParams params = searchBar.getLayoutParams();
                // While the header row is visible, the bar height follows the offset directly: max
                // minus scrollY, floored at 0, e.g. 120 - 50 = 70. The two early returns skip
                // layout work when the bar is already full while scrolling up, or already hidden
                // while scrolling down.
                if (listView.getFirstVisiblePosition() == 0) {
                    if (scrollY < lastScrollY && params.height == searchBarHeightMax) {
                        lastScrollY = scrollY;
                        return;
                    }
                    if (scrollY > lastScrollY && params.height == 0) {
                        lastScrollY = scrollY;
                        return;
                    }
                    int h = searchBarHeightMax - scrollY;
                    if (h < 0) h = 0;
                    params.height = h;
                    searchBar.setLayoutParams(params);
                }

                //开始动画
                if (listView.getFirstVisiblePosition() > 0) {

                    //*******************scroll2
                    int height = params.height;

                    // Scrolling down: the first downward event after an upward run records the
                    // start offset and height, and the bar shrinks by the distance scrolled since
                    // then. For example, starting at 1000 with height 120, an offset of 1060 gives
                    // 60.
                    if (scrollY > lastScrollY) {

                        //第一次向下滚动
                        if (isScrollingUp) {
                            scrollYWhenStart = scrollY;
                            searchBarHeightStart = params.height;
                        }

                        isScrollingUp = false;

                        int deltaH = scrollY - scrollYWhenStart;
                        int h = searchBarHeightStart - deltaH;
                        if (h < 0) h = 0;
                        else if (h > searchBarHeightMax) h = searchBarHeightMax;
                        params.height = h;
                        searchBar.setLayoutParams(params);

                    } else if (scrollY < lastScrollY) {
                        //第一次向上滚动 重置初始值
                        if (!isScrollingUp) {
                            scrollYWhenStart = scrollY;
                        }

                        isScrollingUp = true;

                        if (params.height == searchBarHeightMax) {
                            lastScrollY = scrollY;
                            return;
                        }
                        int deltaH = scrollYWhenStart - scrollY - MIN_SCROLL_Y;
                        if (deltaH < 0) deltaH = 0;
                        if (deltaH > searchBarHeightMax) deltaH = searchBarHeightMax;

                        params.height = deltaH;
                        searchBar.setLayoutParams(params);
                    }
                    // Saved here, after both direction branches, so the next call can compare
                    // against it. The early returns above save it themselves.
                    lastScrollY = scrollY;
                }
            }


        }


        /**
         * When scrolling stops, the bar snaps to fully hidden or fully shown by scrolling the
         * list. With max 120, a height of 50 (below half) scrolls the list on by 50. A height of
         * 90 scrolls it back by 30 and sets the bar to 120. scrollListBy needs API 19, and older
         * devices fall back to View.scrollBy.
         */
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            super.onScrollStateChanged(listView, scrollState);
            if (scrollState == SCROLL_STATE_IDLE) {
                View searchBar = findViewById(R.id.search_bar);
                ViewGroup.LayoutParams params = searchBar.getLayoutParams();
                if (params.height < searchBarHeightMax * 0.5) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        listView.scrollListBy(params.height);
                    } else {
                        listView.scrollBy(0, params.height);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        listView.scrollListBy(params.height - searchBarHeightMax);
                    } else {
                        listView.scrollBy(0, params.height - searchBarHeightMax);
                    }
                    params.height = searchBarHeightMax;
                    searchBar.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Click on the placeholder banner view. It opens SeriesDetailActivity for one fixed series
     * uid, passed under the key "series_uid".
     */
    class OnBannerNullClick implements OnClickListener {

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            String seriesUid = "55f68589985436a0330962a5";
            Intent intent = new Intent(context, SeriesDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("series_uid", seriesUid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Enters mine mode and closes any preview, unless a slide animation is running.
     */
    class OnShowMineBtnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating) {
                showMine();
                preview.hide();
            }
        }
    }
    /**
     * Opens the section detail panel. It first leaves mine mode, closes the preview and shows the
     * blocking shade. The detail selection is synced to the nav strip's position only once the
     * list has laid out children. While the slide runs, the global flag makes the guarded handlers
     * ignore taps.
     */
    class OnShowSectionDetailsClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating) {

				RecordOperation.recordEvent(v.getContext(), "推荐广场-点击分区展开");

                hideMine();
                preview.hide();
                findViewById(R.id.section_nav_shade).setVisibility(View.VISIBLE);
                if (sectionNavDetailList.getChildCount() > 0) {
                    sectionNavDetailAdapter.setCurrentPos(sectionNavAdapter.getCurrentPosition());
                    sectionNavDetailList.setSelection(sectionNavAdapter.getCurrentPosition());
                }
                SlideAnimation.startSlideAnimation(sectionNavDetail, 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Constants.isViewAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Constants.isViewAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    class OnHideSectionDetailsClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating) {
                hideSectionNavDetail();
            }
        }
    }

    /**
     * The shade and panel become GONE only when the slide ends, so the panel stays visible while
     * it moves out. This method does not check isViewAnimating; the click handler checks it before
     * calling.
     */
    private void hideSectionNavDetail() {
        SlideAnimation.startSlideAnimation(sectionNavDetail, 1, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Constants.isViewAnimating = false;
                findViewById(R.id.section_nav_shade).setVisibility(View.GONE);
                sectionNavDetail.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setDrawerLayoutInterface(DrawerLayoutInterface drawerLayoutInterface) {
        this.drawerLayoutInterface = drawerLayoutInterface;
    }

    public void setRcmmdLoadingInterface(RcmmdLoadingInterface rcmmdLoadingInterface) {
        this.rcmmdLoadingInterface = rcmmdLoadingInterface;
    }

    /**
     * When logged in, the collection data is refreshed on every call, even if mine mode is already
     * on. Only the first call after leaving mine mode fades the area in over 100 ms, hides the
     * list shade and the random button, and forces the search bar to full height.
     */
    public void showMine() {
        if (FacehubApi.getApi().getUser().isLoginin()) {
            FacehubApi.getApi().getAll();
        }
        final View view = findViewById(R.id.mine_area);
        if (!isMineMode) {
            findViewById(R.id.rcmmd_list_shade).setVisibility(GONE);
			
			RecordOperation.recordEvent(context, "推荐广场-进入收藏");
			
            view.setVisibility(VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(100);
            view.startAnimation(alphaAnimation);
            isMineMode = true;
            ViewUtils.changeViewHeight(searchBar, searchBarHeightMax);
            findViewById(R.id.go_random_btn).setVisibility(GONE);
        }
    }

    /**
     * Fades the mine area out over 100 ms and sets it to GONE when the fade ends. isMineMode is
     * cleared straight away, so scroll and refresh handling resume before the fade has finished.
     */
    public void hideMine() {
        final View view = findViewById(R.id.mine_area);
        if (isMineMode) {
            findViewById(R.id.rcmmd_list_shade).setVisibility(VISIBLE);
            view.setVisibility(VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(alphaAnimation);
            findViewById(R.id.go_random_btn).setVisibility(VISIBLE);
            isMineMode = false;

        }
    }

    /**
     * Opens mine mode and asks mineFragment to show its list, unless a slide animation is running.
     */
    public void jump2List() {
        if (!Constants.isViewAnimating) {
            showMine();
            preview.hide();
            mineFragment.jump2List();
        }
    }

    public void jump2Follow() {
        if (!Constants.isViewAnimating) {
            showMine();
            preview.hide();
            // MineFragment has no page of followed series (its FOLLOW scene shows nothing), so
            // this only opens mine mode.
        }
    }

    /**
     * Closes one layer per back press in this order: guide overlay (always consumed, never closed
     * here), tag chooser, collect drawer, preview, section detail, mine area. It returns false
     * only when none of them is open, leaving the press to the host.
     */
    public boolean onBackPressHandled() {

        if (((ViewGroup) findViewById(R.id.guide_shade_container)).getChildCount() > 0) return true;
        TagChooseWindow tagChooseWindow = (TagChooseWindow) findViewById(R.id.tag_choose_window);
        if (tagChooseWindow.onBackPressedHandled()) return true;
        else if (collectDrawer.onBackPressHandled()) return true;
        else if (preview.onBackPressHandled()) return true;
        else if (sectionNavDetail.getVisibility() == VISIBLE) {
            hideSectionNavDetail();
            return true;
        } else if (isMineMode) {
            hideMine();
            return true;
        }
        return false;
    }


    /**
     * Decides when pull-to-refresh may start and what a refresh loads, based on the current pager
     * page.
     */
    class OnPullHandler implements PtrHandler {

        /**
         * A strip touch blocks exactly one check and is then cleared. Open overlays or mine mode
         * block refreshing. An empty pager always allows a pull so loading can be retried.
         * Otherwise, refresh is allowed only when the current page's list is at its top.
         */
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            if (isHeaderTouched) {
                isHeaderTouched = false;
                return false;
            }
            if (sectionNavDetail.getVisibility() == View.VISIBLE) return false;
            if (isMineMode) return false;
            if (preview.getVisibility() == View.VISIBLE) return false;
            //没有数据直接可以刷新
            if (rcmmdPagerAdapter.getCount() == 0) return true;
            boolean res;
            // A page whose list view has not been created yet is treated as pullable.
            View view = rcmmdPagerAdapter.getPagerItems().get(rcmmdPager.getCurrentItem()).getRcmmdListView();
            if (view == null) {
                res = true;
            } else {
                res = PtrDefaultHandler.checkContentCanBePulledDown(frame, (ListViewEx) view, header);
            }
            return res;

        }

        /**
         * The pull header is retracted on the next main-loop pass whatever happens below. Actual
         * progress is reported through rcmmdLoadingInterface instead.
         */
        @Override
        public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ptrFrameLayout.refreshComplete();
                }
            });

            // A null section means the pager index has no matching entry. If no sections are
            // loaded at all, the recommendation data is fetched again; otherwise the loading
            // indicator just runs for 2 seconds.
            final Section section = getCurrentSection();
            if (section == null) {
                rcmmdLoadingInterface.onLoadingBegin();
                if (FacehubApi.getApi().recommend.Sections.size() == 0) {
                    FacehubApi.getApi().getRecommend();
                    Logger.e("recommend", "Sections为空，重新拉取");
                } else {
                    Logger.e("recommend", "Section有误，直接取消刷新");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rcmmdLoadingInterface.onLoadingComplete();
                        }
                    }, 2000);
                }
            } else if (section.getStatus() == Section.SectionStatus.GETTING) {
                rcmmdLoadingInterface.onLoadingBegin();
                Logger.v("recommend", "正在拉取Section，防止重复拉取");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rcmmdLoadingInterface.onLoadingComplete();
                    }
                }, 2000);
            } else {
                // Page 0 carries the banner header, so only refreshing that page also reloads the
                // banners. Both the success and the error callback end the loading indicator.
                if (rcmmdPager.getCurrentItem() == 0) {
                    Logger.v("recommend", "刷新Banner");
                    FacehubApi.getApi().getBannerFromServer();
                }
                Logger.v("recommend", "刷新Section");
                rcmmdPagerAdapter.getPagerItems().get(rcmmdPager.getCurrentItem()).setSection(section, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        rcmmdLoadingInterface.onLoadingComplete();
                    }

                    @Override
                    public void onError(Exception e) {
                        rcmmdLoadingInterface.onLoadingComplete();
                    }
                });


                rcmmdLoadingInterface.onLoadingBegin();
            }
        }
    }

    /**
     * Returns the section at the pager's current index, or null when the shared list has no entry
     * there or the lookup throws.
     */
    private Section getCurrentSection() {
        Section section;
        try {
            section = FacehubApi.getApi().recommend.Sections.get(rcmmdPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("recommend", getClass().getName() + e);
            section = null;
        }
        return section;
    }

    /**
     * Returns false so the nav strip still receives and handles the touch. Down and move mark the
     * strip as touched; up and cancel clear the mark.
     */
    class OnHeaderTouch implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_MASK:
                    isHeaderTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isHeaderTouched = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Tells the host its drawer must not open, then shows the collect drawer for the preview's
     * current emoticon. RcmmdDrawerHideListener reverses the host drawer state when the collect
     * drawer closes.
     */
    class RcmmdSingleFavorInterface implements SingleFavorInterface {

        @Override
        public void onFavor(Emoticon emoticon, Preview.PreviewScene favorScene) {
            drawerLayoutInterface.onDrawerStateChange(false);
            collectDrawer.showDrawer(preview.getCurrentEmoticon(), favorScene);
        }
    }

    /**
     * Used by mineFragment for multi-item favoriting. It opens the collect drawer with the whole
     * list.
     */
    class RcmmdBatchFavorInterface implements BatchFavorInterface {
        @Override
        public void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene favorScene) {
            collectDrawer.showDrawer(emoticons, favorScene);
        }
    }

    /**
     * When the collect drawer closes, the preview is restored and the host drawer is allowed to
     * open again.
     */
    class RcmmdDrawerHideListener implements DrawerHideListener {
        @Override
        public void onDrawerHide() {
            preview.rescuePreview();
            drawerLayoutInterface.onDrawerStateChange(true);
        }
    }

    /**
     * Shared by the pager lists and mineFragment so both open the same preview overlay.
     */
    class RcmmdPreviewInterface implements PreviewInterface {

        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {
            if (!isMineMode) {
                preview.show(emoticon, emoticons, previewScene);
            } else {
                preview.show(emoticon, emoticons, previewScene);
            }
        }

        @Override
        public void onHidePreview() {
            preview.hide();
        }
    }
}
