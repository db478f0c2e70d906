/*
 * Runs a floating send panel that slides in over another app and lets the user browse emoticon
 * themes, their own lists, or search results in a banner. onCreate wires the views and listeners,
 * picks the QQ or WeChat send target from the caller's package name or a stored preference,
 * chooses the starting tab by login state, and schedules show(). When the slide-in animation ends,
 * show() asks the server for list themes. That reply comes back as a ResultEvent, and each theme's
 * contents are then fetched. Tab changes, search, hot-tag taps and previews all end by pointing
 * the shared FloatBanner at a list id or a result set. The activity leaves through hide(), which
 * runs a slide-out animation before finishing.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.FloatPreviewEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.SearchHotTagEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.ThemeGetEvent;
import com.bellatec.facehub.floatingWindow.FloatBanner;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.bellatec.facehub.ui.view.HotTagItem;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FloatActivity extends BaseActivity {

    /**
     * Root inflated in onCreate. search() passes it to hide the soft keyboard.
     */
    private View mainView;

    //-------- title
    private View title;
    /**
     * Search header that goSearch slides in over the normal title.
     */
    private View titleSearch;

    //-------- nav
    private View listNavFrame;
    /**
     * Frame holding the recommended-themes strip, shown only on the RCMMD tab.
     */
    private View rcmmdNavFrame;
    /**
     * Last RefreshTask posted by OnListChange, kept so a newer list change can cancel it before it
     * runs.
     */
    private Runnable adapterRunnable;

    //-------- tabs
    private TabType currentTab;
    /**
     * Tab views. Their clicks go through OnTabClick, which looks at the view id.
     */
    private View rcmmdTab;
    /**
     * Tab for the user's own lists. Switching to it needs a confirmed login.
     */
    private View mineTab;

    //-------- adapters
    FloatListAdapter listAdapter;
    /**
     * These adapters drive the two horizontal nav strips and report selection changes through
     * OnListChange.
     */
    FloatThemeAdapter themeAdapter;

    //------ hot tags
    private View hotTags;
    /**
     * Row that showHotTags fills with HotTagItem views.
     */
    private LinearLayout hotTagsArea;

    /**
     * Outer-instance reference used by inner listener classes to record events and build intents.
     */
    private Context context = this;

    //-------- float banner
    FloatBanner banner;

    /**
     * Current send target, "qq" or "wechat". OnSwitchClick reads it to decide which way to toggle.
     */
    private String sendType = "qq";

    /**
     * Package name of the app the panel was opened over, taken from the "pack_name" extra. It is
     * "" when no extras arrive.
     */
    String packName = "";

    /**
     * Set on entering search mode and cleared by OnSearchBackClick.
     */
    private boolean isOnSearch = false;

    /**
     * Running total of hot-tag widths. Because it is never reset, it also acts as a guard so the
     * tags are laid out only once, after the first non-empty list.
     */
    private int widthSoFar = 0;

    /**
     * Main-thread handler that queues RefreshTask runs for list changes.
     */
    private Handler adapterHandler = new Handler();

    /**
     * True while a show or hide slide animation runs. show, hide and onBackPressed check it so two
     * slides cannot overlap.
     */
    private boolean isShowingOrHiding = false;

    /**
     * Builds the panel. It binds views, sets the send target, sets up the adapters and the
     * starting tab, and loads hot tags, then delays show() and registers for EventBus events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off; the panel leaves only through hide().
        super.setSwipeBackEnable(false);

        //---------------------
        mainView = getLayoutInflater().inflate(R.layout.activity_float, null);
        setContentView(mainView);
        // Marks the panel as active for other code that reads this flag. onStart also sets it, and
        // onStop and onDestroy clear it.
        Constants.FLOAT_ACTIVITY_RESUMED = true;

        //---------- nav & title
        title = findViewById(R.id.float_title);
        titleSearch = findViewById(R.id.float_title_search);
        listNavFrame = findViewById(R.id.float_list_nav_frame);
        rcmmdNavFrame = findViewById(R.id.float_rcmmd_nav_frame);

        //---------- hot tags
        hotTags = findViewById(R.id.hot_key_words);
        hotTagsArea = (LinearLayout) findViewById(R.id.hot_tags_area);


        //---------- banner
        banner = (FloatBanner) findViewById(R.id.float_banner);


        //---------------- background

        findViewById(R.id.touch_area).setVisibility(View.GONE);

        View back = findViewById(R.id.float_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Touches on the sliding content are consumed so they do not reach the back area, which
        // calls hide().
        findViewById(R.id.touch_area).setOnTouchListener(new OnTouchDoNothing());


        //--------------------- title

        View logo = findViewById(R.id.app_logo);
        View close = findViewById(R.id.close_float_send);
        View close2 = findViewById(R.id.close_float_send2);

        OnCloseClick closeClickListener = new OnCloseClick();
        logo.setOnClickListener(new OnLogoClick());
        close.setOnClickListener(closeClickListener);
        close2.setOnClickListener(closeClickListener);




        //--------------------- tab

        rcmmdTab = findViewById(R.id.rcmmd_tab);
        mineTab = findViewById(R.id.mine_tab);
        View searchBar = findViewById(R.id.float_search_bar);
        // Search mode always starts off.
        isOnSearch = false;

        OnTabClick onTabClick = new OnTabClick();

        rcmmdTab.setOnClickListener(onTabClick);
        mineTab.setOnClickListener(onTabClick);
        searchBar.setOnClickListener(onTabClick);
        findViewById(R.id.search_icon_ball).setOnClickListener(onTabClick);

        //--------------------- search

        View searchBack = findViewById(R.id.float_search_back);
        searchBack.setOnClickListener(new OnSearchBackClick());

        View doSearch = findViewById(R.id.float_do_search);
        doSearch.setOnTouchListener(new TouchEffect.OnTouchEffect1(.7f));
        doSearch.setOnClickListener(new OnDoSearchClick());

        EditText searchEditText = (EditText) findViewById(R.id.search_edit_text);
        // Pressing Enter in the search box runs search() through OnEnterDoSearch.
        searchEditText.setOnKeyListener(new OnEnterDoSearch());


        //------------------ key test got packname
        Bundle bundle = getIntent().getExtras();
        // With no extras the bundle is null and the call throws, so the catch falls back to an
        // empty package name. A present bundle without the key yields null, which
        // initTitleByVersion also treats as empty.
        try {
            String packName = bundle.getString("pack_name");
            Logger.v("float", "打开悬浮窗发送界面，发送到 : " + packName);
            this.packName = packName;
        } catch (Exception e) {
            Logger.e("float", "浮窗启动activity，获取当前应用失败：" + e);
            this.packName = "";
        }

        //--------------------- version
        initTitleByVersion();


        //--------------------- list nav

        HorizontalListView lsv_list_Nav = (HorizontalListView) findViewById(R.id.float_list_nav);
        // Both adapters share one kind of listener, so a selection in either strip reaches the
        // banner through RefreshTask.
        listAdapter = new FloatListAdapter(this);
        listAdapter.setFloatListChangeInterface(new OnListChange());
        lsv_list_Nav.setAdapter(listAdapter);

        //--------------------- recommand nav
        HorizontalListView rcmmdNav = (HorizontalListView) findViewById(R.id.float_rcmmd_nav);
        themeAdapter = new FloatThemeAdapter(this);
        themeAdapter.setFloatListChangeInterface(new OnListChange());
        rcmmdNav.setAdapter(themeAdapter);


        //-------------------- default tab according to login state
        if (FacehubApi.getApi().getUser().isLoginin())
            showMine();
        else showRcmmd();


        //---------- search hot tags
        ArrayList<String> hotTags = FacehubApi.getApi().getEmoticonApi().getHotTags();
        // Cached tags are drawn at once. Otherwise they are requested, and the answer arrives as a
        // hot_tags ResultEvent handled in onEventMainThread.
        if (hotTags.size() > 0)
            showHotTags(FacehubApi.getApi().getEmoticonApi().getHotTags());
        else FacehubApi.getApi().getEmoticonApi().getHotTagsFromServer();


        //-----------
        Handler handler = new Handler();
        int delayMillis = getResources().getInteger(R.integer.activity_animation_duration_fast);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delayMillis);


        //___
        EventBus.getDefault().register(this);


    }

    //---------------------------------------- set send type
    private void setSendType(String type) {
        // Stores the send target in the "float" preferences, passes it to the banner, and keeps it
        // in sendType. It does not touch the QQ or WeChat switch icons; switchSendType does that.
        SharedPreferences sharedPref = getSharedPreferences("float", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("float_send_type", type);
        editor.apply();

        if (banner != null)
            banner.setSendType(type);

        this.sendType = type;
    }

    //---------------------------------------- rcmdd & mine
    private void changeTrace(int flag) {
        // Animates the underline under the tabs. Flag 1 shows trace1 and slides it in from one
        // own-width to the right. Flag 2 shows trace2 and slides it in from one own-width to the
        // left. Any other flag does nothing. While the 250 ms animation runs,
        // Constants.isViewAnimating is true, and OnTabClick ignores taps.
        final View trace1 = findViewById(R.id.trace1);
        final View trace2 = findViewById(R.id.trace2);

        AnimationSet AnimSet;


        AnimSet = new AnimationSet(true);
        AnimSet.setDuration(250);


        switch (flag) {
            case 1:
                trace1.setVisibility(View.VISIBLE);
                trace2.setVisibility(View.GONE);

                TranslateAnimation move = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f);

                AnimSet.addAnimation(move);

                Animation.AnimationListener animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Constants.isViewAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Constants.isViewAnimating = false;

                        // Visibility is set again at the end so the final state holds after the
                        // animation.
                        trace1.setVisibility(View.VISIBLE);
                        trace2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                AnimSet.setAnimationListener(animListener);
                trace1.startAnimation(AnimSet);

                break;
            case 2:
                trace1.setVisibility(View.GONE);
                trace2.setVisibility(View.VISIBLE);
                TranslateAnimation move2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f);

                AnimSet.addAnimation(move2);

                Animation.AnimationListener animListener2 = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Constants.isViewAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Constants.isViewAnimating = false;
                        trace1.setVisibility(View.GONE);
                        trace2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                AnimSet.setAnimationListener(animListener2);
                trace2.startAnimation(AnimSet);

                break;

        }
    }

    /**
     * Which nav strip and banner source is active. currentTab stays null until the first showMine
     * or showRcmmd call.
     */
    enum TabType {
        RCMMD, MINE
    }

    /**
     * Switches to recommended themes. The guard makes repeat calls no-ops, so the underline
     * animation and banner reload run only on a real change.
     */
    private void showRcmmd() {
        if (currentTab != TabType.RCMMD) {
            setCurrentTab(TabType.RCMMD);

            listNavFrame.setVisibility(View.GONE);
            rcmmdNavFrame.setVisibility(View.VISIBLE);

            TextView text1 = (TextView) findViewById(R.id.tab_text_view1);
            TextView text2 = (TextView) findViewById(R.id.tab_text_view2);

            text1.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));
            text2.setTextColor(getResources().getColor(R.color.float_tab1_text));
            changeTrace(1);
            // Points the banner at the theme currently selected in the recommended strip.
            banner.setList(themeAdapter.getCurrentThemeId());
            banner.showWhiteShade(View.GONE);
            banner.notifyDataSetChanged();
        }
    }

    /**
     * Switches to the user's own lists, the mirror of showRcmmd. It feeds the banner from
     * listAdapter's current list.
     */
    private void showMine() {
        if (currentTab != TabType.MINE) {
            setCurrentTab(TabType.MINE);

            listNavFrame.setVisibility(View.VISIBLE);
            rcmmdNavFrame.setVisibility(View.GONE);

            TextView text1 = (TextView) findViewById(R.id.tab_text_view1);
            TextView text2 = (TextView) findViewById(R.id.tab_text_view2);

            text1.setTextColor(getResources().getColor(R.color.float_tab1_text));
            text2.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));

            changeTrace(2);
            banner.setList(listAdapter.getCurrentListId());
            banner.showWhiteShade(View.GONE);
        }
    }

    /**
     * Keeps the activity and both adapters agreeing on the active tab.
     */
    private void setCurrentTab(TabType type) {
        currentTab = type;
        listAdapter.setCurrentTab(type);
        themeAdapter.setCurrentTab(type);
    }

    //------------------------------------ title switch
    private void initTitleByVersion() {
        // Decides the title layout from the host package. Known QQ package variants and WeChat fix
        // the send target and show the search bar and close buttons. Any other or empty package
        // shows the QQ/WeChat switch instead. It then restores the last stored target, with "qq"
        // as the default.
        boolean isInAppList = false;
        if (!TextUtils.isEmpty(packName)) {
            switch (packName) {
                case "com.tencent.mobileqq":
                case "com.tencent.mobileqqi":
                case "com.tencent.qq.kddi":
                case "com.tencent.qqlite":
                    //-------------------  QQ
                    isInAppList = true;
                    setSendType("qq");
                    break;
                case "com.tencent.mm":
                    //-------------------  WeChat
                    isInAppList = true;
                    setSendType("wechat");
                    break;
            }
        }

        if (isInAppList) {
            findViewById(R.id.float_switch).setVisibility(View.GONE);
            findViewById(R.id.search_icon_ball).setVisibility(View.GONE);
            findViewById(R.id.float_search_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.close_float_send).setVisibility(View.VISIBLE);
            findViewById(R.id.close_float_send2).setVisibility(View.VISIBLE);
            findViewById(R.id.float_switch_search).setVisibility(View.GONE);

        } else {

            //-------------------------- msg
            findViewById(R.id.float_switch).setVisibility(View.VISIBLE);
            findViewById(R.id.search_icon_ball).setVisibility(View.VISIBLE);
            findViewById(R.id.float_search_bar).setVisibility(View.GONE);
            findViewById(R.id.close_float_send).setVisibility(View.GONE);
            findViewById(R.id.close_float_send2).setVisibility(View.GONE);
            findViewById(R.id.float_switch_search).setVisibility(View.VISIBLE);


            // The switch listeners are only attached in this branch, because the switch views are
            // hidden when the host app fixes the target.
            findViewById(R.id.float_switch).setOnClickListener(new OnSwitchClick());
            findViewById(R.id.float_switch_search).setOnClickListener(new OnSwitchClick());

            SharedPreferences sharedPref = getSharedPreferences("float", Context.MODE_PRIVATE);
            String type = sharedPref.getString("float_send_type", "qq");

            setSendType(type);
            switchSendType(type);
        }
    }

    /***
     * @param type "qq" or "wechat"
     */
    private void switchSendType(String type) {
        // Shows the matching switch icons and records the target. An unknown type falls back to
        // the QQ icons and sendType "qq", but the raw type string is what gets written to
        // preferences below.
        switch (type) {
            case "qq":
                switchQQ();
                setSendType("qq");
                break;
            case "wechat":
                switchWeChat();
                setSendType("wechat");
                break;
            default:
                switchQQ();
                setSendType("qq");
        }

        SharedPreferences sharedPref = getSharedPreferences("float", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("float_send_type", type);
        editor.apply();
    }

    /**
     * Shows the WeChat icon in both the normal and the search title and hides the QQ ones.
     */
    public void switchWeChat() {
        findViewById(R.id.qq_switch).setVisibility(View.GONE);
        findViewById(R.id.wechat_switch).setVisibility(View.VISIBLE);

        findViewById(R.id.qq_switch_search).setVisibility(View.GONE);
        findViewById(R.id.wechat_switch_search).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the QQ icon in both titles and hides the WeChat ones.
     */
    public void switchQQ() {
        findViewById(R.id.qq_switch).setVisibility(View.VISIBLE);
        findViewById(R.id.wechat_switch).setVisibility(View.GONE);

        findViewById(R.id.qq_switch_search).setVisibility(View.VISIBLE);
        findViewById(R.id.wechat_switch_search).setVisibility(View.GONE);
    }

    //--------------------------------------------- search
    private void search() {
        // Reads the search box and starts a server search if there is text. Results do not come
        // back here; they arrive as a search ResultEvent with isInFloat set, and onEventMainThread
        // puts them into the banner.
        EditText searchEditText = (EditText) findViewById(R.id.search_edit_text);
        String key = searchEditText.getText().toString();

        // The keyboard is hidden before the emptiness check, so it closes even when the box is
        // empty and the toast appears.
        ViewUtils.hideInputMethod(mainView);

        if (key.length() > 0) {

            FacehubApi.getApi().getEmoticonApi().searchFromServer(key, 0, 40, true);

        } else
            Toast.makeText(this, "请输入关键词!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles server replies on the main thread. Hot tags are drawn. Float search results replace
     * the banner contents. A theme list fills the recommended strip, fetches each theme's
     * contents, re-applies the login-based tab and hides the loading view. On a failed status,
     * only a get_themes reply is handled, by hiding the loading view.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ResultEvent event) {
        if (event.status.type.equals(Status.Type.ok)) {

            if (event.type.equals(ResultEvent.Type.hot_tags))
                showHotTags(event.hot_tags);
            else if (event.type.equals(ResultEvent.Type.search)) {

                if (event.isInFloat) {
                    banner.setEmoticons(event.results);
                    banner.showWhiteShade(View.GONE);
                    Logger.v("float", "搜索 : " + event.results.size());
                }

            } else if (event.type.equals(ResultEvent.Type.get_themes)) {
                ArrayList<ListTheme> themes = FacehubApi.getApi().getListThemes();

                themeAdapter.setListThemes(themes);

                //------- send http requests for theme contents
                for (int i = 0; i < themes.size(); i++)
                    FacehubApi.getApi().getListApi().get(themes.get(i).id, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {

                            ThemeGetEvent getEvent = new ThemeGetEvent();
                            getEvent.themeId = ((List) response).getUid();
                            EventBus.getDefault().post(getEvent);

                            Logger.d("float", "FloatActivity 拉取列表详情成功! size : " + ((List) response).getEmoticons().size());

                        }

                        @Override
                        public void onError(Exception e) {
                            Logger.e("float", "FloatActivity 拉取列表详情出错 : " + e);
                        }
                    });

                // Because showMine and showRcmmd are no-ops on the current tab, this only changes
                // something if the tab differs from the login-based default.
                if (FacehubApi.getApi().getUser().isLoginin())
                    showMine();
                else showRcmmd();

                // The loading view that show() made visible is removed 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.net_loading).setVisibility(View.GONE);
                    }
                }, 500);


            }


        } else {
            switch (event.type) {
                case get_themes:
                    findViewById(R.id.net_loading).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Handles a tap on a floating hot tag: puts the tag into the search box and searches as if the
     * user typed it. Events without isInFloat set are ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(SearchHotTagEvent event) {
        if (event.isInFloat) {
            EditText searchEditText = (EditText) findViewById(R.id.search_edit_text);
            searchEditText.setText(event.hotTag);
            RecordOperation.recordEvent(FloatActivity.this, "浮窗-热门关键词-搜索");
            search();
        }
    }

    /**
     * Fills the hot-tag row with as many tags as fit. The space is the screen width minus the hint
     * label and twice the side margin. Tags are added in order while their running total stays
     * below that space. Example: screen 1080, hint 200, margin 20 gives 840; tags of 300, 300 and
     * 300 total 300, 600, then 900, so two are added and the loop stops.
     */
    private void showHotTags(ArrayList<String> hotTagsList) {
        if (widthSoFar <= 0) {

            hotTagsArea.removeAllViews();

            int screenWidth = ViewUtils.getScreenWidth(this);
            View hint = findViewById(R.id.search_hot_hint);
            // measure(0, 0) is an UNSPECIFIED measurement, giving each view its natural width
            // before layout.
            hint.measure(0, 0);
            screenWidth = screenWidth - hint.getMeasuredWidth()
                    - getResources().getDimensionPixelSize(R.dimen.float_hot_margin_sides) * 2;


            for (int i = 0; i < hotTagsList.size(); i++) {
                HotTagItem hotTag = new HotTagItem(this);
                hotTag.setInFloat(true);
                hotTag.setHotTag(hotTagsList.get(i));
                hotTag.measure(0, 0);

                // The width is added before the fit check, so the tag that overflows is still
                // counted. That keeps widthSoFar above zero and blocks later calls.
                widthSoFar += hotTag.getMeasuredWidth();


                if (widthSoFar < screenWidth) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            hotTag.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    hotTagsArea.addView(hotTag, params);
                } else {
                    break;
                }
            }
        }
    }


    /**
     * Shows or hides the full-size preview. A null emoticon or show=false hides it. show=true
     * displays a loading image, downloads the FULL size, then shows the file from its FULL path or
     * a failure image.
     */
    @SuppressWarnings("unused")
    public void onEvent(FloatPreviewEvent event) {
        final Emoticon emoticon = event.emoticon;
        if (emoticon == null) {
            findViewById(R.id.float_preview).setVisibility(View.GONE);
        } else {
            final GifView spImageView = (GifView) findViewById(R.id.float_preview_image);

            if (event.show) {
                spImageView.setGifAssets("loading.png");
                findViewById(R.id.float_preview).setVisibility(View.VISIBLE);

                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        spImageView.setGifPath(emoticon.getFilePath(Emoticon.Size.FULL));
                    }

                    @Override
                    public void onError(Exception e) {
                        spImageView.setGifAssets("load_fail.png");
                    }
                });


            } else {

                findViewById(R.id.float_preview).setVisibility(View.GONE);
                // The loading image is reset on hide, so the next preview never briefly shows the
                // previous emoticon.
                spImageView.setGifAssets("loading.png");
            }
        }

    }


    //---------------------------------------- search mode

    private void goSearch(boolean activate) {
        // Slides between the normal title and the search title over 250 ms. Both are made visible
        // first so both can be seen moving. Only the title animation has a listener. At its end it
        // leaves exactly one header visible and clears isViewAnimating.
        title.setVisibility(View.VISIBLE);
        titleSearch.setVisibility(View.VISIBLE);
        TranslateAnimation showTitleSearch, showTitle;

        int duration = 250;

        if (activate) {

            // Entering search: the title moves out to the left by its own width while the search
            // title enters from the right.
            showTitle = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);
            showTitleSearch = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);


            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating = false;
                    title.setVisibility(View.GONE);
                    titleSearch.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };


            showTitle.setDuration(duration);
            showTitleSearch.setDuration(duration);

            showTitle.setAnimationListener(listener);

            title.startAnimation(showTitle);
            titleSearch.startAnimation(showTitleSearch);

        } else {
            // Leaving search: the reverse, with the title coming back from the left and the search
            // title leaving to the right.
            showTitle = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);
            showTitleSearch = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating = false;
                    title.setVisibility(View.VISIBLE);
                    titleSearch.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };


            showTitle.setDuration(duration);
            showTitleSearch.setDuration(duration);

            showTitle.setAnimationListener(listener);

            title.startAnimation(showTitle);
            titleSearch.startAnimation(showTitleSearch);
        }


    }

    //---------------------------------- activity transition
    public void show() {

        // Slides the panel in, unless a slide is already running. Only after it finishes does it
        // request themes from the server and show the loading view; the reply is handled in
        // onEventMainThread.
        if (!isShowingOrHiding) {
            SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 2,

                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isShowingOrHiding = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isShowingOrHiding = false;
                            FacehubApi.getApi().getListThemesFromServer();
                            findViewById(R.id.net_loading).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                    });
        }
    }

    /**
     * Slides the panel out and then finishes the activity. The call is ignored while another slide
     * is running.
     */
    public void hide() {

        if (!isShowingOrHiding)
            SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 3,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isShowingOrHiding = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isShowingOrHiding = false;
                            findViewById(R.id.touch_area).setVisibility(View.GONE);
                            //----------- exit
                            exitThis();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
    }

    /**
     * Like hide(), but starts the given activity after finishing. A null intent just calls hide().
     */
    public void hide(final Intent intent) {
        if (intent == null) {
            hide();
        } else {

            if (!isShowingOrHiding) {
                SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 3, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isShowingOrHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isShowingOrHiding = false;
                        findViewById(R.id.touch_area).setVisibility(View.GONE);
                        //------ exit
                        exitThis();
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }


        }


    }


    /**
     * Calls the base back handling directly. Calling this class's onBackPressed would start hide()
     * again instead of closing.
     */
    private void exitThis() {
        super.onBackPressed();
    }

    /**
     * Back does nothing while any view or slide animation runs. Otherwise it starts the slide-out,
     * which closes the activity when done.
     */
    @Override
    public void onBackPressed() {
        if (!Constants.isViewAnimating && !isShowingOrHiding)
            hide();
    }

    @Override
    protected void onStart() {
        Constants.FLOAT_ACTIVITY_RESUMED = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        Constants.FLOAT_ACTIVITY_RESUMED = false;
        super.onStop();
    }

    /**
     * Unregisters from EventBus to balance the register at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        Constants.FLOAT_ACTIVITY_RESUMED = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //============================================================ listeners
    class OnTabClick implements View.OnClickListener {

        /**
         * Routes clicks by view id. All taps are dropped while Constants.isViewAnimating is set,
         * so the underline and title animations cannot be interrupted.
         */
        @Override
        public void onClick(View v) {
            //----- filter
            if (Constants.isViewAnimating)
                return;

            switch (v.getId()) {
                case R.id.rcmmd_tab:
                    showRcmmd();
                    break;

                case R.id.mine_tab:
                    // The mine tab is opened only when UtilMethods.isLoginConfirmed returns true
                    // for this context.
                    if (UtilMethods.isLoginConfirmed(v.getContext()))
                        showMine();

                    break;
                case R.id.float_search_bar:
                case R.id.search_icon_ball:
                    RecordOperation.recordEvent(v.getContext(), "浮窗-进入搜索模式");
                    isOnSearch = true;
                    // Both nav strips are hidden and the hot tags shown while searching. The " "
                    // list id gives the banner a list id that differs from any real one.
                    listNavFrame.setVisibility(View.GONE);
                    rcmmdNavFrame.setVisibility(View.GONE);
                    goSearch(true);
                    hotTags.setVisibility(View.VISIBLE);
                    listNavFrame.setVisibility(View.GONE);

                    banner.setList(" ");
                    break;

            }


        }
    }

    /**
     * Both close buttons record the event and slide the panel out.
     */
    class OnCloseClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-关闭浮窗");
            hide();
        }
    }

    /**
     * Toggles between the two send targets. Any value other than "wechat" counts as QQ, so the
     * toggle moves it to WeChat.
     */
    class OnSwitchClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (sendType.equals("wechat")) { //switch to QQ
                switchSendType("qq");
                RecordOperation.recordEvent(context, "浮窗-切换发送地-qq");

            } else { // switch to WeChat
                switchSendType("wechat");
                RecordOperation.recordEvent(context, "浮窗-切换发送地-微信");
            }
        }
    }

    /**
     * Runs a search when the search button is tapped.
     */
    class OnDoSearchClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-输入关键词-搜索");
            search();
        }
    }

    /**
     * Consumes only the key-down of Enter so a single press searches once; other keys go on to the
     * EditText.
     */
    class OnEnterDoSearch implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {//回车键搜索
            if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
                search();
                RecordOperation.recordEvent(v.getContext(), "浮窗-输入关键词-搜索");
                return true;
            }
            return false;
        }
    }

    /**
     * Leaves search mode. It clears the box, hides the keyboard on a 50 ms delay posted to the
     * tapped view, slides the normal title back, and brings back the nav strip and banner source
     * of the tab that was active before searching.
     */
    class OnSearchBackClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-退出搜索");
            isOnSearch = false;
            ((EditText) findViewById(R.id.search_edit_text)).setText("");
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideInputMethod(v);
                }
            }, 50);

            goSearch(false);
            hotTags.setVisibility(View.GONE);


            listNavFrame.setVisibility(View.VISIBLE);
            banner.showWhiteShade(View.GONE);

            // listNavFrame was set visible above, but the tab check decides the final state. With
            // a null currentTab neither strip is restored.
            if (currentTab == TabType.RCMMD) {
                rcmmdNavFrame.setVisibility(View.VISIBLE);
                listNavFrame.setVisibility(View.GONE);
                banner.setList(themeAdapter.getCurrentThemeId());
            } else if (currentTab == TabType.MINE) {
                rcmmdNavFrame.setVisibility(View.GONE);
                listNavFrame.setVisibility(View.VISIBLE);
                banner.setList(listAdapter.getCurrentListId());
            }
        }
    }

    /**
     * Opens MainActivity only after the slide-out finishes, through hide(intent).
     */
    class OnLogoClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-进入主应用界面");
            Intent intent = new Intent(context, MainActivity.class);
            hide(intent);
        }
    }

    /**
     * Called by either adapter when its selection changes. A pending RefreshTask that has not run
     * yet is cancelled, so several changes in one main-loop pass leave only the last one. The
     * logging block catches the exception thrown when the container holds no list for listId.
     */
    class OnListChange implements FloatListChangeInterface {

        @Override
        public void onCurrentListChange(String listId) {
            adapterHandler.removeCallbacks(adapterRunnable);

            try {
                Log.d("float", "float list null ? : " + (FacehubApi.getApi().getListContainer().get(listId) == null));
                Log.d("float", "float list emoticon size : " + FacehubApi.getApi().getListContainer().get(listId).getEmoticons().size());

            } catch (Exception e) {

                Log.d("float", "float list error : " + e);
            }

            adapterRunnable = new RefreshTask(listId);
            adapterHandler.post(adapterRunnable);
        }
    }

    /**
     * Points the banner at one list id and refreshes it. It runs later on adapterHandler, so it
     * can be cancelled before running.
     */
    class RefreshTask implements Runnable {
        private String listId;

        public RefreshTask(String listId) {
            this.listId = listId;
        }

        @Override
        public void run() {
            banner.setList(listId);
            banner.notifyDataSetChanged();
        }
    }
}
