/*
 * Hosts the app's main screen: three tab pages (square, discovery, collect) in a view pager driven
 * by a bottom radio group, plus a left-side drawer, a shared emoticon Preview and a collect
 * drawer. onCreate registers with EventBus, then builds the views, drawer, data and listeners in
 * that order. initData creates the fragments and hands them the shared widgets, registers a
 * connectivity receiver, and reacts to the launching intent. That intent may open a package page,
 * jump to the discovery tab, or, for a share of images, upload them into a list named 快速上传. Other
 * launches run the splash, float, guide, popup and version checks instead. The receiver is
 * released in finish and the EventBus registration in onDestroy.
 */
package com.bellatec.facehub.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bellatec.facehub.ui.activitiy.GuideActivity;
import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.Version;
import com.bellatec.facehub.db.dao.PopupDAO;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.dialog.NoticeWindow;
import com.bellatec.facehub.ui.dialog.VipTailDialog;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ChangeCurrentListEvent;
import com.bellatec.facehub.events.ForceUpgradeEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.ui.fragment.CollectFragment;
import com.bellatec.facehub.ui.fragment.DiscoveryFragment;
import com.bellatec.facehub.ui.fragment.SquareFragment;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.guide.GuideShadeRcmmd;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.DrawerLayoutInterface;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.receiver.NetworkTypeDetector;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.NoScrollViewPager;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SplashView;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnTouchListener so that pressing the radio button of the page already on screen
 * refreshes that page instead of only reselecting it; see onTouch.
 */
public class Main2Activity extends BaseActivity implements View.OnTouchListener {

    private RadioGroup mRadioGroup;
    private RadioButton mRbSquare;
    private RadioButton mRbDiscovery;
    private RadioButton mRbCollect;
    /**
     * onActivityResult only acts on results carrying this request code; a successful one may save
     * the scanned pack.
     */
    public static final int SCANNING_REQUEST_CODE = 34;
    private Toolbar mToolbar;
    private NoScrollViewPager mViewPager;
    /**
     * Pages in pager order: index 0 square, 1 discovery, 2 collect. The radio group listener,
     * onPageSelected, DrawerNavListener and onNavBtnClick all hard-code these indices, so
     * reordering the adds in initData breaks them.
     */
    private ArrayList<BaseFragment> mPages = new ArrayList<>();

    /**
     * Registered in initData and unregistered in finish, which catches the error if it was never
     * registered.
     */
    private NetworkTypeDetector detector;
    private CollectDrawer mCollectDrawer;
    private RelativeLayout mCollectBottomContainer;
    private DrawerLayout drawerLayout;
    private SquareFragment squareFragment;
    private DiscoveryFragment discoveryFragment;
    private CollectFragment collectFragment;

    private Preview mPreview;
    /**
     * Same object as this activity; the anonymous upload callbacks use it for toasts and for
     * showing the multi-image loading dialog.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main_2);
        // Registered before any view work so the ForceUpgradeEvent posted from the version check
        // in initData always has a subscriber; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Order matters: initData reads mPreview, mCollectDrawer, mRadioGroup and mViewPager found
        // by initView, and initListener uses the fragments created in initData.
        initView();
        initDrawer();
        initData();
        initListener();
    }

    private void initDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // DrawerNavListener counts openings to throttle message fetches and records which page the
        // drawer was opened from.
        drawerLayout.setDrawerListener(new DrawerNavListener());
        // Left unlocked so the drawer can be opened by swipe as well as by onHeadClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.main2_toolbar);
        mPreview = (Preview) findViewById(R.id.main2_preview);
        mViewPager = (NoScrollViewPager) findViewById(R.id.main2_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.main2_radiogroup);
        mRbSquare = (RadioButton) findViewById(R.id.main2_radiobutton_square);
        mRbDiscovery = (RadioButton) findViewById(R.id.main2_radiobutton_discovery);
        mRbCollect = (RadioButton) findViewById(R.id.main2_radiobutton_collect);
        mCollectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);
        // When the collect drawer hides, RcmmdDrawerHideListener restores the preview.
        mCollectDrawer.setDrawerHideListener(new RcmmdDrawerHideListener());
        mCollectBottomContainer = (RelativeLayout) findViewById(R.id.collect_bottom_container);
    }

    private void initData() {
        // A single favor from the preview opens the collect drawer with the preview's current
        // emoticon.
        mPreview.setFavorInterface(new RcmmdSingleFavorInterface());
        setSupportActionBar(mToolbar);
        // Zero insets let toolbar content start at the left edge; each page installs its own
        // actionbar content through initActionbar.
        mToolbar.setContentInsetsAbsolute(0, 0);
        squareFragment = new SquareFragment();
        collectFragment = new CollectFragment();
        discoveryFragment = new DiscoveryFragment();

        // The discovery and collect pages share this activity's single Preview rather than owning
        // one each.
        discoveryFragment.setPreview(mPreview);

        collectFragment.setPreview(mPreview);
        // The collect page also drives the bottom container, collect drawer and radio group that
        // live in this activity's layout.
        collectFragment.setBottomContainer(mCollectBottomContainer);
        collectFragment.setCollectDrawer(mCollectDrawer);
        collectFragment.setRadioGroup(mRadioGroup);

        // Adding order sets the page indices used everywhere else: 0 square, 1 discovery, 2
        // collect.
        mPages.add(squareFragment);
        mPages.add(discoveryFragment);
        mPages.add(collectFragment);
        //网络变化监听
        detector = new NetworkTypeDetector();
        IntentFilter filter = new IntentFilter();
        // Connectivity changes are received only while this dynamic registration is alive, up to
        // finish.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(detector, filter);

        //外链处理
        Intent intent = getIntent();
        String packageId = intent.getStringExtra("package_id");
        // A non-empty package_id extra opens the package detail page on top of this screen; the
        // rest of initData still runs underneath.
        if (packageId != null && !TextUtils.isEmpty(packageId)) {
            Intent intent2 = new Intent(this, PackageDetailActivity.class);
            intent2.putExtra("package_id", packageId);
            startActivity(intent2);
        }

        // Final so the layout listener below can read it after initData returns.
        final String fromTo = intent.getStringExtra("from_receiver");
        // With three pages and a limit of 2, every page stays attached even when the pager sits on
        // page 0 or 2, so fragments keep their state between tab switches.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));
        //首次布局完成后初始化actionbar,并按来源切换页面
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener first appeared in API 16, which this annotation marks.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                squareFragment.initActionbar();
                if (fromTo != null && !TextUtils.isEmpty(fromTo)) {
                    mViewPager.setCurrentItem(1);
                    // Checking the button also fires the radio group listener, which sets page 1
                    // again and records a navigation event.
                    mRbDiscovery.setChecked(true);
                    if (fromTo.equals("random")) {
                        discoveryFragment.selectPageRandom();
                    }
                }
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // isUploadingFromLocal also starts the upload as a side effect; when it returns true the
        // splash, float, guide, popup and version checks are skipped for this launch.
        if (!isUploadingFromLocal(getIntent())) {
            SplashView splashView = (SplashView) findViewById(R.id.splash_view);
            // Everything in onResponse runs only after the splash reports back; onError does
            // nothing, so on a splash error none of the follow-up steps happen.
            splashView.showSplash(FacehubApi.getApi().getSplash(), new ResultHandlerInterface() {
                @Override
                public void onResponse(Object result) {
                    SharedPreferences sharedPreferences = getSharedPreferences("float", MODE_PRIVATE);
                    // Defaults to true, so a fresh install turns the float on.
                    Boolean showFloat = sharedPreferences.getBoolean("showFloat", true);
                    if (showFloat) {
                        UtilMethods.turnOnFloat(Main2Activity.this, getSupportFragmentManager());
                    } else {
                        UtilMethods.turnOffFloat(Main2Activity.this);
                    }

                    SharedPreferences sp = getSharedPreferences("guide", MODE_PRIVATE);
                    // Runs before any guide flag is read so that a cleared guide state is what
                    // decides the steps below.
                    UtilMethods.autoClearGuide(sp);
                    //发现引导
                    showGuideShade();
                    //展示引导
                    Boolean hasShown = sp.getBoolean("hasShownGuide", false);
                    // The full guide and the popup are exclusive: the first run opens
                    // GuideActivity, and later runs show the popup if the API has one.
                    if (!hasShown) {
                        Intent intent = new Intent(Main2Activity.this, GuideActivity.class);
                        startActivity(intent);
                    } else {
                        //广告图层处理
                        final PopupDAO.Popup popup = FacehubApi.getApi().getPopup();
                        if (popup != null) {
                            NoticeWindow noticeWindow = new NoticeWindow();
                            // The popup is shown from its locally stored image path, with its web
                            // URL attached.
                            noticeWindow.setContent(popup.local_path, popup.web_url);
                            noticeWindow.show(getSupportFragmentManager(), "noticeWindow");
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });

            UmengUpdateAgent.update(this);
            // Delta updates are turned off, so any update the agent offers is a full package.
            UmengUpdateAgent.setDeltaUpdate(false); //关闭增量更新
            FacehubApi.getApi().getVersionFromServer(new ResultHandlerInterface() {
                @Override
                public void onResponse(Object version) {
                    // A forced version posts ForceUpgradeEvent, which this activity handles in
                    // onEvent(ForceUpgradeEvent) by calling the agent's forceUpdate.
                    if (((Version) version).forceUpdate) EventBus.getDefault().post(new ForceUpgradeEvent());
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    /**
     * Click handler; it does nothing unless Constants.VIP is set.
     */
    public void showVip(View view){
        if(Constants.VIP) {
            VipTailDialog dialog = new VipTailDialog();
            dialog.show(getSupportFragmentManager(), "vipTail");
        }
    }

    /**
     * 接收EventBus强制更新事件
     */
    public void onEvent(ForceUpgradeEvent event) {
        // Delegates the forced upgrade to the update agent.
        UmengUpdateAgent.forceUpdate(this);
        LogEx.fastLog("强制更新");
    }

    //任务引导
    public void showGuideShade() {
        // Shows the shade once per install: the flag is written as soon as the view is added, so
        // the next call skips it even if the user never finished the shade.
        SharedPreferences sharedPreferences = getSharedPreferences("guide", MODE_PRIVATE);
        boolean shownGuideShadeRcmmd = sharedPreferences.getBoolean("hasShownGuideShadeRcmmd", false);
        if (!shownGuideShadeRcmmd) {
            GuideShadeRcmmd guideShadeRcmmd = new GuideShadeRcmmd(this);
            ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(guideShadeRcmmd);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hasShownGuideShadeRcmmd", true);
            // apply writes asynchronously; the in-memory preference already reads true for any
            // later call in this process.
            editor.apply();
        }
    }

    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to its page index and records one analytics event per switch;
                // unknown ids are ignored.
                switch (checkedId) {
                    case R.id.main2_radiobutton_square:
                        mViewPager.setCurrentItem(0);
                        RecordOperation.recordEvent(Main2Activity.this, "一级导航-广场");
                        break;
                    case R.id.main2_radiobutton_discovery:
                        mViewPager.setCurrentItem(1);
                        RecordOperation.recordEvent(Main2Activity.this, "一级导航-发现");
                        break;
                    case R.id.main2_radiobutton_collect:
                        mViewPager.setCurrentItem(2);
                        RecordOperation.recordEvent(Main2Activity.this, "一级导航-收藏");

                        break;
                }
            }
        });
        // Only the square and discovery buttons get the refresh-on-press behavior; the collect
        // button has no touch listener.
        mRbSquare.setOnTouchListener(this);
        mRbDiscovery.setOnTouchListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page reinstalls its own actionbar when selected, since the toolbar is
                // shared by all three.
                if (position == 0) {
                    squareFragment.initActionbar();
                } else if (position == 1) {
                    discoveryFragment.initActionbar();
                } else if (position == 2) {
                    collectFragment.initActionbar();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * ----------------------------第一节 一级导航------------------------------------------------
     */
    class MainAdapter extends FragmentPagerAdapter {
        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }

    /**
     * ------------------------第二节 个人页面------------------------------------------------
     */
    public void onNavBtnClick(View view) {
        // Click handler from the drawer: moves to the collect page, asks its mine fragment to show
        // its lists, syncs the radio button and closes the drawer. Setting the page before
        // checking the button means the radio listener sets page 2 again and records the collect
        // navigation event.
        mViewPager.setCurrentItem(2);
        collectFragment.getMineFragment().jump2List();
        mRbCollect.setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.START);
    }


    class DrawerNavListener implements DrawerLayout.DrawerListener {
        /**
         * Counts drawer openings since the last message fetch; it lives as long as this listener.
         */
        private int openTimes = 0;

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            openTimes++;
            // Fetches messages on every third opening: openings 1 and 2 only count, opening 3
            // makes openTimes 3, resets it to 0 and fetches, so the 6th, 9th and so on fetch
            // again.
            if (openTimes > 2) {
                openTimes = 0;
                FacehubApi.getApi().getMessageFromServer();
            }
            // Records which page the drawer was opened from; any other index records nothing.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    RecordOperation.recordEvent(Main2Activity.this, "个人页唤醒-来自广场");
                    break;
                case 1:
                    RecordOperation.recordEvent(Main2Activity.this, "个人页唤醒-来自发现");
                    break;
                case 2:
                    RecordOperation.recordEvent(Main2Activity.this, "个人页唤醒-来自收藏");
                    break;
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

    /**
     * 按下当前页对应的radiobutton时刷新该页
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning true consumes the event, so the button gets no
        // press and the radio group sees no change; returning false lets the normal check and page
        // switch happen.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The square page refreshes only while its isOutsideRefresh flag is false; the
                // flag is set before refresh, so a press while it is still true falls through to
                // false. Resetting the flag is left to the fragment.
                if (mViewPager.getCurrentItem() == 0 && v == mRbSquare) {
                    if (!squareFragment.isOutsideRefresh) {
                        squareFragment.isOutsideRefresh = true;
                        squareFragment.refresh();
                        return true;
                    }
                } else if (mViewPager.getCurrentItem() == 1 && v == mRbDiscovery) {
                    // The discovery page refreshes on every press while it is the current page.
                    discoveryFragment.refresh();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 点击打开drawer
     */
    public void onHeadClick(View view) {
        // Click handler that opens the left drawer, the same drawer that swipes and onNavBtnClick
        // use.
        drawerLayout.openDrawer(GravityCompat.START);
        LogEx.fastLog("@@ click head");
    }

    /**
     * 二次退出
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // While any view animation is marked as running, back presses are ignored entirely,
        // including closing the drawer.
        if (!Constants.isViewAnimating) {
            // An open drawer takes the press and closes, without arming the exit window.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                //正常退出
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    // Requests garbage collection after the default back handling has run.
                    System.gc();
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "再按一次退出面馆表情", Toast.LENGTH_SHORT).show();
                    // The Handler binds to the main looper, since onBackPressed runs on it.
                    // Example: a press at 0 s shows the toast, a press at 1.5 s exits; if the
                    // second press comes at 2.5 s the flag has been reset, so the toast shows
                    // again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * -------------------------------右滑来收藏--------------------------------------
     */
    class RcmmdBatchFavorInterface implements BatchFavorInterface {
        @Override
        public void onFavor(ArrayList<Emoticon> emoticonList, Preview.PreviewScene previewScene) {
            mCollectDrawer.showDrawer(emoticonList, previewScene);
        }
    }

    class RcmmdDrawerHideListener implements DrawerHideListener {

        @Override
        public void onDrawerHide() {
            // Restores the preview first, then reports the drawer state to drawerLayoutInterface.
            mPreview.rescuePreview();
            drawerLayoutInterface.onDrawerStateChange(true);
        }
    }

    /**
     * Receives the collect drawer state from the hide listener and the single favor handler; its
     * body is empty, so those calls currently change nothing.
     */
    private DrawerLayoutInterface drawerLayoutInterface = new DrawerLayoutInterface() {
        @Override
        public void onDrawerStateChange(boolean isOpen) {

        }
    };

    /**
     * 扫码结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted on EventBus before the local switch, so any subscriber, for
        // example a fragment, sees results whatever their request code.
        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, data));
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns its values inside a nested "bundle" extra: "result"
                    // holds the scanned id and "collect" decides whether to save it.
                    Bundle bundle = data.getBundleExtra("bundle");
                    final String result = bundle.getString("result");
                    Log.d("SCAN", result);
                    Toast.makeText(this, "扫码成功", Toast.LENGTH_SHORT).show();
                    String collect = bundle.getString("collect");
                    // Only the exact string "true" saves the pack; any other value, or none, just
                    // shows the success toast.
                    if (collect != null && collect.equals("true")) {
                        savePackFromScan(result);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs the share check on each new intent delivered to the running activity. setIntent is
        // not called, so getIntent still returns the launching intent.
        isUploadingFromLocal(intent);
        super.onNewIntent(intent);
    }

    /**
     * 判断是否是从本地上传
     */
    private boolean isUploadingFromLocal(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            if (extras != null && (action != null)) {
                // Extras that are neither ACTION_SEND nor ACTION_SEND_MULTIPLE only log a line; a
                // send action without EXTRA_STREAM simply falls through to false.
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        // Without a confirmed login nothing is uploaded and false is returned, so
                        // onCreate goes on to the normal splash path.
                        if (!UtilMethods.isLoginConfirmed(this)) return false;
                        switch (action) {
                            case Intent.ACTION_SEND:
                                // Get resource path from intent
                                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                final String picturePath = UtilMethods.Uri2Path(Main2Activity.this, imageUri);
                                Logger.i("upload", "图库上传路径 : " + picturePath);
                                // A path that cannot be resolved, or one that canonically points
                                // into the app's own data directory, is rejected before any dialog
                                // or upload.
                                if (picturePath == null || isPrivateAppFile(picturePath)) {
                                    return false;
                                } else {
                                    final LoadingDialog loadingDialog = new LoadingDialog();
                                    loadingDialog.setIsCancelable(true);
                                    loadingDialog.setOutCancelable(false);
                                    // The dialog stays up until an upload or list creation
                                    // callback closes it with closeInTime(0).
                                    loadingDialog.show(Main2Activity.this);
                                    List phoneUploadList = null;
                                    // Looks up the upload list by its exact name; the loop does
                                    // not break, so if several lists share that name the last one
                                    // in getLists wins.
                                    for (List list : FacehubApi.getApi().getLists()) {
                                        if (list.getName().equals("快速上传")){
                                            phoneUploadList = list;
                                        }
                                    }
                                    if (phoneUploadList == null) {
                                        // Creating the list first and uploading inside
                                        // onListCreated makes sure the upload gets a real list
                                        // uid.
                                        FacehubApi.getApi().getListApi().create("快速上传", new ListCreateInterface() {
                                            @Override
                                            public void onListCreated(final List list) {
                                                /**
                                                 * 新建快速上传
                                                 */
                                                FacehubApi.getApi().getEmoticonApi().upload(picturePath, list.getUid(), new ResultHandlerInterface() {
                                                    @Override
                                                    public void onResponse(Object result) {
                                                        // On success the new list is posted as the current
                                                        // list, so subscribers can switch their display to
                                                        // it.
                                                        ChangeCurrentListEvent event = new ChangeCurrentListEvent();
                                                        event.list = list;
                                                        EventBus.getDefault().post(event);
                                                        ViewUtils.toast(context,"上传成功！");
                                                        loadingDialog.closeInTime(0);
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        ViewUtils.toast(context,"上传失败，请重试！");
                                                        loadingDialog.closeInTime(0);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail() {
                                                Logger.e("list", getClass().getName() + " 新建列表失败");
                                                ViewUtils.toast(context,"上传失败，请重试！");
                                                loadingDialog.closeInTime(0);
                                            }
                                        });
                                    } else {//有快速上传列表
                                        // Final copy so the anonymous callback can capture the
                                        // list.
                                        final List finalPhoneUploadList = phoneUploadList;
                                        FacehubApi.getApi().getEmoticonApi().upload(picturePath, phoneUploadList.getUid(), new ResultHandlerInterface() {
                                            @Override
                                            public void onResponse(Object result) {
                                                ChangeCurrentListEvent event = new ChangeCurrentListEvent();
                                                event.list = finalPhoneUploadList;
                                                EventBus.getDefault().post(event);
                                                ViewUtils.toast(context,"上传成功！");
                                                loadingDialog.closeInTime(0);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                ViewUtils.toast(context,"上传失败，请重试！");
                                                loadingDialog.closeInTime(0);
                                            }
                                        });
                                    }
                                }
                                break;
                            case Intent.ACTION_SEND_MULTIPLE:
                                //获取到多个图片的uri
                                final ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                if (imageUris.size() < 0) {
                                    return false;
                                } else {
                                    final LoadingDialog loadingDialog = new LoadingDialog();
                                    loadingDialog.setReactWithEvent(false);
                                    loadingDialog.setIsCancelable(true);
                                    loadingDialog.setOutCancelable(false);
                                    loadingDialog.show(context);
                                    List upList = null;
                                    for (List list : FacehubApi.getApi().getLists()) {
                                        if (list.getName().equals("快速上传")){
                                            upList = list;
                                        }
                                    }
                                    if (upList == null) {//新建列表
                                        FacehubApi.getApi().getListApi().create("快速上传", new ListCreateInterface() {
                                            @Override
                                            public void onListCreated(List list) {
                                                // Each usable path gets its own upload. Only the
                                                // handler built for the last index closes the dialog
                                                // and shows the success toast; earlier ones only
                                                // toast on error. Example with three uris: indices 0
                                                // and 1 get the quiet handler and index 2 gets the
                                                // closing one.
                                                for (int i = 0; i < imageUris.size(); i++) {
                                                    final Uri uri = imageUris.get(i);
                                                    final String path = UtilMethods.Uri2Path(context, uri);
                                                    Logger.i("upload", "图库上传路径 " + i + " : " + path);
                                                    // Null or private-app paths are skipped, with the
                                                    // same rule as the single-image case.
                                                    if (path != null && !isPrivateAppFile(path)) {
                                                        ResultHandlerInterface resultHandlerInterface = new ResultHandlerInterface() {
                                                            @Override
                                                            public void onResponse(Object result) {
                                                            }

                                                            @Override
                                                            public void onError(Exception e) {
                                                                ViewUtils.toast(context,"上传失败，请重试！");
                                                            }
                                                        };
                                                        //最后一张上传完成后关闭加载框
                                                        if (i == imageUris.size() - 1) {
                                                            resultHandlerInterface = new ResultHandlerInterface() {
                                                                @Override
                                                                public void onResponse(Object result) {
                                                                    ViewUtils.toast(context,"上传成功！");
                                                                    loadingDialog.closeInTime(0);
                                                                }

                                                                @Override
                                                                public void onError(Exception e) {
                                                                    ViewUtils.toast(context,"上传失败，请重试！");
                                                                    loadingDialog.closeInTime(0);
                                                                }
                                                            };
                                                        }
                                                        FacehubApi.getApi().getEmoticonApi().upload(path, list.getUid(), resultHandlerInterface);
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onFail() {
                                                ViewUtils.toast(context,"上传失败，请重试！");
                                                loadingDialog.closeInTime(0);
                                            }
                                        });
                                    } else {//有快速上传列表
                                        // Same per-item loop as above, but uploading straight into
                                        // the existing list's uid.
                                        for (int i = 0; i < imageUris.size(); i++) {
                                            final Uri uri = imageUris.get(i);
                                            final String path = UtilMethods.Uri2Path(context, uri);
                                            Logger.i("upload", "图库上传路径 " + i + " : " + path);
                                            if (path != null && !isPrivateAppFile(path)) {
                                                ResultHandlerInterface resultHandlerInterface = new ResultHandlerInterface() {
                                                    @Override
                                                    public void onResponse(Object result) {
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        ViewUtils.toast(context,"上传失败，请重试！");
                                                    }
                                                };
                                                //最后一张上传完成后关闭加载框
                                                if (i == imageUris.size() - 1) {
                                                    resultHandlerInterface = new ResultHandlerInterface() {
                                                        @Override
                                                        public void onResponse(Object result) {
                                                            ViewUtils.toast(context,"上传成功！");
                                                            loadingDialog.closeInTime(0);
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            ViewUtils.toast(context,"上传失败，请重试！");
                                                            loadingDialog.closeInTime(0);
                                                        }
                                                    };
                                                }
                                                FacehubApi.getApi().getEmoticonApi().upload(path, upList.getUid(), resultHandlerInterface);
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Reached for both send actions once login is confirmed and the
                        // single-image path, if any, was accepted, telling onCreate to skip the
                        // splash.
                        return true;
                    }
                } else {
                    Logger.i("upload", getClass().getName() + " 不是 ACTION_SEND 且不是 ACTION_SEND_MULTIPLE.");
                }
            }
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing, so a path such as
     * dataDir/../x is judged by where it really points. The separator check keeps a sibling like
     * "/data/data/app2" from matching a data dir of "/data/data/app", while the directory itself
     * and anything below it match. An IOException while resolving returns true, so an unresolvable
     * path is treated as private and rejected.
     */
    private boolean isPrivateAppFile(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Fetches the pack by the scanned id and saves it with a null callback, then records the
     * scan-collect event; a fetch error is only logged, and the user sees no message.
     */
    private void savePackFromScan(String packId) {
        FacehubApi.getApi().getListApi().get(packId, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object result) {
                List list = (List) result;
                list.save(null);
                RecordOperation.recordEvent(Main2Activity.this,"表情包-收藏（网页）-扫码");
            }

            @Override
            public void onError(Exception e) {
                LogEx.fastLog("收藏表情失败，详细信息：" + e.toString(), LogEx.LogType.E);
            }
        });
    }

    /**
     * Ignores the emoticon argument and opens the collect drawer with the preview's current
     * emoticon, after reporting the drawer state as false.
     */
    class RcmmdSingleFavorInterface implements SingleFavorInterface {
        @Override
        public void onFavor(Emoticon emoticon, Preview.PreviewScene previewScene) {
            drawerLayoutInterface.onDrawerStateChange(false);
            mCollectDrawer.showDrawer(mPreview.getCurrentEmoticon(), previewScene);
        }
    }

    /**
     * doExit closes the activity and wins over doLogout. A logout returns to the square page,
     * closes the drawer, clears the hassetfloat flag and then turns the float on again, so the
     * float is set up afresh.
     */
    public void onEvent(ExitEvent exitEvent){
        if(exitEvent.doExit) finish();
        else if (exitEvent.doLogout){
            mViewPager.setCurrentItem(0);
            mRbSquare.setChecked(true);
            drawerLayout.closeDrawer(GravityCompat.START);
            SharedPreferences sharedPreferences = getSharedPreferences("float", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hassetfloat", false);
            editor.apply();
            UtilMethods.turnOnFloat(this,getSupportFragmentManager());
        }
    }

    /**
     * The receiver is released here rather than in onDestroy. A second unregister, for example if
     * finish runs twice, throws IllegalArgumentException, which is caught and logged so the
     * activity still finishes.
     */
    @Override
    public void finish() {
        try {
            unregisterReceiver(detector);
            LogEx.fastLog("detector 反注册.");
        }catch (IllegalArgumentException e) {
            LogEx.fastLog("Agreement finish detector 反注册出错 : " + e.toString());
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; after this no EventBus handler here is called.
        EventBus.getDefault().unregister(this);
    }
}
