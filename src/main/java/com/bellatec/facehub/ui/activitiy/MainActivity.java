/*
 * Runs the app's main screen: three pages (square, discovery, collect) in a ViewPager that the
 * bottom RadioGroup switches, a start-side drawer, and one Preview and one CollectDrawer that the
 * fragments share. onCreate wires views, then the drawer, then data, then listeners; initData
 * depends on views found in initView, and initListener depends on fragments built in initData. A
 * launch that is not an image share shows the splash, then either the guide activity or a popup
 * notice. Share intents upload images into a named list instead. The activity subscribes to
 * EventBus for guide, exit and upgrade events, and it posts every activity result back onto the
 * bus.
 */
package com.bellatec.facehub.ui.activitiy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.db.dao.PopupDAO;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ChangeCurrentListEvent;
import com.bellatec.facehub.events.ForceUpgradeEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.floatingWindow.FloatUtilsEx;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.UpdateManager;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.DrawerLayoutInterface;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.receiver.NetworkTypeDetector;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.dialog.NoticeWindow;
import com.bellatec.facehub.ui.dialog.QQTailDialog;
import com.bellatec.facehub.ui.fragment.CollectFragment;
import com.bellatec.facehub.ui.fragment.DiscoveryFragment;
import com.bellatec.facehub.ui.fragment.SquareFragment;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.NoScrollViewPager;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SplashView;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;
import com.bellatec.facehub.Event.ShowGuideShadeShareEvent;
import com.bellatec.facehub.events.ShowMineGuideEvent;
import com.bellatec.facehub.guide.GuideFloatShade;
import com.bellatec.facehub.guide.GuideShade;
import com.bellatec.facehub.guide.GuideShadeMineCollect;
import com.bellatec.facehub.guide.GuideShadeShare;
import com.bellatec.facehub.guide.GuideUtil;
import com.bellatec.facehub.guide.ShowGuideFloatEvent;

import java.util.ArrayList;

/**
 * MainActivity里主要分三部分：fragment、标题栏，emoticon详情模态框
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * The single preview is handed to the discovery and collect fragments, and favoring from it
     * opens mCollectDrawer through RcmmdSingleFavorInterface.
     */
    private Preview mPreview;
    /**
     * Shared with collectFragment; when hidden it calls RcmmdDrawerHideListener, which restores
     * the preview.
     */
    private CollectDrawer mCollectDrawer;
    private RadioButton mRbSquare;
    private RadioButton mRbDiscovery;
    private RadioButton mRbCollect;
    private RadioGroup mRadioGroup;
    private Toolbar mToolbar;
    private NoScrollViewPager mViewPager;
    private DrawerLayout drawerLayout;
    private SquareFragment squareFragment;
    private CollectFragment collectFragment;
    private DiscoveryFragment discoveryFragment;
    /**
     * Insertion order in initData fixes page indices: 0 square, 1 discovery, 2 collect. The
     * adapter, onBackPressed, the radio switch and onPageSelected all assume this mapping.
     */
    private ArrayList<BaseFragment> mPages = new ArrayList<>(); //Fragment们的集合
    /**
     * Set by the first unhandled back press and cleared by a delayed runnable 2000 ms later; only
     * while it is true does the next back press exit.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Request code matched in onActivityResult to recognise a returning scan.
     */
    public static final int SCANNING_REQUEST_CODE = 34;  //扫码的请求码
    private NetworkTypeDetector detector;        //用于检测网络状态的广播接收器
    /**
     * Same object as this, kept so anonymous callbacks can pass a Context to toasts, dialogs and
     * path resolution.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bus is registered before any view setup and unregistered in onDestroy, so the
        // onEvent and onEventMainThread handlers below live exactly as long as the activity.
        super.onCreate(savedInstanceState);
        context=this;
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        initView();
        initDrawer();// 加载抽屉式布局
        initData();
        initListener();
    }

    /**
     * The drawer listener counts opens to throttle message fetching and records which page the
     * drawer was opened from.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerNavListener());    //设置监听
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);    //设置滑动手势不锁定（即能滑能关）
    }

    /**
     * Looks up every view later methods use; all of them must exist in activity_main or later
     * calls fail on null.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.main2_toolbar);
        mPreview = (Preview) findViewById(R.id.main2_preview);
        mViewPager = (NoScrollViewPager) findViewById(R.id.main2_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.main2_radiogroup);
        mRbSquare = (RadioButton) findViewById(R.id.main2_radiobutton_square);
        mRbDiscovery = (RadioButton) findViewById(R.id.main2_radiobutton_discovery);
        mRbCollect = (RadioButton) findViewById(R.id.main2_radiobutton_collect);
        mCollectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);
        // Hiding the collect drawer gives control back to the preview.
        mCollectDrawer.setDrawerHideListener(new RcmmdDrawerHideListener());

        findViewById(R.id.nav_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showVip(v);
                return true;
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the fragments and the network receiver, handles launch extras and starts the splash
     * or upload flow; it runs after initView because it uses mPreview, mToolbar, mViewPager and
     * mRadioGroup.
     */
    private void initData() {
        mPreview.setFavorInterface(new RcmmdSingleFavorInterface());
        setSupportActionBar(mToolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        squareFragment = new SquareFragment();
        collectFragment = new CollectFragment();
        discoveryFragment = new DiscoveryFragment();
        // The discovery and collect fragments show emoticons in this activity's shared Preview;
        // the collect fragment also gets the drawer and radio group so it can drive them.
        discoveryFragment.setPreview(mPreview);
        collectFragment.setPreview(mPreview);
        collectFragment.setCollectDrawer(mCollectDrawer);
        collectFragment.setRadioGroup(mRadioGroup);
        // The order of these three adds defines page indices 0, 1 and 2.
        mPages.add(squareFragment);
        mPages.add(discoveryFragment);
        mPages.add(collectFragment);
        detector = new NetworkTypeDetector();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, where a failing unregister is caught.
        registerReceiver(detector, filter);                                                             //注册网络状态监听
        Intent intent = getIntent();
        String packageId = intent.getStringExtra("package_id");
        LogEx.fastLog("@@ packageId::" + packageId);
        // A non-empty package_id extra opens PackageDetailActivity on top of this screen, while
        // the rest of initData still runs.
        if (packageId != null && !TextUtils.isEmpty(packageId)) {
            Intent intent1 = new Intent(this, PackageDetailActivity.class);
            intent1.putExtra("package_id", packageId);
            startActivity(intent1);
        }
        final String fromTo = intent.getStringExtra("from_receiver");
        // With three pages, a limit of 2 keeps both other pages alive from any current page, so
        // switching tabs does not recreate fragment views.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new MainAdapter(getSupportFragmentManager()));                            //加载Adapter
        // Runs once after the first layout pass, when the fragments' views exist. With
        // from_receiver "random", it selects page 1, checks the discovery button and calls
        // selectPageRandom. Any other non-empty value only selects page 1.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The toolbar is set up for the square page on first layout because onPageSelected
                // does not fire for the initial page 0.
                squareFragment.initActionbar();
                if (fromTo != null && !TextUtils.isEmpty(fromTo)) {
                    mViewPager.setCurrentItem(1);   //现在viewPager指向的是发现界面
                    mRbDiscovery.setChecked(true);
                    if (fromTo.equals("random")) {
                        discoveryFragment.selectPageRandom();   //若收到的是random，就随机
                    }
                }
                // Removing the listener makes this block run only once; otherwise every later
                // layout would reset the page.
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // isUploadingFromLocal starts uploads as a side effect. When it returns true, the splash,
        // the guides and the update check are all skipped.
        if (!isUploadingFromLocal(getIntent())) {       //若不是从图库上传,就登陆初始化操作
            SplashView splashView = (SplashView) findViewById(R.id.splash_view);
            // The callback order is floating window, guide-flag cleanup, guide shade, then either
            // GuideActivity on first run or a stored popup. onError does nothing, so a failed
            // splash shows none of these.
            splashView.showSplash(FacehubApi.getApi().getSplash(), new ResultHandlerInterface() {
                @Override
                public void onResponse(Object rtnObj) {
                    //--------------------检测第一次打开app引导的悬浮窗
                    boolean showFloat = FloatUtilsEx.isFloatSet2Show(context);
                    if (showFloat) {
                        FloatUtilsEx.turnOnFloat(MainActivity.this);
                    }
                    SharedPreferences guide = getSharedPreferences("guide", Context.MODE_PRIVATE);
                    UtilMethods.autoClearGuide(guide);
                    //-----------------展示引导层
                    showGuideShade();
                    //--------------若是第一次打开，则打开引导页面，否则展示NoticeWindow
                    Boolean hasShowGuide = guide.getBoolean("hasShownGuide", false);
                    if (!hasShowGuide) {
                        Intent guideIntent = new Intent(MainActivity.this, GuideActivity.class);
                        startActivity(guideIntent);
                    } else {
                        // A null popup means no NoticeWindow is shown.
                        PopupDAO.Popup pop = FacehubApi.getApi().getPopup();
                        if (pop != null) {
                            NoticeWindow noticeWindow = new NoticeWindow();
                            noticeWindow.setContent(pop.local_path, pop.web_url);
                            noticeWindow.show(getSupportFragmentManager(), "noticeWindow");
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {

                }
            });
            // The update check runs next to the splash, not after its callback.
            UpdateManager.update(this, false);
        }
    }

    public void hideRedPoint() {
        findViewById(R.id.head_red_point).setVisibility(View.GONE);
    }

    //显示VIP弹框
    public void showVip(View view) {
        // The dialog appears only when Constants.QQ_TAIL_VIP is true; otherwise the long press on
        // the logo is consumed with no effect.
        if (Constants.QQ_TAIL_VIP) {
            QQTailDialog tailDialog = new QQTailDialog();
            tailDialog.show(getSupportFragmentManager(), "vipTail");
        }
    }

    //响应API变更需对应升级的消息
    public void onEvent(ForceUpgradeEvent ev) {
        // Only logs; no upgrade flow is started from here.
        LogEx.fastLog("强制更新");
    }

    /**
     * 展示引导遮罩层
     */
    public void showGuideShade() {
        // The shade is added only while GuideUtil.HAS_SHOWN_GUIDE_SHADE is false in the
        // GuideUtil.GUIDE preferences; this method does not set that flag.
        if (!getSharedPreferences(GuideUtil.GUIDE, MODE_PRIVATE).getBoolean(GuideUtil.HAS_SHOWN_GUIDE_SHADE, false)) {
            GuideShade shade = new GuideShade(this, null);
            ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(shade);
            shade.showGuideShade();
        }
    }

    //收藏页第一次展示表情时的引导层（只发一次，MineFragment记下）
    public void onEventMainThread(ShowMineGuideEvent event) {
        ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(new GuideShadeMineCollect(this));
    }

    //分享引导层，GuideShadeShare.showGuide记下已展示
    public void onEventMainThread(ShowGuideShadeShareEvent event) {
        // Added without checking a shown flag, so every event adds one more shade.
        GuideShadeShare shade = new GuideShadeShare(this);
        ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(shade);
        shade.showGuide();
    }

    //悬浮窗引导层，主引导层关闭后展示一次，GuideFloatShade.showFloatGuide记下已展示
    public void onEventMainThread(ShowGuideFloatEvent event) {
        // Guarded by GuideUtil.HAS_SHOWN_FLOAT_GUIDE, so repeated events add no shade once that
        // flag is set.
        if (!getSharedPreferences(GuideUtil.GUIDE, MODE_PRIVATE).getBoolean(GuideUtil.HAS_SHOWN_FLOAT_GUIDE, false)) {
            GuideFloatShade shade = new GuideFloatShade(this);
            ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(shade);
            shade.showFloatGuide();
        }
    }

    //设置点击事件
    private void initListener() {
        // Maps each radio id to the page index from mPages and records one analytics event per
        // switch. setChecked calls elsewhere also land here.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {       //图标按钮切换事件
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.main2_radiobutton_square:
                        mViewPager.setCurrentItem(0);
                        RecordOperation.recordEvent(MainActivity.this, "一级导航-广场");
                        break;
                    case R.id.main2_radiobutton_discovery:
                        mViewPager.setCurrentItem(1);
                        RecordOperation.recordEvent(MainActivity.this, "一级导航-发现");
                        break;
                    case R.id.main2_radiobutton_collect:
                        mViewPager.setCurrentItem(2);
                        RecordOperation.recordEvent(MainActivity.this, "一级导航-收藏");
                        break;
                }
            }
        });
        // Only the square and discovery buttons get the tap-to-refresh handler in onTouch; the
        // collect button does not.
        mRbSquare.setOnTouchListener(this);
        mRbDiscovery.setOnTouchListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {      //滑动ViewPager事件
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Called for both swipes and setCurrentItem, so the shared toolbar is rebuilt by
                // whichever page becomes current.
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

    //------------------------底部我按钮响应
    public void onNavBtnClick(View view) {
        // Goes to the collect page, makes its mine fragment show its list, keeps the radio button
        // in step and closes the drawer.
        mViewPager.setCurrentItem(2);               //把ViewPager设置指向按钮跳转
        collectFragment.getMineFragment().jump2List();            //设置咱的收藏指向列表
        mRbCollect.setChecked(true);
        drawerLayout.closeDrawer(Gravity.START);
    }

    long firstClick;            //上次有效点击的时间，2秒内的重复点击被忽略
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the DOWN so the RadioButton does not also act on it; returning
        // false lets the normal check-and-switch happen.
        boolean hasConsumed = false;
        // Every touch event within 2000 ms of the last accepted one is passed through untouched.
        // Example: a DOWN at t=0 is accepted, the UP at t=120 ms returns false and the button
        // handles it, and a second tap at t=1500 ms neither refreshes nor updates firstClick.
        if (System.currentTimeMillis() - firstClick < 2000) {
            return hasConsumed;
        } else {
            firstClick = System.currentTimeMillis();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Refresh happens only when the touched button's page is already current; touching
                // a button for another page just switches pages.
                if (mViewPager.getCurrentItem() == 0 && v == mRbSquare) {
                    // The flag is set here and never cleared in this class, so a second refresh
                    // through this path waits for it to become false again.
                    if (!squareFragment.isOutsideRefresh) {
                        squareFragment.isOutsideRefresh = true;
                        squareFragment.refresh();
                        hasConsumed = true;
                    }
                } else if (mViewPager.getCurrentItem() == 1 && v == mRbDiscovery) {
                    discoveryFragment.refresh();
                    hasConsumed = true;
                }
                break;
        }
        return hasConsumed;
    }

    //------------------------Toolbar
    /**
     * 头像点击
     *
     * @param view 头像view
     */
    public void onHeadClick(View view) {
        // The head avatar opens the start drawer, which drives DrawerNavListener.onDrawerOpened.
        drawerLayout.openDrawer(Gravity.START);
        LogEx.fastLog("@@ click head");
    }
    //------------------------

    @Override
    public void onBackPressed() {                       //摁下返回后的监听
        // While Constants.isViewAnimating is true, back presses are dropped completely.
        if (Constants.isViewAnimating)
            return;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {          //若抽屉是展开的
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Priority order: open drawer, then current page, then collect drawer, then preview.
            // Only when none of them handles the press does the double-press exit logic run.
            final BaseFragment curPage = mPages.get(mViewPager.getCurrentItem());
            if (curPage.onBackPressHandled())
                return;
            if (mCollectDrawer.onBackPressHandled())
                return;
            if (mPreview.onBackPressHandled())
                return;
            // The second press within the window finishes through the superclass; System.gc is
            // only a request to the runtime.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                System.gc();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "再按一次退出面馆表情", Toast.LENGTH_SHORT).show();
                // Clears the flag 2000 ms after the first press. Example: presses at t=0 and t=1.5
                // s exit; presses at t=0 and t=2.5 s only show the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    //------------------------滑动菜单响应
    class DrawerNavListener implements DrawerLayout.DrawerListener {
        /**
         * Counts drawer opens since the last message fetch; it is reset when a fetch fires.
         */
        private int openTimes = 0;

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Fetches happen on the third open and every third after it: counts 1 and 2 do
            // nothing, count 3 exceeds 2, resets to 0 and fetches.
            openTimes++;
            if (openTimes > 2) {
                openTimes = 0;
                FacehubApi.getApi().getMessageFromServer();     //从服务器拉取消息
            }

            // Records which page the drawer was opened from, using the page indices fixed by
            // mPages.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    RecordOperation.recordEvent(MainActivity.this, "个人页唤醒-来自广场");
                    break;
                case 1:
                    RecordOperation.recordEvent(MainActivity.this, "个人页唤醒-来自发现");
                    break;
                case 2:
                    RecordOperation.recordEvent(MainActivity.this, "个人页唤醒-来自收藏");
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
    //-----------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is posted first so that other subscribers get
        // it as an ActivityResult event.
        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, data));      //把结果转发给EventBus
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                // A successful scan returns a "bundle" extra holding "result" and "collect". The
                // pack is saved only when "collect" is the exact string "true".
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    String result = bundle.getString("result");
                    Log.d("SCAN", result);
                    Toast.makeText(MainActivity.this, "扫码成功", Toast.LENGTH_SHORT).show();
                    String collect = bundle.getString("collect");
                    if (collect != null && collect.equals("true")) {
                        savePackFromScan(result);
                    }
                }
                break;
        }
    }
    //--------------图片上传响应
    @Override
    protected void onNewIntent(Intent intent) {         //收到其他app的intent data
        // A new share intent delivered to a running instance goes through the same upload path,
        // and the boolean result is ignored here.
        isUploadingFromLocal(intent);
        super.onNewIntent(intent);
    }

    /**
     * Returns false for a null intent, action or extras, a missing EXTRA_STREAM, an unconfirmed
     * login, or a single image whose path does not resolve. Returns true for ACTION_SEND or
     * ACTION_SEND_MULTIPLE otherwise, even though uploads finish later and may fail, and false for
     * any other action.
     */
    private boolean isUploadingFromLocal(Intent intent) {   //判断是否是从图库上传图片
        if (intent == null || intent.getAction() == null) return false;

        final Bundle extra = intent.getExtras();
        final String action = intent.getAction();

        if (extra == null || action == null) return false;

        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (!extra.containsKey(Intent.EXTRA_STREAM)) return false;
            // Without a confirmed login, nothing is uploaded and the caller proceeds with the
            // normal splash flow.
            if (!UtilMethods.isLoginConfirmed(MainActivity.this)) return false;
            if (action.equals(Intent.ACTION_SEND)) {        //上传单张image
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                final String picturePath = UtilMethods.Uri2Path(this, imageUri);
                Logger.i("upload", "图库上传路径 : " + picturePath);
                if (picturePath == null) return false;
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setIsCancelable(true);
                loadingDialog.setOutCancelable(false);
                loadingDialog.show(this);
                //---------------开始图片上传
                List phoneup = null;
                // There is no break, so when several lists share the name, the last match wins.
                for (List anList : FacehubApi.getApi().getLists()) {
                    if (anList.getName().equals("快速上传")) {
                        phoneup = anList;
                    }
                }
                // A missing target list is created first, and the upload runs inside onListCreated
                // with the new list's uid.
                if (phoneup == null) {
                    FacehubApi.getApi().getListApi().create("快速上传", new ListCreateInterface() {
                        @Override
                        public void onListCreated(List List) {
                            FacehubApi.getApi().getEmoticonApi().upload(picturePath, List.getUid(), new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object rtnObj) {
                                    // After a successful upload, the event tells subscribers to
                                    // switch to the target list; the dialog is then closed at
                                    // once.
                                    ChangeCurrentListEvent event = new ChangeCurrentListEvent();
                                    event.list = List;
                                    EventBus.getDefault().post(event);
                                    ViewUtils.toast(context, "上传成功！");
                                    loadingDialog.closeInTime(0);
                                }

                                @Override
                                public void onError(Exception ex) {
                                    ViewUtils.toast(context, "上传失败，请重试！");
                                    loadingDialog.closeInTime(0);
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            // If creating the list fails, nothing is uploaded; the user gets the
                            // failure toast and the dialog closes.
                            Logger.e("list", this.getClass().getName() + " 新建列表失败");
                            ViewUtils.toast(context, "上传失败，请重试！");
                            loadingDialog.closeInTime(0);
                        }
                    });
                } else {
                    final List finalPhoneup = phoneup;
                    // The captured final copy is used in the callback because the local variable
                    // is reassigned in the loop.
                    FacehubApi.getApi().getEmoticonApi().upload(picturePath, phoneup.getUid(), new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object rtnObj) {
                            ChangeCurrentListEvent event = new ChangeCurrentListEvent();
                            event.list = finalPhoneup;
                            EventBus.getDefault().post(event);
                            ViewUtils.toast(context, "上传成功！");
                            loadingDialog.closeInTime(0);
                        }

                        @Override
                        public void onError(Exception ex) {
                            ViewUtils.toast(context, "上传失败，请重试！");
                            loadingDialog.closeInTime(0);
                        }
                    });
                }
                //---------------

            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                // Each URI is resolved and uploaded separately into one shared target list.
                final ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris.size() < 0) return false;     //如果没上传的图 返回
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setReactWithEvent(false);
                loadingDialog.setIsCancelable(true);
                loadingDialog.setOutCancelable(false);
                loadingDialog.show(context);
                List phoneup = null;
                for (List anList : FacehubApi.getApi().getLists()) {
                    if (anList.getName().equals("快速上传")) {
                        phoneup = anList;
                    }
                }
                if (phoneup == null) {
                    FacehubApi.getApi().getListApi().create("快速上传", new ListCreateInterface() {
                        @Override
                        public void onListCreated(List List) {
                            // Paths that resolve to null are skipped without any message; the
                            // others are uploaded in index order, though their responses may
                            // arrive in any order.
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri imageUri = imageUris.get(i);
                                final String picturePath = UtilMethods.Uri2Path(context, imageUri);
                                Logger.i("upload", "图库上传路径 " + i + " : " + picturePath);
                                if (picturePath != null) {
                                    ResultHandlerInterface handlerInterface = new ResultHandlerInterface() {
                                        @Override
                                        public void onResponse(Object rtnObj) {

                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            ViewUtils.toast(context, "上传失败，请重试！");
                                        }
                                    };
                                    // Only the upload at the last index gets a handler that shows
                                    // success and closes the dialog; earlier ones only toast on
                                    // error. Example: with three URIs, indices 0 and 1 get the
                                    // error-only handler and index 2 closes the dialog when its
                                    // own response arrives.
                                    if (i == imageUris.size() - 1) {
                                        handlerInterface = new ResultHandlerInterface() {
                                            @Override
                                            public void onResponse(Object rtnObj) {
                                                ViewUtils.toast(context, "上传成功！");
                                                loadingDialog.closeInTime(0);
                                            }

                                            @Override
                                            public void onError(Exception ex) {
                                                ViewUtils.toast(context, "上传失败，请重试！");
                                                loadingDialog.closeInTime(0);
                                            }
                                        };
                                    }
                                    FacehubApi.getApi().getEmoticonApi().upload(picturePath, List.getUid(), handlerInterface);
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            ViewUtils.toast(context, "上传失败，请重试！");
                            loadingDialog.closeInTime(0);
                        }
                    });
                } else {
                    // Same per-URI loop as above, but the target list already exists.
                    for (int i = 0; i < imageUris.size(); i++) {
                        Uri imageUri = imageUris.get(i);
                        final String picturePath = UtilMethods.Uri2Path(context, imageUri);
                        Logger.i("upload", "图库上传路径 " + i + " : " + picturePath);
                        if (picturePath != null) {
                            ResultHandlerInterface handlerInterface = new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object rtnObj) {

                                }

                                @Override
                                public void onError(Exception ex) {
                                    ViewUtils.toast(context, "上传失败，请重试！");
                                }
                            };
                            if (i == imageUris.size() - 1) {
                                handlerInterface = new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object rtnObj) {
                                        ViewUtils.toast(context, "上传成功！");
                                        loadingDialog.closeInTime(0);
                                    }

                                    @Override
                                    public void onError(Exception ex) {
                                        ViewUtils.toast(context, "上传失败，请重试！");
                                        loadingDialog.closeInTime(0);
                                    }
                                };
                            }
                            FacehubApi.getApi().getEmoticonApi().upload(picturePath, phoneup.getUid(), handlerInterface);
                        }
                    }
                }
            }
        } else {
            Logger.i("upload", getClass().getName() + " 不是 ACTION_SEND 且不是 ACTION_SEND_MULTIPLE.");
        }
        // Recomputed from the action, so any branch that reached here returns true for either send
        // action.
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    /**
     * Looks up the scanned pack by id, saves it locally and records an analytics event; errors are
     * only logged.
     */
    private void savePackFromScan(String packId) {
                FacehubApi.getApi().getListApi().get(packId, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object rtnObj) {
                        List pack = (List) rtnObj;
                        pack.save(null);
                        RecordOperation.recordEvent(MainActivity.this, "表情包-收藏（网页）-扫码");
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogEx.fastLog("收藏表情失败，详细信息：" + ex.toString(), LogEx.LogType.E);
                    }
                });
    }

    //------------------------

    public void onEvent(ExitEvent exitEvent) {
        // doExit takes precedence over doLogout. Logout returns to the square page, closes the
        // drawer, turns the float on and sets "hassetfloat" to false in the "float" preferences.
        if (exitEvent.doExit) {
            finish();
        } else if (exitEvent.doLogout) {
            mViewPager.setCurrentItem(0);
            mRbSquare.setChecked(true);
            drawerLayout.closeDrawer(Gravity.START);
            FloatUtilsEx.turnOnFloat(this);
            SharedPreferences sp = getSharedPreferences("float", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hassetfloat", false);
            editor.apply();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {            //响应onDestroy事件，取消注册
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets the EventBus unregister below still run.
        super.onDestroy();
        try {
            unregisterReceiver(detector);                   //关闭detector
            LogEx.fastLog("detector 反注册.");
        } catch (IllegalArgumentException e) {
            LogEx.fastLog("detector 反注册出错 : " + e.toString());
        }
        EventBus.getDefault().unregister(this);
    }

    //***************** 回调与内部类 ***********************

    //-----------------主Fragment页面Adapter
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
    //------------------


    //----------------表情详情收藏回调
    class RcmmdSingleFavorInterface implements SingleFavorInterface {
        @Override
        public void onFavor(Emoticon emoticon, Preview.PreviewScene favorScene) {
            // Signals false before showing the collect drawer; RcmmdDrawerHideListener signals
            // true when it hides.
            drawerLayoutInterface.onDrawerStateChange(false);
            mCollectDrawer.showDrawer(mPreview.getCurrentEmoticon(), favorScene);
        }
    }

    /**
     * Opens the collect drawer for a batch of emoticons with the given scene.
     */
    class RcmmdBatchFavorInterface implements BatchFavorInterface {
        @Override
        public void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene favorScene) {
            mCollectDrawer.showDrawer(emoticons, favorScene);
        }
    }

    //---------------------
    class RcmmdDrawerHideListener implements DrawerHideListener {
        @Override
        public void onDrawerHide() {
            mPreview.rescuePreview();
            drawerLayoutInterface.onDrawerStateChange(true);
        }
    }

    //**********************drawer抽屉开关的状态
    private DrawerLayoutInterface drawerLayoutInterface=new DrawerLayoutInterface() {
        @Override
        public void onDrawerStateChange(boolean canOpen) {

        }
    };
    //**************************************

}
