/*
 * Shows a slide-in panel over another app for browsing, searching and previewing emoticons; the
 * target package comes from the launch intent's pack_name extra and sets the send type. onCreate
 * wires the views, picks the send type and the starting tab, and after a short delay calls show();
 * when the slide-in ends, themes are requested from the server. Results come back as EventBus
 * events that fill the theme adapter, the FloatBanner, the hot-tag row and the preview.
 * currentTab, isShowingOrHiding and Constants.isViewAnimating are shared across handlers and
 * decide which clicks and back presses act. Every close path runs the slide-out and ends in
 * exitThis.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.events.FloatPreviewEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.SearchHotTagEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.ThemeGetEvent;
import com.bellatec.facehub.floatingWindow.FloatBanner;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.bellatec.facehub.ui.view.HotTagItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 1、选择表情类
 * 2、拉取主题列表
 * 3、预览
 * 4、关闭悬浮窗
 */
public class FloatActivity extends BaseActivity {
    /**
     * The activity itself, used by OnSwitchClick and OnLogoClick for recording events and building
     * the intent.
     */
    private Context context=this;
    private View mainView;
    private View title,titleSearch;
    private View listNavFrame,rcmmdNavFrame;
    private View hotTags;
    private LinearLayout hotTagsArea;
    /**
     * Created in onCreate before any tab is shown; showRcmmd, showMine and setCurrentTab use them
     * without null checks.
     */
    FloatListAdapter listAdapter;
    FloatThemeAdapter themeAdapter;
    FloatBanner floatBanner;
    /**
     * Null until the first showMine or showRcmmd call, so the first such call in onCreate always
     * passes its guard.
     */
    private TabType currentTab;
    enum TabType{
        RCMMD,MINE
    }
    private View rcmmdTab,mineTab;
    /**
     * Either "qq" or "wechat"; OnSwitchClick toggles on it, and setSendType keeps it in step with
     * the stored preference and the banner.
     */
    private String sendType="qq";
    /**
     * Package name from the launch intent; empty when reading the extras throws, null when the
     * extra is absent.
     */
    String packName="";
    /**
     * True from entering search mode in OnTabClick until OnSearchBackClick leaves it.
     */
    private boolean isOnSearch = false;
    /**
     * Running sum of measured hot-tag widths; once positive, showHotTags leaves the tag row as it
     * is.
     */
    private int widthSoFar = 0;
    /**
     * The main-thread handler and the last RefreshTask posted to it, kept so OnListChange can
     * cancel a pending refresh before posting a newer one.
     */
    private Handler adapterHandler = new Handler();
    private Runnable adapterRunnable;
    /**
     * Set from start to end of the panel's slide-in or slide-out; show, hide and onBackPressed do
     * nothing while it is true.
     */
    private boolean isShowingOrHiding = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so search() can hide the soft keyboard from it.
        mainView = getLayoutInflater().inflate(R.layout.activity_float, null);
        setContentView(mainView);
        setSwipeBackEnable(false);
        // Set here and in onStart, cleared in onStop and onDestroy, so other code can tell whether
        // this activity is between start and stop.
        Constants.FLOAT_ACTIVITY_RESUMED = true;
        title = findViewById(R.id.float_title);
        titleSearch = findViewById(R.id.float_title_search); //搜索界面的title
        listNavFrame = findViewById(R.id.float_list_nav_frame);
        rcmmdNavFrame = findViewById(R.id.float_rcmmd_nav_frame);
        hotTags = findViewById(R.id.hot_key_words);
        hotTagsArea = (LinearLayout) findViewById(R.id.hot_tags_area);

        floatBanner = (FloatBanner)findViewById(R.id.float_banner);
        // The panel starts hidden; show() slides it in after the delay set below.
        findViewById(R.id.touch_area).setVisibility(View.GONE);
        View background = findViewById(R.id.float_back);
        // Tapping the backdrop closes the panel through the same slide-out as the close buttons.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findViewById(R.id.touch_area).setOnTouchListener(new OnTouchDoNothing());
        View logo = findViewById(R.id.app_logo);
        View close = findViewById(R.id.close_float_send);
        View close2 = findViewById(R.id.close_float_send2);
        logo.setOnClickListener(new OnLogoClick());
        close.setOnClickListener(new OnCloseClick());
        close2.setOnClickListener(new OnCloseClick());

        rcmmdTab = findViewById(R.id.rcmmd_tab);
        mineTab = findViewById(R.id.mine_tab);
        View searchTab = findViewById(R.id.float_search_bar);
        this.isOnSearch = false;

        rcmmdTab.setOnClickListener(new OnTabClick());
        mineTab.setOnClickListener(new OnTabClick());

        // The search bar and the search ball share OnTabClick; initTitleByVersion decides which of
        // the two is visible.
        searchTab.setOnClickListener(new OnTabClick());
        findViewById(R.id.search_icon_ball).setOnClickListener(new OnTabClick());

        View floatSearchBack = findViewById(R.id.float_search_back);
        floatSearchBack.setOnClickListener(new OnSearchBackClick());

        View doSearchBtn = findViewById(R.id.float_do_search);
        doSearchBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        doSearchBtn.setOnClickListener(new OnDoSearchClick());

        EditText editText = (EditText) findViewById(R.id.search_edit_text);
        editText.setOnKeyListener(new OnEnterDoSearch());
        //获取启动意图传递参数
        Bundle bundle = getIntent().getExtras();
        // With no extras, bundle is null and getString throws, so the catch leaves packName empty;
        // a missing key instead gives null, which initTitleByVersion treats as "qq".
        try {
            String packName = bundle.getString("pack_name");
            Logger.v("float","打开悬浮窗发送界面，发送到 : "+packName);
            this.packName = packName;

        }catch (Exception e){
            Logger.e("float","浮窗启动activity，获取当前应用失败："+e);
            this.packName = "";
        }

        // Needs packName, set just above; setSendType tolerates a null banner but floatBanner is
        // already found here.
        initTitleByVersion();

        HorizontalListView floatListNav = (HorizontalListView) findViewById(R.id.float_list_nav);
        // Both adapters get their own OnListChange, but the two share adapterHandler and
        // adapterRunnable, so a change from either cancels a refresh still pending from the other.
        listAdapter = new FloatListAdapter(this);
        listAdapter.setFloatListChangeInterface(new OnListChange());
        floatListNav.setAdapter(listAdapter);

        HorizontalListView floatThemeNav = (HorizontalListView) findViewById(R.id.float_rcmmd_nav);
        themeAdapter = new FloatThemeAdapter(this);
        themeAdapter.setFloatListChangeInterface(new OnListChange());
        floatThemeNav.setAdapter(themeAdapter);

        // Logged-in users start on their own lists and others on recommendations; the same choice
        // runs again when themes arrive.
        if (FacehubApi.getApi().getUser().isLoginin())
            showMine();
        else
            showRcmmd();

        // Cached hot tags are shown at once; otherwise a server fetch starts, and a hot_tags
        // ResultEvent later reaches showHotTags.
        if (FacehubApi.getApi().getEmoticonApi().getHotTags().size() > 0)
            showHotTags(FacehubApi.getApi().getEmoticonApi().getHotTags());
        else
            FacehubApi.getApi().getEmoticonApi().getHotTagsFromServer();

        // Delays the slide-in by the fast activity animation duration from resources.
        Handler handler = new Handler();
        int time = getResources().getInteger(R.integer.activity_animation_duration_fast);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatActivity.this.show();
            }
        }, time);


        // Registered last, so events posted before this point are not delivered to this activity.
        EventBus.getDefault().register(this);
    }
    /**
     * Saves type under float_send_type in the private "float" preferences, hands it to the banner
     * and stores it in sendType. apply() writes to disk later, but reads from the same preferences
     * see the new value at once.
     */
    private void setSendType(String type){
        /**用户选择保存***/
        SharedPreferences sharedPref = getSharedPreferences("float", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("float_send_type", type);
        editor.apply();
        if (floatBanner!=null)
            floatBanner.setSendType(type);
        sendType = type;
    }
    /**
     * Shows the underline for tab 1 or 2 and slides it in over 250 ms: index 1 enters from one own
     * width to the right, index 2 from one width to the left, and any other index does nothing.
     * Visibility is set before the slide and again at its end. While the slide runs,
     * Constants.isViewAnimating is true, which blocks OnTabClick and back presses.
     */
    private void changeTrace(int index){
        View trace1 = findViewById(R.id.trace1);
        View trace2 = findViewById(R.id.trace2);
        // true makes the set's children share its interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setDuration(250);
        if (index == 1) {
            trace1.setVisibility(View.VISIBLE);
            trace2.setVisibility(View.GONE);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating = true;

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating = false;
                    trace1.setVisibility(View.VISIBLE);
                    trace2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            set.addAnimation(animation);
            set.setAnimationListener(listener);
            trace1.startAnimation(set);

        } else if (index == 2) {
            trace1.setVisibility(View.GONE);
            trace2.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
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
            set.addAnimation(animation);
            set.setAnimationListener(listener);
            trace2.startAnimation(set);

        }
    }
    /**
     * Does nothing when the recommendation tab is already current. Otherwise it shows the theme
     * nav frame, recolours both labels, slides the underline to tab 1, and points the banner at
     * the theme the theme adapter has selected.
     */
    private void showRcmmd(){
        if (currentTab != TabType.RCMMD) {
            setCurrentTab(TabType.RCMMD);
            listNavFrame.setVisibility(View.GONE);
            rcmmdNavFrame.setVisibility(View.VISIBLE);
            TextView rcmmdText = (TextView)findViewById(R.id.tab_text_view1);
            TextView mineText = (TextView)findViewById(R.id.tab_text_view2);
            rcmmdText.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));
            mineText.setTextColor(getResources().getColor(R.color.float_tab1_text));
            changeTrace(1);
            floatBanner.setList(themeAdapter.getCurrentThemeId());
            floatBanner.showWhiteShade(View.GONE);
            floatBanner.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of showRcmmd for the personal lists: shows the list nav frame, slides the underline
     * to tab 2 and points the banner at the list adapter's current list id.
     */
    private void showMine(){
        if (currentTab != TabType.MINE) {
            setCurrentTab(TabType.MINE);
            listNavFrame.setVisibility(View.VISIBLE);
            rcmmdNavFrame.setVisibility(View.GONE);
            TextView rcmmdText = (TextView)findViewById(R.id.tab_text_view1);
            TextView mineText = (TextView)findViewById(R.id.tab_text_view2);
            rcmmdText.setTextColor(getResources().getColor(R.color.float_tab1_text));
            mineText.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));
            changeTrace(2);
            floatBanner.setList(listAdapter.getCurrentListId());
            floatBanner.showWhiteShade(View.GONE);
        }
    }
    /**
     * The only place currentTab is assigned, so both adapters always hold the same tab as the
     * activity.
     */
    private void setCurrentTab(TabType tab){
        currentTab = tab;
        listAdapter.setCurrentTab(tab);
        themeAdapter.setCurrentTab(tab);
    }
    /**
     * Chooses the send type from packName. Four listed packages give "qq" and one gives "wechat",
     * both marked auto; null and any other package give "qq" without auto. With auto, the manual
     * switch and search ball are hidden and the search bar and both close buttons shown. Otherwise
     * the switch is shown and wired, and the stored float_send_type (default "qq") is applied
     * through switchSendType. Example: an empty packName takes the default branch, so the switch
     * is visible.
     */
    private void initTitleByVersion(){
        boolean auto = false;

        // Switching on a null String would throw, hence this check before the switch.
        if (packName == null)
            setSendType("qq");
        else {
            switch (packName) {
                case "com.tencent.mobileqq":
                case "com.tencent.mobileqqi":
                case "com.tencent.qq.kddi":
                case "com.tencent.qqlite":
                    setSendType("qq");
                    auto = true;
                    break;
                case "com.tencent.mm":
                    auto = true;
                    setSendType("wechat");
                    break;
                default:
                    setSendType("qq");
                    break;
            }
        }
        if (auto){
            findViewById(R.id.float_switch).setVisibility(View.GONE);
            findViewById(R.id.search_icon_ball).setVisibility(View.GONE);
            findViewById(R.id.float_search_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.close_float_send).setVisibility(View.VISIBLE);
            findViewById(R.id.close_float_send2).setVisibility(View.VISIBLE);
            findViewById(R.id.float_switch_search).setVisibility(View.GONE);
        }else {
            findViewById(R.id.float_switch).setVisibility(View.VISIBLE);
            findViewById(R.id.search_icon_ball).setVisibility(View.VISIBLE);
            findViewById(R.id.float_search_bar).setVisibility(View.GONE);
            findViewById(R.id.close_float_send).setVisibility(View.GONE);
            findViewById(R.id.close_float_send2).setVisibility(View.GONE);
            findViewById(R.id.float_switch_search).setVisibility(View.VISIBLE);
            findViewById(R.id.float_switch).setOnClickListener(new OnSwitchClick());
            findViewById(R.id.float_switch_search).setOnClickListener(new OnSwitchClick());

            SharedPreferences sharedPref = getSharedPreferences("float", MODE_PRIVATE);
            String type = sharedPref.getString("float_send_type","qq");
            setSendType(type);
            switchSendType(type);

        }
    }

    /**
     * Shows the icon for the chosen target in both the normal and the search title switch, then
     * applies it through setSendType; any value other than "wechat" shows the "qq" icons and sets
     * "qq". The closing write stores the argument exactly as passed under float_send_type.
     */
    private void switchSendType(String type){
        switch (type){
            case "qq":
                findViewById(R.id.qq_switch).setVisibility(View.VISIBLE);
                findViewById(R.id.wechat_switch).setVisibility(View.GONE);
                findViewById(R.id.qq_switch_search).setVisibility(View.VISIBLE);
                findViewById(R.id.wechat_switch_search).setVisibility(View.GONE);
                setSendType("qq");
                break;
            case "wechat":
                findViewById(R.id.qq_switch).setVisibility(View.GONE);
                findViewById(R.id.wechat_switch).setVisibility(View.VISIBLE);
                findViewById(R.id.qq_switch_search).setVisibility(View.GONE);
                findViewById(R.id.wechat_switch_search).setVisibility(View.VISIBLE);
                setSendType("wechat");
                break;
            default:
                findViewById(R.id.qq_switch).setVisibility(View.VISIBLE);
                findViewById(R.id.wechat_switch).setVisibility(View.GONE);
                findViewById(R.id.qq_switch_search).setVisibility(View.VISIBLE);
                findViewById(R.id.wechat_switch_search).setVisibility(View.GONE);
                setSendType("qq");
                break;
        }
        /*****用户选择保存*******/
        SharedPreferences sharedPref = getSharedPreferences("float", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("float_send_type", type);
        editor.apply();
    }

    /**
     * Reads the search box, hides the keyboard and rejects empty text with a toast. Non-empty text
     * goes to searchFromServer with the fixed arguments 0, 40 and true; a search ResultEvent
     * flagged isInFloat later fills the banner.
     */
    private void search(){
        String target = ((EditText) findViewById(R.id.search_edit_text)).getText().toString();
        ViewUtils.hideInputMethod(mainView);
        if (target.length() <= 0)
            Toast.makeText(this, "请输入关键词!", Toast.LENGTH_SHORT).show();
        else {
            FacehubApi.getApi().getEmoticonApi().searchFromServer(target, 0, 40, true);
        }

    }
    /**
     * EventBus delivers this on the main thread, so views are touched directly. A failed result
     * only matters for get_themes, where the loading spinner is hidden; other failures are
     * ignored. Successful results are routed by type.
     */
    public void onEventMainThread(ResultEvent event){
        if (!event.status.type.equals(Status.Type.ok)) {
            switch (event.type) {
                case get_themes:
                    findViewById(R.id.net_loading).setVisibility(View.GONE);
                    break;
            }
        } else if (event.type.equals(ResultEvent.Type.hot_tags)) { //成功获得热门关键词
            showHotTags(event.hot_tags);
        }else if (event.type.equals(ResultEvent.Type.search) && event.isInFloat){
            floatBanner.setEmoticons(event.results);
            floatBanner.showWhiteShade(View.GONE);
            Logger.v("float","搜索 : " + event.results.size());
        }else if (event.type.equals(ResultEvent.Type.get_themes)){
            // Each theme's list detail is requested separately; every success posts a
            // ThemeGetEvent with that list's uid, and failures are only logged.
            ArrayList<ListTheme> list = FacehubApi.getApi().getListThemes();
            themeAdapter.setListThemes(list);
            for (int i = 0;i < list.size();i++)
                FacehubApi.getApi().getListApi().get(list.get(i).id, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object o) {
                        ThemeGetEvent event = new ThemeGetEvent();
                        event.themeId = ((List)o).getUid();
                        EventBus.getDefault().post(event);
                        Logger.d("float","FloatActivity 拉取列表详情成功! size : "+ ((List)o).getEmoticons().size());
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e("float","FloatActivity 拉取列表详情出错 : "+e);
                    }
                });
            // currentTab was already set in onCreate, so these calls change the view only when the
            // login state now selects the other tab.
            if (FacehubApi.getApi().getUser().isLoginin())
                showMine();
            else
                showRcmmd();
            // The spinner stays up for 500 ms after the adapter is filled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.net_loading).setVisibility(View.GONE);
                }
            },500);
        }
    }
    /**
     * A hot tag tapped inside the panel is copied into the search box and searched in the same way
     * as typed text; tags tapped elsewhere (isInFloat false) are ignored.
     */
    public void onEvent(SearchHotTagEvent event){
        if (event.isInFloat){
            EditText editText = (EditText) findViewById(R.id.search_edit_text);
            editText.setText(event.hotTag);
            RecordOperation.recordEvent(this,"浮窗-热门关键词-搜索");
            search();
        }
    }
    /**
     * Fills the hot-tag row from the left with as many tags as fit beside the hint. The limit is
     * the screen width minus the hint's width minus twice the side margin. Example: screen 1080,
     * hint 200 and margin 40 give 800; tags of 300, 350 and 200 give totals 300, 650 and 850, so
     * the first two are added and the loop returns at the third.
     */
    private void showHotTags(ArrayList<String> tags){
        // widthSoFar is only ever increased, so once a pass has added any width, later calls
        // change nothing; an empty tag list leaves it at zero and allows a later fill.
        if (widthSoFar <= 0) {
            hotTagsArea.removeAllViews();
            int screenWidth = ViewUtils.getScreenWidth(this);
            View hint = findViewById(R.id.search_hot_hint);
            // measure(0, 0) passes UNSPECIFIED specs, giving the view's natural width.
            hint.measure(0, 0);
            int maxWidth = screenWidth - hint.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.float_hot_margin_sides) * 2;

            for (int i = 0; i < tags.size(); i++) {
                HotTagItem item = new HotTagItem(this);
                item.setInFloat(true);
                item.setHotTag(tags.get(i));
                item.measure(0, 0);
                widthSoFar += item.getMeasuredWidth();
                if (widthSoFar >= maxWidth)
                    return;
                // Each tag gets exactly its measured width, so the row's total matches widthSoFar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                hotTagsArea.addView(item, params);
            }
        }
    }
    /**
     * 表情预览改变
     */
    public void onEvent(FloatPreviewEvent event){
        // A null emoticon hides the preview. With show set, the loading.png placeholder appears at
        // once and the full-size file is downloaded; on success the GifView switches to the
        // downloaded path, and on failure it shows load_fail.png. With show clear, the preview is
        // hidden and reset to loading.png.
        Emoticon emoticon = event.emoticon;
        if (emoticon == null)
            findViewById(R.id.float_preview).setVisibility(View.GONE);
        else {
            final GifView spImageView = (GifView)findViewById(R.id.float_preview_image);
            if (event.show) {
                spImageView.setGifAssets("loading.png");
                findViewById(R.id.float_preview).setVisibility(View.VISIBLE);
                final Emoticon emoticon1 = emoticon;
                FacehubApi.getApi().getEmoticonApi().download(emoticon1, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object o) {
                        spImageView.setGifPath(emoticon1.getFilePath(Emoticon.Size.FULL));
                    }

                    @Override
                    public void onError(Exception e) {
                        spImageView.setGifAssets("load_fail.png");
                    }
                });
            } else {
                findViewById(R.id.float_preview).setVisibility(View.GONE);
                spImageView.setGifAssets("loading.png");
            }
        }
    }

    /**
     * Swaps the normal and search title bars with a 250 ms horizontal slide. Both are made visible
     * first so each is drawn while moving. With go true, the title leaves to the left while the
     * search title enters from the right; false reverses this. Only a1 has the listener: it holds
     * Constants.isViewAnimating during the slide and hides the outgoing bar at the end.
     */
    private void goSearch(boolean go){
        title.setVisibility(View.VISIBLE);
        titleSearch.setVisibility(View.VISIBLE);
        int duration = 250;
        if (go){
            TranslateAnimation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            TranslateAnimation a2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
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
            a1.setDuration(duration);
            a2.setDuration(duration);
            a1.setAnimationListener(listener);
            title.startAnimation(a1);
            titleSearch.startAnimation(a2);

        }
        else {
            TranslateAnimation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            TranslateAnimation a2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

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

            a1.setDuration(duration);
            a2.setDuration(duration);
            a1.setAnimationListener(listener);
            title.startAnimation(a1);
            titleSearch.startAnimation(a2);

        }
    }
    /**
     * Slides the panel in with SlideAnimation mode 2 unless a slide is already running. When the
     * slide ends, themes are requested and the spinner shown; the get_themes ResultEvent hides it
     * again.
     */
    public void show(){
        if (!isShowingOrHiding)
            SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 2, new Animation.AnimationListener() {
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
    /**
     * Slides the panel out with mode 3, hides it and then leaves through exitThis; does nothing
     * while a slide is running.
     */
    public void hide(){
        if (!isShowingOrHiding)
            SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 3, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isShowingOrHiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isShowingOrHiding = false;
                    findViewById(R.id.touch_area).setVisibility(View.GONE);
                    exitThis();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
    }
    /**
     * Same slide-out as hide(), but starts intent after exitThis; a null intent falls back to
     * plain hide().
     */
    public void hide(final Intent intent){
        if (intent == null)
            hide();
        else if (!isShowingOrHiding)
            SlideAnimation.startSlideAnimation(findViewById(R.id.touch_area), 3, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isShowingOrHiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isShowingOrHiding = false;
                    findViewById(R.id.touch_area).setVisibility(View.GONE);
                    exitThis();
                    startActivity(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
    }
    /**
     * Calls BaseActivity's onBackPressed directly, because this class's override would start
     * another slide-out instead of leaving.
     */
    private void exitThis(){
        super.onBackPressed();
    }

    /**
     * Taps do nothing while Constants.isViewAnimating is true. The mine tab opens only when
     * UtilMethods.isLoginConfirmed returns true. The search bar and ball enter search mode: both
     * nav frames are hidden, the titles slide and the hot tags appear.
     */
    class OnTabClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating){
                switch (v.getId()){
                    case R.id.rcmmd_tab:
                        showRcmmd();
                        break;
                    case R.id.mine_tab:
                        if (UtilMethods.isLoginConfirmed(v.getContext())){
                            showMine();
                        }
                        break;
                    case R.id.float_search_bar:
                    case R.id.search_icon_ball:
                        RecordOperation.recordEvent(v.getContext(),"浮窗-进入搜索模式");
                        isOnSearch = true;
                        listNavFrame.setVisibility(View.GONE);
                        rcmmdNavFrame.setVisibility(View.GONE);
                        goSearch(true);
                        hotTags.setVisibility(View.VISIBLE);
                        listNavFrame.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
    /**
     * Leaves search mode: clears the box, hides the keyboard 50 ms later, slides the normal title
     * back and hides the hot tags. Then the nav frame and the banner's list follow currentTab, so
     * the view comes back to the tab that was open before the search.
     */
    class OnSearchBackClick implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            RecordOperation.recordEvent(v.getContext(),"浮窗-退出搜索");
            isOnSearch = false;
            ((EditText) findViewById(R.id.search_edit_text)).setText("");
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideInputMethod(v);
                }
            },50);
            goSearch(false);
            hotTags.setVisibility(View.GONE);
            listNavFrame.setVisibility(View.VISIBLE);
            floatBanner.showWhiteShade(View.GONE);
            if (currentTab == TabType.RCMMD){
                rcmmdNavFrame.setVisibility(View.VISIBLE);
                listNavFrame.setVisibility(View.GONE);
                floatBanner.setList(themeAdapter.getCurrentThemeId());
            }else if (currentTab == TabType.MINE) {
                rcmmdNavFrame.setVisibility(View.GONE);
                listNavFrame.setVisibility(View.VISIBLE);
                floatBanner.setList(listAdapter.getCurrentListId());
            }
        }
    }
    class OnDoSearchClick implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"浮窗-输入关键词-搜索");
            search();
        }
    }
    /**
     * Toggles between the two targets; any sendType other than "wechat" switches to "wechat".
     */
    class OnSwitchClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (sendType.equals("wechat")) {
                FloatActivity.this.switchSendType("qq");
                RecordOperation.recordEvent(context,"浮窗-切换发送地-qq");
            }else {
                switchSendType("wechat");
                RecordOperation.recordEvent(context,"浮窗-切换发送地-微信");
            }
        }
    }

    class OnCloseClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"浮窗-关闭浮窗");

            hide();


        }
    }
    /**
     * Main2Activity starts only after the slide-out has finished, through hide(Intent).
     */
    class OnLogoClick implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"浮窗-进入主应用界面");
            Intent intent = new Intent(context,Main2Activity.class);
            hide(intent);
        }
    }
    /**
     * Searches only on the Enter key's down event, so the matching up event does not start a
     * second search; returning true consumes it.
     */
    class OnEnterDoSearch implements View.OnKeyListener{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                RecordOperation.recordEvent(v.getContext(),"浮窗-输入关键词-搜索");
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Back starts the slide-out instead of finishing at once, and does nothing while a tab, title
     * or panel slide is running.
     */
    @Override
    public void onBackPressed() {
        if (!Constants.isViewAnimating) {
            if (!isShowingOrHiding)
             hide();
        }
    }
    @Override
    protected void onStart(){
        Constants.FLOAT_ACTIVITY_RESUMED = true;
        super.onStart();
    }
    @Override
    protected void onStop() {
        Constants.FLOAT_ACTIVITY_RESUMED = false;
        super.onStop();
    }
    /**
     * Unregisters from EventBus, pairing the register at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        Constants.FLOAT_ACTIVITY_RESUMED = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Points the banner at listId and redraws it; adapterHandler runs it on the main thread.
     */
    class RefreshTask implements Runnable{
        private String listId;
        public RefreshTask(String listId){
            this.listId = listId;
        }
        @Override
        public void run() {
            floatBanner.setList(listId);
            floatBanner.notifyDataSetChanged();
        }
    }
    /**
     * Coalesces list changes: removing the pending task before posting means only the newest id
     * reaches the banner. For example, two changes reported in the same main-thread pass produce
     * one refresh with the second id.
     */
    class OnListChange implements FloatListChangeInterface{

        @Override
        public void onCurrentListChange(String listId) {
            adapterHandler.removeCallbacks(adapterRunnable);
            adapterRunnable = new RefreshTask(listId);
            adapterHandler.post(adapterRunnable);
        }
    }
}
