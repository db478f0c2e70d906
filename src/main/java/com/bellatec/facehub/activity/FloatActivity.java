/*
 * Shows a floating emoticon panel: a FloatBanner of emoticons for either a recommended theme or
 * the user's own list, with tab switching, keyword search and a row of hot tags. onCreate wires
 * the views and adapters, registers with the default EventBus and requests list themes from
 * FacehubApi. onStart then picks the tab by login state by firing that tab's click handler. Search
 * results, hot tags, previews and list changes come back as EventBus events whose onEvent handlers
 * update the banner, tag row and preview. The static HelpMethods.isViewAnimating flag is set by
 * the underline and title slide animations, and OnTabClick ignores clicks while it is set.
 */
package com.bellatec.facehub.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.ActivityResult;
import com.bellatec.facehub.Event.FinishActivityEvent;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.floatingWindow.FloatListAdapter;
import com.bellatec.facehub.floatingWindow.FloatPreviewEvent;
import com.bellatec.facehub.floatingWindow.FloatThemeAdapter;
import com.bellatec.facehub.floatingWindow.floatBanner.FloatBanner;
import com.bellatec.facehub.floatingWindow.floatBanner.FloatListNavChangeEvent;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.search.HotTagItem;
import com.bellatec.facehub.search.SearchHotTagEvent;
import com.bellatec.facehub.service.FloatWindowService;
import com.bellatec.facehub.settingActivity.OnTouchDoNothing;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Its public onEvent methods are the EventBus subscriber entry points; the activity is registered
 * from the end of onCreate until onDestroy.
 */
public class FloatActivity extends BaseActivity {
    private Context mContext;
    /**
     * title and titleSearch slide over each other when entering or leaving search. mineTab and
     * rcmmdTab are kept as fields so onStart can trigger them with callOnClick.
     */
    private View mainView, title, titleSearch,mineTab,rcmmdTab;
    /**
     * listNavFrame holds the user's list navigation and rcmmdNavFrame the theme navigation;
     * outside search the tab logic shows one and hides the other, and search mode hides both.
     * hotTags is the keyword row shown only in search mode.
     */
    private View listNavFrame,rcmmdNavFrame,hotTags;
    FloatBanner floatBanner;
    /**
     * Stays empty when the launching intent has no extras, because the lookup then throws and the
     * exception is caught.
     */
    String packName = "";
    private boolean isOnSearch = false;
    private LinearLayout hotTagsArea;
    Emoticon emoticon;

    /**
     * Search mode is not a tab, so currentTab keeps its last value while searching, and the search
     * back handler uses it to restore the right navigation.
     */
    enum tabType {RCMMD, MINE};
    /**
     * Starts null, so the first callOnClick from onStart always passes the "!=" check of its tab
     * and runs the full tab setup.
     */
    private tabType currentTab ;
    /**
     * listAdapter tracks the selected user list id and themeAdapter the selected theme id; the tab
     * handlers read these ids to choose what the banner shows.
     */
    FloatListAdapter listAdapter;
    FloatThemeAdapter themeAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Fresco is initialised before the layout is inflated, so any Fresco-backed image views in
        // it can be created.
        Fresco.initialize(this);

        // requestWindowFeature has to run before setContentView, which Android enforces;
        // setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainView = getLayoutInflater().inflate(R.layout.activity_float, null);

        // The window opens fullscreen and the flag is cleared 50 ms later by a runnable posted on
        // the root view, which brings the status bar back shortly after the panel appears.
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, 50);

        setContentView(mainView);

        Bundle bundle = getIntent().getExtras();
        // Any failure reading the extra, such as a null extras bundle, is only logged at error
        // level, and packName keeps its earlier value.
        try{
            packName = bundle.getString("pack_name");
            HelpMethods.fastLog("OnCreate pack name : " + packName);
        }catch (Exception e){
            HelpMethods.fastLog("浮窗启动activity，获取当前应用失败："+e.toString(), HelpMethods.LogType.E);
        }

        floatBanner = (FloatBanner) findViewById(R.id.float_banner);
        // currentListId stays null for a logged-out user, and the banner and list adapter then
        // receive null.
        String currentListId = null;
        try{
            if(FacehubApi.getApi().getUser().isLoginin() ){
                currentListId = ((List)FacehubApi.getApi().getListContainer().get("recent")).getId();
            }
        }catch(Exception e){
            Intent intent =new Intent(this,MainActivity.class);
            startActivity(intent);
            Intent stopFloat = new Intent(this,FloatWindowService.class);
            stopService(stopFloat);
            finish();
            return;
        }
        floatBanner.setList(currentListId);
        floatBanner.setPackName(packName);

        View back = findViewById(R.id.float_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatActivity.this.finish();
            }
        });
        findViewById(R.id.touch_area).setOnTouchListener(new OnTouchDoNothing());

        title = findViewById(R.id.float_title);
        titleSearch = findViewById(R.id.float_title_search);
        listNavFrame = findViewById(R.id.float_list_nav_frame);
        rcmmdNavFrame = findViewById(R.id.float_rcmmd_nav_frame);
        hotTags = findViewById(R.id.hot_key_words);
        hotTagsArea = (LinearLayout) findViewById(R.id.hot_tags_area);
        // showHotTags returns at once while widthSoFar is positive, so zeroing it here lets the
        // first hot-tag result fill the row.
        widthSoFar = 0;




        View logo = findViewById(R.id.app_logo);
        View close = findViewById(R.id.close_float_send);
        View closeSend2 = findViewById(R.id.close_float_send2);
        logo.setOnClickListener(new OnLogoClick());
        // Both close buttons share one handler. It calls the overridden finish below, which also
        // clears the fullscreen flag and the cover cache.
        close.setOnClickListener(new OnCloseClick());
        closeSend2.setOnClickListener(new OnCloseClick());
        rcmmdTab = findViewById(R.id.rcmmd_tab);
        mineTab = findViewById(R.id.mine_tab);
        View searchTab = findViewById(R.id.float_search_bar);//search tab
        isOnSearch = false;
        // One OnTabClick class serves all three views and branches on the clicked view's id.
        rcmmdTab.setOnClickListener(new OnTabClick());
        mineTab.setOnClickListener(new OnTabClick());
        searchTab.setOnClickListener(new OnTabClick());


        View floatSearchBack = findViewById(R.id.float_search_back);
        floatSearchBack.setOnClickListener(new OnSearchBackClick());

        HorizontalListView floatListNav = (HorizontalListView) findViewById(R.id.float_list_nav);
        // Both adapters receive the screen width in pixels. The list adapter also starts with the
        // recent list marked, or null when logged out.
        listAdapter = new FloatListAdapter(this,getScreenWidth());
        listAdapter.setCurrentListId(currentListId);
        floatListNav.setAdapter(listAdapter);


        HorizontalListView floatThemeNav = (HorizontalListView) findViewById(R.id.float_rcmmd_nav);
        themeAdapter = new FloatThemeAdapter(this,getScreenWidth());
        floatThemeNav.setAdapter(themeAdapter);

        View doSearchBtn = findViewById(R.id.float_do_search);
        doSearchBtn.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        doSearchBtn.setOnClickListener(new OnDoSearchClick());

        EditText editText = (EditText) findViewById(R.id.search_edit_text);
        editText.setOnKeyListener(new OnEnterDoSearch());

        // Registration comes after every view and adapter field is assigned, so the onEvent
        // handlers find them non-null.
        EventBus.getDefault().register(this);
        FacehubApi.getApi().getListThemesFromServer();

        FinishActivityEvent finishActivityEvent = new FinishActivityEvent();
        EventBus.getDefault().post(finishActivityEvent);

    }

    /**
     * Leaves search mode by clearing the query, hiding the keyboard after 50 ms, sliding the
     * normal title back and hiding the hot tags and the white shade. It then restores the
     * navigation frame and banner list for currentTab.
     */
    class OnSearchBackClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-退出搜索");
            isOnSearch = false;
            EditText editText = (EditText) findViewById(R.id.search_edit_text);
            editText.setText("");
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpMethods.hideInputMethod(v);
                }
            },50);
            goSearch(false);
            hotTags.setVisibility(View.GONE);

            // This default is overridden by either branch below; it only stands when currentTab is
            // still null.
            listNavFrame.setVisibility(View.VISIBLE);

            floatBanner.showWhiteShade(View.GONE);

            if(currentTab == tabType.RCMMD){
                rcmmdNavFrame.setVisibility(View.VISIBLE);
                listNavFrame.setVisibility(View.GONE);
                // RCMMD restores the theme selected in themeAdapter. MINE restores floatBanner's
                // own current list id, while the tab click itself uses listAdapter's id.
                floatBanner.setList(themeAdapter.getCurrentThemeId());
            }
            else if(currentTab == tabType.MINE){
                rcmmdNavFrame.setVisibility(View.GONE);
                listNavFrame.setVisibility(View.VISIBLE);
                floatBanner.setList(floatBanner.getCurrentListId());
            }



        }
    }

    /**
     * Consumes only the Enter key-down by returning true, so the EditText does not also handle it.
     * Enter key-up and every other key return false and get default handling.
     */
    class OnEnterDoSearch implements View.OnKeyListener{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean back = false;
            if (KeyEvent.KEYCODE_ENTER == keyCode
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                RecordOperation.recordEvent(v.getContext(), "浮窗-输入关键词-搜索");
                back = true;
            }
            return back;
        }
    }

    /**
     * Runs the same search() as pressing Enter, but records the event before searching instead of
     * after.
     */
    class OnDoSearchClick implements View.OnClickListener{
        @Override
        public void onClick(final View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-输入关键词-搜索");
            search();
        }
    }
    class OnCloseClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-关闭浮窗");
            finish();

        }
    }

    /**
     * The activity is finished first, and MainActivity is then started from the same context.
     */
    class OnLogoClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "浮窗-进入主应用界面");
            finish();
            Intent intent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Every click, the search bar included, is dropped while an underline or title slide is
     * running. This stops a new switch from starting mid-animation.
     */
    class OnTabClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if(HelpMethods.isViewAnimating){
                return;
            }

            switch (v.getId()) {
                case R.id.rcmmd_tab:
                    // Tapping the already active tab does nothing; the first call from onStart
                    // always passes because currentTab starts null.
                    if(currentTab!=tabType.RCMMD){
                        RecordOperation.recordEvent(v.getContext(), "浮窗-点击推荐tab");
                        currentTab = tabType.RCMMD;
                        listNavFrame.setVisibility(View.GONE);
                        rcmmdNavFrame.setVisibility(View.VISIBLE);


                        // tab_text_view1 belongs to the recommended tab and tab_text_view2 to the
                        // mine tab; the mine branch below swaps the two colours.
                        TextView tab1 = (TextView) findViewById(R.id.tab_text_view1);
                        TextView tab2 = (TextView) findViewById(R.id.tab_text_view2);
                        tab1.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));
                        tab2.setTextColor(getResources().getColor(R.color.float_tab1_text));

                        changeTrace(1);
                        floatBanner.setList(themeAdapter.getCurrentThemeId());
                        floatBanner.showWhiteShade(View.GONE);
                    }

                    break;
                case R.id.mine_tab:
                    // A logged-out user cannot open the mine tab. A toast asks them to log in,
                    // MainActivity is started with "loginFromFloat" set to true, and this activity
                    // finishes while currentTab stays unchanged.
                    if(!FacehubApi.getApi().getUser().isLoginin() ){
                        Toast.makeText(mContext , "请登录!",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("loginFromFloat",true);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        finish();
                        break;
                    }
                    if(currentTab != tabType.MINE){
                        RecordOperation.recordEvent(v.getContext(), "浮窗-点击个人tab");
                        currentTab = tabType.MINE;

                        listNavFrame.setVisibility(View.VISIBLE);
                        rcmmdNavFrame.setVisibility(View.GONE);
                        TextView tab1 = (TextView) findViewById(R.id.tab_text_view1);
                        TextView tab2 = (TextView) findViewById(R.id.tab_text_view2);
                        tab1.setTextColor(getResources().getColor(R.color.float_tab1_text));
                        tab2.setTextColor(getResources().getColor(R.color.float_tab1_text_selected));

                        changeTrace(2);
                        floatBanner.setList(listAdapter.getCurrentListId());
                        floatBanner.showWhiteShade(View.GONE);
                    }

                    break;


                // Entering search has no "already active" check and does not change currentTab, so
                // tapping the bar again replays the slide and requests hot tags again.
                case R.id.float_search_bar:
                    RecordOperation.recordEvent(v.getContext(), "浮窗-进入搜索模式");
                    isOnSearch = true;

                    listNavFrame.setVisibility(View.GONE);
                    rcmmdNavFrame.setVisibility(View.GONE);



                    goSearch(true);
                    hotTags.setVisibility(View.VISIBLE);
                    listNavFrame.setVisibility(View.GONE);
                    // The white shade covers the banner until a search result arrives in
                    // onEvent(ResultEvent), or until search back hides it.
                    floatBanner.showWhiteShade(View.VISIBLE);
                    // The tag row is filled by onEvent(ResultEvent) when a hot_tags result
                    // arrives.
                    FacehubApi.getApi().getEmoticonApi().get_hot_tag();
                    break;
                default:
                    break;
            }
        }

        /**
         * Moves the underline to the chosen tab. Page 1 shows trace1 sliding in from one own width
         * to the right (fromX 1 to 0), and page 2 shows trace2 sliding in from one width to the
         * left (-1 to 0). Any other value changes nothing.
         */
        private void changeTrace(int page){   //tab下的滑动条
            final View trace1 = findViewById(R.id.trace1);
            final View trace2 = findViewById(R.id.trace2);

            // Passing true makes the set's 250 ms duration and interpolator apply to the single
            // translate it holds.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(250);

            if(page ==1){
                trace1.setVisibility(View.VISIBLE);
                trace2.setVisibility(View.GONE);
                TranslateAnimation aniIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                // The start and end callbacks set and clear HelpMethods.isViewAnimating, and that
                // flag is what blocks OnTabClick. The end callback reapplies the visibility
                // already set before the animation.
                Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        HelpMethods.isViewAnimating =true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HelpMethods.isViewAnimating =false;
                        trace1.setVisibility(View.VISIBLE);
                        trace2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                animationSet.addAnimation(aniIn);
                animationSet.setAnimationListener(animationListener1);
                trace1.startAnimation(animationSet);

            }else if(page==2){
                trace1.setVisibility(View.GONE);
                trace2.setVisibility(View.VISIBLE);

                TranslateAnimation aniIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        HelpMethods.isViewAnimating =true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HelpMethods.isViewAnimating =false;
                        trace1.setVisibility(View.GONE);
                        trace2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                animationSet.addAnimation(aniIn);
                animationSet.setAnimationListener(animationListener1);
                trace2.startAnimation(animationSet);
            }

        }
    }

    /**
     * Runs on every start, including a return from another activity. Once currentTab already
     * matches, the callOnClick below passes the login check but skips the switch, so the banner
     * and adapter are refreshed only by the lines above it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A missing network only shows a toast; setup continues.
        if(FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None){
            Toast.makeText(mContext, "网络连接失败!\n请检查网络!",Toast.LENGTH_SHORT).show();
        }
        if(FacehubApi.getApi().getUser().isLoginin() ){
            String currentListId = ((List)FacehubApi.getApi().getListContainer().get("recent")).getId();
            floatBanner.setList(currentListId);
            listAdapter.setCurrentListId(currentListId);

            // Firing the tab's own click handler reuses its colour, underline and banner setup; it
            // is skipped silently if an animation is still flagged.
            mineTab.callOnClick();
        }else{
            rcmmdTab.callOnClick();
        }
        // Applies the slide-up enter and slide-down exit transition resources.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Hides the keyboard first, then sends a non-empty query to the server. An empty query only
     * shows a toast and sends nothing.
     */
    private void search() {
        EditText editText = (EditText) findViewById(R.id.search_edit_text);
        String keyWord = editText.getText().toString();
        HelpMethods.hideInputMethod(mainView);
        if(keyWord.length() >0){
            FacehubApi.getApi().getEmoticonApi().searchFromServer(keyWord,0,40,true);
        }
        else
            Toast.makeText(this,"请输入关键词!",Toast.LENGTH_SHORT).show();
    }

    /**
     * Results with a status other than ok are ignored. Search results replace the banner only when
     * isInFloat is set, so searches started elsewhere do not change this panel, and the shade
     * lifts once they arrive.
     */
    public void onEvent(ResultEvent resultEvent){
        if(resultEvent.status.type.equals(Status.Type.ok)){
            if(resultEvent.type.equals(ResultEvent.Type.hot_tags)){
                showHotTags(resultEvent.hot_tags);
            } else if(resultEvent.type.equals(ResultEvent.Type.search) && resultEvent.isInFloat){
                floatBanner.setEmoticons(resultEvent.results);
                floatBanner.showWhiteShade(View.GONE);
                HelpMethods.fastLog("搜索 : " + resultEvent.results.size());
            }
        }
    }

    /**
     * Puts the tapped hot tag into the search box and runs the same search() as typing it would.
     */
    public void onEvent(SearchHotTagEvent event){
        EditText editText = (EditText) findViewById(R.id.search_edit_text);
        editText.setText(event.hotTag);
        RecordOperation.recordEvent(this,"浮窗-热门关键词-搜索");
        search();
    }

    /**
     * Running total, in pixels, of measured tag widths; once positive it makes showHotTags a
     * no-op, so the row is filled at most once per activity.
     */
    int widthSoFar = 0;
    /**
     * Adds tags in order until their summed widths reach the space left beside the hint. For
     * example, with a 1080 screen, a 200 hint and a 30 side margin, maxWidth is 1080 − 200 − 60 =
     * 820; tags of 300, 300 and 250 give totals of 300, 600 and 850, so only the first two are
     * added. An empty list leaves widthSoFar at 0, so a later result can still fill the row.
     */
    private void showHotTags(ArrayList<String> tags) {
        if(widthSoFar>0){
            return;
        }

        int screenWidth= getScreenWidth();

        View hint = findViewById(R.id.search_hot_hint);
        // measure(0, 0) passes UNSPECIFIED specs, which yields the view's natural size before any
        // layout pass.
        hint.measure(0, 0);
        int hintWidth = hint.getMeasuredWidth();

        int maxWidth = screenWidth - hintWidth - getResources().getDimensionPixelSize(R.dimen.float_hot_margin_sides) *2;



        for (int i = 0; i < tags.size(); i++)
        {
            HotTagItem item = new HotTagItem(this);
            item.setInFloat(true);
            item.setHotTag(tags.get(i));
            item.measure(0, 0);
            // The width is added before the check, so the tag that overflows still counts in the
            // total even though it is not shown.
            widthSoFar += item.getMeasuredWidth();
            if(widthSoFar >= maxWidth){
                return;
            }
            // Each item gets exactly its measured width, so the row's used width matches the total
            // checked above.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(item.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            hotTagsArea.addView(item,linearParams);
        }


    }

    /**
     * A null emoticon or show set to false hides the preview. show set to true displays the FULL
     * size in a square (height ratio 1) and starts a download when no local full file exists.
     */
    public void onEvent(FloatPreviewEvent event){
        final Emoticon e = event.emoticon;
        if(e==null){
            findViewById(R.id.float_preview).setVisibility(View.GONE);
        }else{
            final DynamicHeightDraweeView draweeView = (DynamicHeightDraweeView) findViewById(R.id.float_preview_image);
            if(event.show){
                findViewById(R.id.float_preview).setVisibility(View.VISIBLE);
                draweeView.setHeightRatio(1d);
                draweeView.setEmoticon(e, Emoticon.Size.FULL);
                // The downloading flag keeps repeated previews of the same emoticon from starting
                // a second download while one is in progress.
                if(e.getFilePath(Emoticon.Size.FULL)==null && !e.isDownloading()){
                    HelpMethods.fastLog("下载表情："+e.getId() );
                    e.setDownloading(true);
                    FacehubApi.getApi().getEmoticonApi().download(e, Emoticon.Size.FULL, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            // On success the flag is cleared and the view is rebound, so it can
                            // now pick up the downloaded FULL file.
                            e.setDownloading(false);
                            draweeView.setEmoticon(e, Emoticon.Size.FULL);

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }else{
                findViewById(R.id.float_preview).setVisibility(View.GONE);
            }
        }


    }
    /**
     * Returns the display's width in pixels from Display.getSize, which reports the usable area of
     * the default display.
     */
    private int getScreenWidth(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width;
    }
    /**
     * Both titles are made visible first so both are seen during the 250 ms slide. go=true moves
     * the title out to the left (0 to -1) and the search title in from the right (1 to 0), then
     * hides the title. go=false reverses this and hides the search title at the end.
     */
    private void goSearch(final boolean go) {
        title.setVisibility(View.VISIBLE);
        titleSearch.setVisibility(View.VISIBLE);

        int duration = 250;
        if (go) {
            TranslateAnimation aniOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            TranslateAnimation aniIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    HelpMethods.isViewAnimating =true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HelpMethods.isViewAnimating =false;
                    title.setVisibility(View.GONE);
                    titleSearch.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            aniOut.setDuration(duration);
            aniIn.setDuration(duration);
            // Only the outgoing animation carries the listener; both share the same duration, so
            // the flag and end visibility track the pair.
            aniOut.setAnimationListener(animationListener1);
            title.startAnimation(aniOut);
            titleSearch.startAnimation(aniIn);
        } else {
            TranslateAnimation aniOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            TranslateAnimation aniIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    HelpMethods.isViewAnimating =true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HelpMethods.isViewAnimating =false;
                    title.setVisibility(View.VISIBLE);
                    titleSearch.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            aniOut.setDuration(duration);
            aniIn.setDuration(duration);
            aniOut.setAnimationListener(animationListener1);
            title.startAnimation(aniOut);
            titleSearch.startAnimation(aniIn);
        }


    }


    /**
     * The banner switches to the list id carried by the event.
     */
    public void onEvent(FloatListNavChangeEvent e){
        floatBanner.setList(e.listId);
    }


    /**
     * Every activity result is rebroadcast on the default bus as an ActivityResult, so other
     * subscribers can react to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new ActivityResult(requestCode,resultCode,data));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HelpMethods.dumpIntent(intent);
        try{
            Bundle bundle = intent.getExtras();
            packName = bundle.getString("pack_name");
            HelpMethods.fastLog("OnNewIntent pack name : " + packName);
            floatBanner.setPackName(packName);
        }catch (Exception e){
            HelpMethods.fastLog("浮窗启动activity---onNewIntent()，获取当前应用失败："+e.toString(), HelpMethods.LogType.E);
        }
        EventBus.getDefault().post(intent);
    }

    /**
     * The fullscreen flag is cleared before finishing. The null check is needed because the
     * early-return path in onCreate calls finish before listAdapter exists.
     */
    @Override
    public void finish() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.finish();
        if(listAdapter!=null)
            listAdapter.clearCoverCache();
    }

    // 统计分析
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the JPushInterface.onResume call in onResume.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    // 统计分析
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The guard covers the early-return path in onCreate, which finishes before registering
        // with EventBus.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if(listAdapter!=null)
            listAdapter.clearCoverCache();
        super.onDestroy();
    }
}
