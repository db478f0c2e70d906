/*
 * Hosts the app's main screen: a yard fragment and a mine fragment share one container, and the
 * two bottom tab views switch between them by hiding one and showing the other. Those tab clicks
 * keep currentFragment in step with what is on screen. Other components drive the header, title,
 * edit button, bottom bars and drawer lock by posting EventBus events, which the onEvent methods
 * here apply to views. onCreate must run first, because it finds the views, adds both fragments,
 * and registers for events and connectivity broadcasts. The first onStart then picks a tab based
 * on login state. Back presses go through a fixed chain of screens to close before a two-press
 * exit. Launch and new intents whose URI carries a pack_id collect that pack instead of showing
 * the guide.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Api.NetworkTypeDetector;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Api.ToLoginInterface;
import com.bellatec.facehub.CodeScan.QrCodeActivity;
import com.bellatec.facehub.Event.ActivityResult;
import com.bellatec.facehub.Event.ChangeTitleTextEvent;
import com.bellatec.facehub.Event.CoverDownloadedEvent;
import com.bellatec.facehub.Event.EditChin.BatchEditEmoticonEvent;
import com.bellatec.facehub.Event.EditChin.BatchEditEmoticonEvent.BatchEditType;
import com.bellatec.facehub.Event.EditChin.EnableEditChinEvent;
import com.bellatec.facehub.Event.EditChin.ShowEditChinEvent;
import com.bellatec.facehub.Event.HeaderDownload;
import com.bellatec.facehub.Event.HideChinEvent;
import com.bellatec.facehub.Event.HideEditBtnEvent;
import com.bellatec.facehub.Event.HideHeadEvent;
import com.bellatec.facehub.Event.NetChangeEvent;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.Event.login.ExitEvent;
import com.bellatec.facehub.Event.login.LoginEvent;
import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.mineField.MineFragment;
import com.bellatec.facehub.view.CollectDrawer;
import com.bellatec.facehub.view.CollectListAdapter;
import com.bellatec.facehub.view.LoginConfirmDialog;
import com.bellatec.facehub.yardField.TitileWatcher;
import com.bellatec.facehub.yardField.YardFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.util.LocalDisplay;

public class MainActivity extends FragmentActivity implements ToLoginInterface {

    /**
     * Set by the first back press that reaches the exit step and cleared by a delayed runnable
     * 2000 ms later. A second press inside that window calls super.onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Request code for the scanner launched in onScanCodeClicked; onActivityResult reads the scan
     * text only for this code with RESULT_OK.
     */
    public final static int SCANNING_REQUEST_CODE = 34;
    public final static int RESULT_LOAD_IMAGE = 35;
    /**
     * Name of the private SharedPreferences file that showGuide reads the "hasShowGuide" flag
     * from.
     */
    public static final String GUIDE = "guide";

    /**
     * Locked closed while logged out. Unlocked when getAll succeeds, when the header is shown, or
     * when a scan is tried without a confirmed login.
     */
    public DrawerLayout drawerLayout = null;
    public CollectDrawer collectDrawer = null;
    private Emoticon currentEmoticon = null;

    private TextView titleBar = null;
    private FrameLayout titleField = null;
    private final int LIST_NAME_MAX_LENGTH = 20;

    private Context mContext;

    private LoginFragment loginFragment = null;
    private YardFragment yardFragment = null;
    private MineFragment mineFragment = null;
    private NavigatinDrawerFragment drawerFragment = null;

    /**
     * Which content fragment the tabs last selected. It is null before the first tab click and
     * after resetMainActivity; null makes the next tab click do an explicit hide/show.
     */
    public Fragment currentFragment = null;
    public Fragment lastFragment = null;

    private RelativeLayout editChin = null;
    private LinearLayout chinMine = null, chinDiscover = null;
    private ImageView chinMineImage, chinDiscoverImage;
    private TextView chinMineText, chinDiscoverText;
    ImageView headImage;
    Resources resources = null;

    private FacehubApi api;
    /**
     * initialized limits onStart's tab selection to the first start of this instance. isResumed is
     * true only between onResume and onPause; it gates the "added" toast and is reported by
     * isSureResumed.
     */
    private boolean initialized = false, isResumed = false;
    /**
     * Connectivity receiver. It is registered in onCreate and unregistered in finish, not in
     * onDestroy.
     */
    private NetworkTypeDetector detector;

    public MainActivity() {
    }

    @Override
    protected void onStart() {
        Logger.v("hehe", "MainActivity onStart() begin.");
        super.onStart();
        // Later starts, such as a return from another activity, keep whichever tab is current
        // instead of re-selecting one.
        if (initialized) {
            Logger.v("hehe", "MainActivity onStart() ends with void return.");
            return;
        } else initialized = true;

        // A logged-in user lands on the mine tab, whose click also loads its data. Anyone else
        // gets the yard tab. The chin views must already be set by onCreate.
        if (FacehubApi.getApi().getUser().isLoginin()) {
            HelpMotheds.fastLog("MainActivity onStart() : chinMine.callOnClick().");
            chinMine.callOnClick();
        } else {
            HelpMotheds.fastLog("MainActivity onStart() : chiDiscover.callOnClick().");
            chinDiscover.callOnClick();
        }
        Logger.v("hehe", "MainActivity onStart() ends.");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Logger.v("hehe", "MainActivity onStop() begin.");
        super.onStop();
        Logger.v("hehe", "MainActivity onStop() ends.");
    }

    @Override
    protected void onDestroy() {
        Logger.v("hehe", "MainActivity onDestroy() begin.");
        // Matches the register call at the end of onCreate, so no event reaches a destroyed
        // activity's views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Logger.v("hehe", "MainActivity onDestroy() ends.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v("hehe", "MainActivity onCreate starts.");
        super.onCreate(savedInstanceState);

        // Fresco must be initialized before any of its views are inflated, so this runs ahead of
        // setContentView.
        Fresco.initialize(this);
        MobclickAgent.updateOnlineConfig(this);
        LocalDisplay.init(this);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setDeltaUpdate(false);
        detector = new NetworkTypeDetector();

        resources = getResources();

        // Context and activity are handed to FacehubApi before getApi() and restore() below, and
        // the login checks later in onCreate read the user state that restore() loads.
        FacehubApi.setContext(this);
        FacehubApi.setActivity(this);

        api = FacehubApi.getApi();

        // Start time, so the log line below can report how many milliseconds restore() took.
        long time = System.currentTimeMillis();
        api.restore();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(detector, filter);

        Logger.v("hehe", "Restore花费时间 ： " + (System.currentTimeMillis() - time));

        setContentView(R.layout.activity_main);

        mContext = this;

        resources = this.getResources();

        //获取各个控件和fragment的引用
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        collectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);

        //不允许非登陆状态下拖出左滑界面
        if (!api.getUser().isLoginin())
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //初始化title
        HelpMotheds.fastLog("MainActivity初始化title.");
        initializeTitle();
        initializeHead();

        // Hidden at start; the mine tab's setIconAndText shows it and the yard tab's hides it.
        titleField.findViewById(R.id.edit_button).setVisibility(View.GONE);

        final EditText titleTextViewEdit = (EditText) findViewById(R.id.title_text_view_edit);
        // Puts the cursor after any existing text. Focus in touch mode is only enabled once the
        // user taps the field.
        titleTextViewEdit.setSelection(titleTextViewEdit.getText().length());
        titleTextViewEdit.addTextChangedListener(new TitileWatcher(titleTextViewEdit));
        titleTextViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleTextViewEdit.setFocusableInTouchMode(true);
            }
        });

        HelpMotheds.fastLog("初始化MainActivity 的 MineFragment 与 YardFragment");
        loginFragment = new LoginFragment();
        yardFragment = new YardFragment();
        mineFragment = new MineFragment();
        // Both fragments share the same title container view from this activity.
        mineFragment.setTitleField(titleField);
        yardFragment.setTitleField(titleField);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments go into one container and mine is hidden, so yard is the one visible once
        // the transaction commits.
        fragmentTransaction.add(R.id.fragment_container, mineFragment);
        fragmentTransaction.add(R.id.fragment_container, yardFragment);

        // Taken from the layout rather than created here. Used to forward account item clicks and
        // to reset the avatar on logout.
        drawerFragment = (NavigatinDrawerFragment) fragmentManager.findFragmentById(R.id.fragment_navigation);

        fragmentTransaction.hide(mineFragment);

        // Kept null even though yard is visible, so the first tab click passes its currentFragment
        // == null test and sets visibility explicitly.
        currentFragment = null;
        lastFragment = yardFragment;

        yardFragment.setCollectDrawer(collectDrawer);
        yardFragment.setFragmentManager(fragmentManager);

        HelpMotheds.fastLog("初始化MainActivity的 下巴 部分");

        editChin = (RelativeLayout) findViewById(R.id.edit_chin);
        // Both bottom edit buttons only post BatchEditEmoticonEvent; whoever subscribes does the
        // copying or deleting.
        editChin.findViewById(R.id.edit_copy).setOnClickListener(new BatchCopy());
        editChin.findViewById(R.id.edit_delete).setOnClickListener(new BatchDelete());

        chinMine = (LinearLayout) findViewById(R.id.chin_mine);
        chinDiscover = (LinearLayout) findViewById(R.id.chin_discover);

        chinMineImage = (ImageView) findViewById(R.id.chin_mine_image);
        chinMineText = (TextView) findViewById(R.id.chin_mine_text);
        chinDiscoverImage = (ImageView) findViewById(R.id.chin_discover_image);
        chinDiscoverText = (TextView) findViewById(R.id.chin_discover_text);


        chinMine.setOnClickListener(new OnChinMineClick());
        chinDiscover.setOnClickListener(new OnChinDiscoverClick());

        HelpMotheds.fastLog("提交MainActivity 对 Fragment 的修改");

        // The single transaction carrying both adds and the hide is committed only after the chin
        // views and listeners are wired.
        fragmentTransaction.commit();
        HelpMotheds.fastLog("当前Fragment : " + currentFragment);
        // Registered last, after every view field the onEvent handlers touch has been assigned.
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawable(null);


        // When the launch URI carries a pack_id, that pack is collected and the guide is not
        // offered on this launch.
        String uri = getIntent().getDataString();
        boolean flag = collectFromOutside(uri);
        if (!flag)
            showGuide();

    }

    /**
     * Called from onCreate and resetMainActivity. With a login and an avatar path, the file is
     * decoded and cut into a circle sized by account_head_height; otherwise the default head
     * drawable is shown.
     */
    private void initializeHead() {
        headImage = (ImageView) findViewById(R.id.userHead);


        if (FacehubApi.getApi().getUser().isLoginin() &&
                FacehubApi.getApi().getUser().getAvatarPath() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(FacehubApi.getApi().getUser().getAvatarPath());
            Bitmap head = HelpMotheds.turnBitmap2Circle(bitmap, getResources().getDimensionPixelOffset(R.dimen.account_head_height));
            try {
                // Only the full-size source is recycled; the circular copy made from it is what
                // the view keeps.
                bitmap.recycle();
            } catch (Exception e) {
                e.getStackTrace();
                HelpMotheds.fastLog("头像bitmap回收异常。MainActivity.java / initializeHead.", HelpMotheds.LogType.E);
            }
            headImage.setImageBitmap(head);
        } else headImage.setImageResource(R.drawable.head);
    }

    private void initializeTitle() {
        titleBar = (TextView) findViewById(R.id.title_text_view);
        titleField = (FrameLayout) findViewById(R.id.title_field);
        HelpMotheds.stylizeTitle(titleBar);
    }

    /**
     * Runs on logout. It reloads the header, closes and locks the drawer, and re-fetches the api
     * with getApi(true). It then resets the avatar both here and in the drawer fragment, hides the
     * message dot, and switches back to the yard tab.
     */
    public void resetMainActivity() {
        initializeHead();
        drawerLayout.closeDrawer(Gravity.LEFT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        api = FacehubApi.getApi(true);

        headImage.setImageResource(R.drawable.head);
        drawerFragment.resetHead();

        Log.v("hehe", "reset main");

        hideRedPoint();
        // Cleared before the click so OnChinDiscoverClick sees currentFragment != yardFragment
        // and, because it is null, hides mine and shows yard even if yard was already current.
        currentFragment = null;
        chinDiscover.callOnClick();
    }


    /**
     * Switches to the yard tab; does nothing when yard is already current.
     */
    public void jumpToYard() {
        chinDiscover.callOnClick();
    }

    /**
     * Counterpart of the new_message result, which makes the same dot visible.
     */
    public void hideRedPoint() {
        findViewById(R.id.head_red_point).setVisibility(View.GONE);
    }

    /**
     * Delegates the click to the drawer fragment.
     */
    public void onAccountItemClicked(View v) {
        drawerFragment.onAccountItemClicked(v);
    }

    public void onHeadClick(View v) {
        // The drawer opens only when HelpMotheds.isLoginConfirmed returns true.
        if (HelpMotheds.isLoginConfirmed(this))
            drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void onEvent(LoginEvent loginEvent) {
        if (loginEvent.status.type == Status.Type.ok) {
            String text = "Login successful";
            text += "\nuser_id:" + api.getUser().getId();
            text += "\nauth_token:" + api.getUser().getToken();
            text += "\nnickName:" + api.getUser().getNickname();

            // Its result comes back as a ResultEvent of type getAll, whose handler unlocks the
            // drawer, downloads covers and refreshes the collect list.
            api.getAll();
        }
    }

    public void onEvent(ResultEvent result) {
        // Events whose status is not ok are ignored for every type.
        if (result.status.type == Status.Type.ok) {
            switch (result.type) {
                case getAll:
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    downloadCovers();
                    ListView collectList = (ListView) (collectDrawer.findViewById(R.id.collect_list));
                    ((CollectListAdapter) collectList.getAdapter()).notifyDataSetChanged();
                    break;
                case save_package:
                // save_package falls through to share this case, so both give the same toast,
                // shown only while the activity is resumed.
                case add_emotion:
                    if (isResumed) {
                        Toast.makeText(mContext, "表情添加成功!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case new_message:
                    findViewById(R.id.head_red_point).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void onEvent(NetChangeEvent event) {

    }

    private void downloadCovers() {
        // One request per list that has a cover. Each success posts its own CoverDownloadedEvent,
        // so three lists with covers give up to three events.
        for (int i = 0; i < FacehubApi.getApi().getLists().size(); i++) {
            final List list = (List) FacehubApi.getApi().getLists().get(i);
            if (list.getCover() != null) {
                FacehubApi.getApi().getEmoticonApi().download(list.getCover(), Emoticon.Size.MEDIUM, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object object) {
                        final CoverDownloadedEvent event = new CoverDownloadedEvent();

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    public void onEvent(HideHeadEvent event) {
        View head = findViewById(R.id.head_field);
        // showHead is tested first, so an event with both flags set shows the header and one with
        // neither does nothing. Showing unlocks the drawer and hiding locks it.
        if (event.showHead) {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            MySlideFadeInAnimation.startSlideAnimation(head, 4);
        } else if (event.hideHead) {
            MySlideFadeInAnimation.startSlideAnimation(head, 5);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void onEvent(HideEditBtnEvent event) {
        View editBtn = titleField.findViewById(R.id.edit_button);
        // hideEditBtn wins when both flags are set; with neither set the button is left as it is.
        if (event.hideEditBtn)
            editBtn.setVisibility(View.GONE);
        else if (event.showEditBtn)
            editBtn.setVisibility(View.VISIBLE);
    }

    public void onEvent(HideChinEvent event) {
        View chin = findViewById(R.id.chin);
        // Only these two types change the chin; anything else leaves it as it is.
        switch (event.type) {
            case HIDE_CHIN:
                chin.setVisibility(View.GONE);
                break;
            case SHOW_CHIN:
                chin.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Turns the copy and delete buttons on or off. A NullPointerException while doing so is logged
     * instead of being thrown.
     */
    public void onEvent(EnableEditChinEvent event) {
        try {
            if (event.enableEdit) {
                enableEditChin();
            } else {
                disableEditChin();
            }
        } catch (NullPointerException e) {
            e.getStackTrace();
            HelpMotheds.fastLog("Error when EnableEditChin\nDetail : " + e.toString());
        }
    }

    private void enableEditChin() {
        // Enabled buttons take clicks and draw at full opacity; disableEditChin below makes them
        // unclickable and dims them to 0.3.
        editChin.findViewById(R.id.edit_copy).setClickable(true);
        editChin.findViewById(R.id.edit_delete).setClickable(true);
        editChin.findViewById(R.id.edit_copy).setAlpha(1.0f);
        editChin.findViewById(R.id.edit_delete).setAlpha(1.0f);
    }

    private void disableEditChin() {
        editChin.findViewById(R.id.edit_copy).setClickable(false);
        editChin.findViewById(R.id.edit_delete).setClickable(false);
        editChin.findViewById(R.id.edit_copy).setAlpha(0.3f);
        editChin.findViewById(R.id.edit_delete).setAlpha(0.3f);
    }

    public void onEvent(ShowEditChinEvent event) {
        switch (event.showType) {
            case HIDE:
                MySlideFadeInAnimation.startSlideAnimation(editChin, 150, 3, null);
                break;
            case SHOW:
                MySlideFadeInAnimation.startSlideAnimation(editChin, 150, 2, null);
                break;

        }
    }

    /**
     * doExit is checked first and calls finish, which also unregisters the connectivity receiver.
     * doLogout resets the screen to the logged-out yard tab.
     */
    public void onEvent(ExitEvent exitEvent) {
        if (exitEvent.doExit) {
            finish();
        } else if (exitEvent.doLogout) {
            resetMainActivity();
            Toast.makeText(mContext, "登出成功!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(ChangeTitleTextEvent event) {
        int count = event.list.getCount();
        // Appends the list count in parentheses: text "Fav" with 12 items gives "Fav(12)". The
        // edit field gets the bare list name instead.
        titleBar.setText(event.text + "(" + count + ")");
        EditText editText = (EditText) findViewById(R.id.title_text_view_edit);
        editText.setText("" + event.list.getName());
    }

    public void onEvent(HeaderDownload event) {
        if (event.status.type.equals(Status.Type.ok)) {
            Bitmap bitmap = BitmapFactory.decodeFile(event.path);
            // Uses the head_width dimension for the circle, while initializeHead uses
            // account_head_height.
            Bitmap head = HelpMotheds.turnBitmap2Circle(bitmap, resources.getDimensionPixelOffset(R.dimen.head_width));
            headImage.setImageBitmap(head);
        } else {
            Toast.makeText(this, "头像下载失败。", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showLoginPage() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The login page goes into its own container, login_container, apart from the tab
        // fragments, so the current tab stays in place underneath.
        fragmentTransaction.replace(R.id.login_container, loginFragment);
        fragmentTransaction.commit();
        loginFragment.updateData();
    }

    @Override
    public void closeLoginPage() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Removes only the login fragment; the hidden and shown state of the tab fragments is
        // untouched.
        fragmentTransaction.remove(loginFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Each branch consumes the press, checked in this order: the login page's own back
        // handling, the mine preview, mine edit mode, the collect drawer, then the yard preview.
        // Only when none applies does the exit logic below run.
        if (loginFragment != null && loginFragment.isVisible() && loginFragment.innerBackPressed()) {
            return;
        } else if (currentFragment == mineFragment && mineFragment.getPreview().getVisibility() == View.VISIBLE) {
            MySlideFadeInAnimation.startSlideAnimation(mineFragment.getPreview(), 1);

            return;
        } else if (currentFragment == mineFragment && mineFragment.isOnEdit()) {
            // Leaves edit mode through the title edit button's own click handler instead of
            // changing state here.
            findViewById(R.id.edit_button).callOnClick();

            return;
        } else if (collectDrawer != null && collectDrawer.getVisibility() == View.VISIBLE) {
            MySlideFadeInAnimation.startSlideAnimation(collectDrawer, 3);
            return;
        } else if (yardFragment.isVisible() && yardFragment.getPreview().getVisibility() == View.VISIBLE) {
            MySlideFadeInAnimation.startSlideAnimation(yardFragment.getPreview(), 1);
            return;
        }

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            // An open navigation drawer is closed without arming the exit flag, so closing it
            // never counts as the first of the two presses.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return;
            }
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "再按一次退出面馆表情", Toast.LENGTH_SHORT).show();

        // Example: a press at 0 s arms the flag and shows the toast, and a press at 1.5 s exits. A
        // press at 2.5 s finds the flag cleared and only shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    public void onScanCodeClicked(View view) {
        // With no confirmed login, the drawer is unlocked instead of starting the scanner.
        if (!HelpMotheds.isLoginConfirmed((FragmentActivity) view.getContext())) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            Intent intent = new Intent(MainActivity.this, QrCodeActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(intent, SCANNING_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are handed to mineFragment directly and also posted as an ActivityResult event,
        // for every request code, before the scan case below is handled.
        mineFragment.onActivityResult(requestCode, resultCode, intent);

        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, intent));

        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text under "result" inside a Bundle extra named
                    // "bundle"; here it is only logged before the toast.
                    Bundle bundle = intent.getBundleExtra("bundle");
                    String result = bundle.getString("result");
                    Log.d("SCAN", result);

                    Toast.makeText(this, "扫码成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A URI arriving on an already running activity is checked for a pack_id like the launch
        // URI, but the guide is not considered here.
        String uri = intent.getDataString();
        collectFromOutside(uri);

        // The raw Intent is also posted, for any subscriber that takes Intent events.
        EventBus.getDefault().post(intent);
    }

    private void showGuide() {
        Context ctx = mContext;
        SharedPreferences guide = ctx.getSharedPreferences(MainActivity.GUIDE, Context.MODE_PRIVATE);

        // A missing key reads as false, so the guide starts on every launch until something else
        // writes the flag as true.
        Boolean hasShowGuide = guide.getBoolean("hasShowGuide", false);
        if (!hasShowGuide) {
            Intent intent = new Intent(MainActivity.this, GuideActivity.class);
            startActivity(intent);
        }
    }

    private boolean collectFromOutside(String uri) {
        boolean isFromOutside = false;

        // This matches only when "pack_id" is found after index 0. The pack id is the text after
        // "pack_id=" up to the next "&", so "x?pack_id=42" gives "42". The return value is true
        // even when the login check below fails.
        if (uri != null && uri.indexOf("pack_id") > 0) {
            isFromOutside = true;

            String[] parts = uri.split("pack_id=");
            // With "a?x=1&pack_id=42&y=3", parts[1] is "42&y=3" and the pack id is "42". A URI
            // ending in "pack_id=" splits into one part, because split drops trailing empty
            // strings, so no request is made.
            String pack_id = parts.length > 1 ? parts[1].split("&")[0] : null;

            if (pack_id != null && HelpMotheds.isLoginConfirmed(this))
                FacehubApi.getApi().getListApi().get(pack_id, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object object) {
                        List list = (List) object;
                        // The fetched pack is saved with a null handler, so no result of the save
                        // is acted on here.
                        list.save(null);
                    }

                    @Override
                    public void onError(Exception e) {
                        HelpMotheds.fastLog("从外部收藏表情包 失败，详细信息：" + e.toString(), HelpMotheds.LogType.E);
                    }
                });
        }
        return isFromOutside;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Nothing is inflated into the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects the yard tab. It does nothing when yard is already current, and only swaps
     * visibility when no tab has been chosen yet or mine is showing.
     */
    class OnChinDiscoverClick implements OnClickListener {


        @Override
        public void onClick(View v) {
            HelpMotheds.fastLog("点击 表情广场");

            if (currentFragment != yardFragment) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (currentFragment == null || mineFragment.isVisible()) {
                    HelpMotheds.fastLog("当前Fragment为空?" + (currentFragment == null) + "\nmineFragment可见?" + mineFragment.isVisible());

                    fragmentTransaction.hide(mineFragment);
                    fragmentTransaction.show(yardFragment);
                }

                currentFragment = yardFragment;
                HelpMotheds.fastLog("提交fragment更改: 隐藏mine ，显示yard.");
                fragmentTransaction.commit();

                setIconAndText();
            }
        }

        /**
         * Marks the yard tab as selected and titles the screen. It hides the edit button and posts
         * a hide-head event, which this activity's own handler turns into the header sliding out
         * and the drawer locking.
         */
        private void setIconAndText() {
            chinMineImage.setImageResource(R.drawable.mine);
            chinMineText.setTextColor(resources.getColor(R.color.chin_text));

            chinDiscoverImage.setImageResource(R.drawable.discover_selected);
            chinDiscoverText.setTextColor(resources.getColor(R.color.chin_text_selected));
            titleBar.setText("表情广场");

            titleField.findViewById(R.id.edit_button).setVisibility(View.GONE);
            HideHeadEvent event = new HideHeadEvent();
            event.showHead = false;
            event.hideHead = true;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Selects the mine tab. Logged-out users get a LoginConfirmDialog and no tab change. Otherwise
     * it mirrors the yard click and then loads mine's data after the transaction is committed.
     */
    class OnChinMineClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            if (!api.getUser().isLoginin()) {
                LoginConfirmDialog loginConfirmDialog = new LoginConfirmDialog();
                loginConfirmDialog.show(getSupportFragmentManager(), null);
            } else {
                if (currentFragment != mineFragment) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if (currentFragment == null || yardFragment.isVisible()) {
                        HelpMotheds.fastLog("当前Fragment为空?" + (currentFragment == null) + "\nYardFragment可见?" + yardFragment.isVisible());

                        fragmentTransaction.hide(yardFragment);
                        fragmentTransaction.show(mineFragment);
                    }

                    currentFragment = mineFragment;
                    fragmentTransaction.commit();

                    setIconAndText();
                    HelpMotheds.fastLog("加载Mine fragment 内容.");
                    mineFragment.loadData();
                }
            }
        }

        private void setIconAndText() {

            HelpMotheds.fastLog("我的列表，设置下巴和标题");
            chinMineImage.setImageResource(R.drawable.mine_selected);
            chinMineText.setTextColor(resources.getColor(R.color.chin_text_selected));

            chinDiscoverImage.setImageResource(R.drawable.discover);
            chinDiscoverText.setTextColor(resources.getColor(R.color.chin_text));
            titleField.findViewById(R.id.edit_button).setVisibility(View.VISIBLE);

            titleField.findViewById(R.id.edit_button).setVisibility(View.VISIBLE);
            // Title is the current list name plus its count, e.g. "Work" with 5 items gives
            // "Work(5)". If reading the count throws, the title keeps just the name. With no
            // current list the title is left unchanged.
            if (mineFragment.getCurrentList() != null) {
                String title = mineFragment.getCurrentList().getName();
                try {
                    title += "(" + mineFragment.getCurrentList().getCount() + ")";
                } catch (Exception e) {
                    e.getStackTrace();
                    HelpMotheds.fastLog("设置标题出错：" + e.toString());
                }
                titleBar.setText(title);
            }

            // The show-head event makes this activity's handler slide the header in and unlock the
            // drawer.
            HideHeadEvent event = new HideHeadEvent();
            event.hideHead = false;
            event.showHead = true;
            EventBus.getDefault().post(event);
        }


    }

    class BatchDelete implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Carries only the DELETE type; the copy event below also attaches this activity as
            // its context.
            BatchEditEmoticonEvent event = new BatchEditEmoticonEvent();
            event.type = BatchEditType.DELETE;

            EventBus.getDefault().post(event);

        }

    }

    class BatchCopy implements OnClickListener {

        @Override
        public void onClick(View v) {
            BatchEditEmoticonEvent event = new BatchEditEmoticonEvent();
            event.type = BatchEditType.COPY;
            event.context = mContext;

            EventBus.getDefault().post(event);
        }

    }

    @Override
    public boolean isSureResumed() {
        return isResumed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so result toasts are skipped while the activity is in the background. The
        // analytics and push pause calls pair with the ones in onResume.
        isResumed = false;
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }


    @Override
    public void finish() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered, for example on a second finish call; that case is only logged.
            unregisterReceiver(detector);
            HelpMotheds.fastLog("detector 反注册.");
        } catch (IllegalArgumentException e) {
            HelpMotheds.fastLog("MainActivity finish : " + e.toString());
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, then the analytics and push resume calls that pair with
        // onPause.
        isResumed = true;
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    }
}
