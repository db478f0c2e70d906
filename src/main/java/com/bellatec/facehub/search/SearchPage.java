/*
 * Lets the user search emoticons by keyword, page through the results, fall back to random
 * emoticons when a search finds nothing, and reuse past keywords and server hot tags. Typing
 * updates keyword, and search() resets the paging state and asks the server for page 0. Each reply
 * arrives as a ResultEvent in onEvent and is appended to resultEmoticons, the one list that both
 * the grid adapter and the preview adapter read. Reaching the grid's end, or a SearchMoreEvent
 * from the preview, calls loadMore for the next pageNum, with mHasRequestedMore allowing one
 * request at a time. showSearchPage and closeSearchPage slide the panels in and out, and touches
 * are swallowed while they run.
 */
package com.bellatec.facehub.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.preview.Preview;
import com.bellatec.facehub.settingActivity.OnTouchDoNothing;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.view.GifFlag;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Full-screen search overlay: keyword box, history list, hot tags and a paged result grid. It
 * listens on the default EventBus from construction on, and keeps the preview in step with the
 * result list. It stops listening when detached from the window and listens again when
 * attached.
 */
public class SearchPage extends FrameLayout {

    /**
     * Always mirrors the edit box, because afterTextChanged copies the text here; search() and
     * loadMore send this value.
     */
    private String keyword;//搜到的文字
    /**
     * Page to request next: search() resets it to 0, and it goes up by one only after a
     * successful, non-empty page has been appended.
     */
    private int pageNum = 0;
    private ArrayList<String> historyKeyWords=new ArrayList<>();//没用？？？
    /**
     * Grows page by page and is handed by reference to the preview adapter and to PreviewShow
     * events, so clearing or appending here changes what the preview shows.
     */
    private ArrayList<Emoticon> resultEmoticons=new ArrayList<>();//搜索的结果
    /**
     * An emoticon in this list is drawn with the load_fail image; it is removed again when a later
     * download of it succeeds.
     */
    private ArrayList<Emoticon> downloadFailEmoticons = new ArrayList<>();//下载失败的表情
    /**
     * Counts successful image downloads since the last search(); it is reset to 0 there.
     */
    private int downloadNum = 0;
    /**
     * True while the grid holds random emoticons shown for an empty search, which stops scroll
     * paging.
     */
    private boolean isRandom = false;
    private FrameLayout mainView;
    private Context context;
    private View titleField;
    private View bottomArea;
    private Preview preview;
    private EditText keyWordText;//关键词EditText
    private View searchIcon;
    private View clearKeywords;
    private View hotKeywords;//显示标签的scrollView
    private View history;//显示历史记录的scrollView
    private View result;//显示结果的scrollView
    private LinearLayout hotTagsArea;//显示热门标签区域
    private View notFound;//显示没搜到结果区域
    private ListView historyList;//显示历史记录的listView
    private GridView resultGrid;//显示结果的gridView
    private HistoryAdapter historyAdapter;//历史记录的adapter
    private ResultAdapter resultAdapter;//结果的adapter

    /**
     * True from the moment loadMore sends a page request until that page's reply, success or
     * failure, is handled, so scrolling cannot send the same page twice.
     */
    private boolean mHasRequestedMore = false;//是否加载更多
    /**
     * These two flags are true while the title or bottom slide animation is running; show, close
     * and touch dispatch all check them.
     */
    private boolean upAnimating = false;
    private boolean bottomAnimating = false;
    /**
     * Length in milliseconds of every slide and search-icon animation.
     */
    private final int DURATION = 400;
    /**
     * Set once an empty later page arrives or the random fallback list has been added; after that,
     * further search replies and loadMore calls are ignored until search() clears it.
     */
    private boolean isAllLoaded=false;

    /**
     * Builds the whole view tree in code, wires every listener, and starts listening on the
     * EventBus straight away, so events can reach the page before it is attached.
     */
    public SearchPage(Context context, AttributeSet attrs) {
        //Constructor used when instantiated from XML.

        super(context,attrs);

        // Inflated with a null root and then added to this FrameLayout, so the layout file's root
        // becomes the page's only child.
        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.search_page, null);

        addView(mainView);

        this.context=context;
        titleField=mainView.findViewById(R.id.search_title_field);
        bottomArea =mainView.findViewById(R.id.search_bottom_area);
        // Title and bottom panels start hidden; showSearchPage reveals them once their slide
        // animations end.
        titleField.setVisibility(View.GONE);
        bottomArea.setVisibility(View.GONE);


        /*----------预览-----------*/
        preview=(Preview)mainView.findViewById(R.id.search_preview);
        preview.setOperator("search");


        /*---------关键词编辑框-------*/
        keyWordText=(EditText)mainView.findViewById(R.id.key_word_text);

        keyWordText.setOnKeyListener(new OnEnterDoSearch());
        keyWordText.addTextChangedListener(new KeyTextWatcher());
        keyWordText.setOnFocusChangeListener(new KeyTextListener());
        // Touching the box cannot focus it until a show animation has finished, and
        // closeSearchPage makes it unfocusable again.
        keyWordText.setFocusableInTouchMode(false);


        View cancel=mainView.findViewById(R.id.cancel_search);
        searchIcon=mainView.findViewById(R.id.search_icon_pale);
        clearKeywords=mainView.findViewById(R.id.clear_keywords);

        cancel.setOnClickListener(new OnClick());
        searchIcon.setOnClickListener(new OnClick());
        clearKeywords.setOnClickListener(new OnClick());

        // The clear button appears only when the box holds text; KeyTextWatcher toggles it.
        clearKeywords.setVisibility(View.GONE);


        hotKeywords =mainView.findViewById(R.id.hot_key_words);
        history = mainView.findViewById(R.id.history_key_words);
        result=mainView.findViewById(R.id.result);

        hotKeywords.setOnTouchListener(new OnTouchDoNothing());
        history.setOnTouchListener(new OnTouchDoNothing());
        result.setOnTouchListener(new OnTouchDoNothing());

        View historyBack=mainView.findViewById(R.id.history_back);
        // A touch on the area behind the history list closes the history and drops focus from the
        // keyword box.
        historyBack.setOnTouchListener(new OnTouchListener() {



            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    // The cases fall through, so a down, up, cancel or scroll event all run the
                    // same hiding code.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        //点击这个区域隐藏
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_SCROLL:
                        HelpMethods.fastLog("historyBack click ");
                        HelpMethods.hideInputMethod(v);
                        hideHistory();
                        keyWordText.clearFocus();
                        break;
                }

                // Returning false lets the touch keep travelling to views that would otherwise get
                // it.
                return false;
            }
        });

        hotTagsArea=(LinearLayout)mainView.findViewById(R.id.hot_tags_area);
        notFound=mainView.findViewById(R.id.search_404);

        historyList=(ListView)mainView.findViewById(R.id.history_list);
        resultGrid=(GridView)mainView.findViewById(R.id.search_result_grid);

        // Both adapters read their data on each call (history from the emoticon API, results from
        // resultEmoticons), so callers only need notifyDataSetChanged after a change.
        historyAdapter=new HistoryAdapter();
        resultAdapter=new ResultAdapter();

        historyList.setAdapter(historyAdapter);
        resultGrid.setAdapter(resultAdapter);

        // Any touch or scroll on either list closes the preview and the keyboard.
        historyList.setOnTouchListener(new TouchHidePreview());
        resultGrid.setOnTouchListener(new TouchHidePreview());

        resultGrid.setOnScrollListener(new ScrollLoadMore());
        historyList.setOnItemClickListener(new OnHistoryItemClick());

        setOnTouchListener(new OnTouchDoNothing());

        // Registered here rather than only on attach, so onAttachedToWindow must check first to
        // avoid registering this view twice.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only re-registers after a detach; on the first attach the constructor's registration
        // still holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * One shared handler for the cancel, search icon and clear buttons, chosen by view id.
     */
    class OnClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancel_search:
                    cancel();
                    break;
                case R.id.search_icon_pale:
                    search();
                    RecordOperation.recordEvent(context,"搜索-键入-搜索");
                    break;
                case R.id.clear_keywords:
                    clearKeywords();
                    RecordOperation.recordEvent(context,"搜索-键入-清除");

                    break;
            }
        }
    }


    /**
     * Requests the next page when the grid is scrolled to its last cell.
     */
    class ScrollLoadMore implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(final AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {

            // The adapter always adds three padding cells, so a total of 3 or fewer means there
            // are no real results yet.
            if(mHasRequestedMore || totalItemCount <= 3) return;

            int lastInScreen = firstVisibleItem + visibleItemCount;

            // Example: with 20 results the grid has 23 cells; first visible 15 plus 8 visible
            // gives 23, which is not below 23, so a load starts.
            if((lastInScreen >= totalItemCount)){

                //to Load!
                if(isRandom)return;
                loadMore();

            }



        }
    }

    /**
     * When the box gains focus while empty, it shows the history list instead of whatever was on
     * screen.
     */
    class KeyTextListener implements OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(hasFocus){
                if(keyWordText.getText().length()<=0){
                    showHistory();
                    RecordOperation.recordEvent(context,"搜索-键入");

                }
            }

        }
    }


    class KeyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs on every edit, including setText calls made by code, which keeps keyword
            // current before search() reads it.
            keyword=s.toString();

            // Emptying the box, whether by typing or by clearKeywords, also switches the page back
            // to the history list.
            if(s.length()<=0){
                clearKeywords.setVisibility(GONE);
                showHistory();
            }
            else {
                clearKeywords.setVisibility(VISIBLE);
            }
        }
    }

    class OnEnterDoSearch implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the key-down of Enter starts a search and is consumed; the matching key-up is
            // passed on.
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                RecordOperation.recordEvent(context,"搜索-键入-搜索");
                return true;
            }

            return false;
        }
    }

    /**
     * Starts a fresh search for the current keyword; an empty keyword only shows a toast.
     */
    private void search(){
        HelpMethods.hideInputMethod(mainView);

        if(keyword == null || keyword.length()<=0){
            Toast.makeText(context,"请输入关键词!",Toast.LENGTH_SHORT).show();
            return;
        }

        hideHistory();

        // All paging state is reset before page 0 is requested, so flags from the last search
        // cannot block or cut short this one.
        pageNum=0;

        isAllLoaded = false;

        mHasRequestedMore = false;

        downloadFailEmoticons.clear();
        downloadNum = 0;

        // Page 0 is requested here; the page it returns is appended in onEvent(ResultEvent).
        FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);

        // Clears the old results and shows the empty grid, ready for the new page.
        showResult();

        // The history adapter reads the API's list directly, so adding and then notifying is
        // enough to show the new entry.
        addHistory(keyword);
        historyAdapter.notifyDataSetChanged();
    }

    private void cancel(){

        handleBack();

    }

    /**
     * Asks for page pageNum; it does nothing once all pages are loaded or while a page request is
     * still pending.
     */
    private void loadMore(){
        if(isAllLoaded)return;

        //当前页的结果已经传回,才可以搜第下一页
        if(mHasRequestedMore)return;
        mHasRequestedMore = true;

        HelpMethods.fastLog("Search more. Page : " + pageNum);

        // pageNum here is already one past the last page received, because onEvent increments it
        // after appending.
        FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);
    }

    private void clearKeywords(){
        keyWordText.setText("");
    }

    /**
     * Shows the history list in place of the results, closing any open preview first.
     */
    private void showHistory(){

        hidePreview();

        history.setVisibility(VISIBLE);
        result.setVisibility(GONE);

        // The adapter count includes the clear-history row, so a count of 1 means there are no
        // saved keywords and the placeholder text is shown.
        if(historyAdapter.getCount()<=1){
            mainView.findViewById(R.id.no_history_text).setVisibility(VISIBLE);
            historyList.setVisibility(GONE);
        }
        else {
            historyList.setSelection(0);
            mainView.findViewById(R.id.no_history_text).setVisibility(GONE);
            historyList.setVisibility(VISIBLE);
        }
    }

    private void hideHistory(){

        history.setVisibility(GONE);
    }

    /**
     * Empties the result grid and the preview's list and brings the result view forward.
     */
    private void showResult(){

        isRandom = false;

        notFound.setVisibility(GONE);

        // Both adapters share this list, so both are notified after it is cleared.
        resultEmoticons.clear();
        preview.getAdapter().notifyDataSetChanged();
        resultAdapter.notifyDataSetChanged();

        hidePreview();
        HelpMethods.hideInputMethod(mainView);

        // Scrolls back to the top so a new search does not open partway down the grid.
        resultGrid.setSelection(0);

        result.setVisibility(VISIBLE);

        hideHistory();
    }

    /**
     * Lists saved keywords with one extra last row that clears all history.
     */
    class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Saved keyword count plus one for the clear-history row.
            return FacehubApi.getApi().getEmoticonApi().getSearchHistory().size()+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {



            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.history_list_item,parent,false);
            }

            TextView historyKeyword=(TextView)convertView.findViewById(R.id.history_keyword);
            View clear=convertView.findViewById(R.id.clear_history_keyword);

            historyKeyword.setTextColor(getResources().getColor(R.color.search_pale_text));
            historyKeyword.setGravity(Gravity.START);
            historyKeyword.setGravity(Gravity.CENTER_VERTICAL);

            Object tag;

            // The last row gets a Boolean tag and a visible clear icon, while keyword rows get
            // their String as tag; OnHistoryItemClick chooses its action by the tag's type.
            if(position==getCount()-1){
                clear.setVisibility(VISIBLE);
                tag=new Boolean(true);
            }
            else {

                clear.setVisibility(GONE);
                String word=FacehubApi.getApi().getEmoticonApi().getSearchHistory().get(position);
                tag=word;
                historyKeyword.setText(word);
            }

            convertView.setTag(tag);

            return convertView;
        }
    }

    /**
     * Grid of result emoticons followed by three invisible filler cells.
     */
    class ResultAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The three extra cells are invisible padding placed after the real results;
            // ScrollLoadMore relies on this count.
            return resultEmoticons.size()+3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView==null){

                convertView=LayoutInflater.from(context).inflate(R.layout.rcmmd_detail_grid_item,parent,false);

            }

            final GifFlag gifFlag=(GifFlag)convertView.findViewById(R.id.detail_gif_flag);
            gifFlag.hide();

            DynamicHeightDraweeView imageView=(DynamicHeightDraweeView)convertView.findViewById(R.id.detail_emoticon);
            imageView.setHeightRatio(1);

            // The last three positions are the filler cells; they are hidden but still take up
            // space.
            if(position >= getCount()-3){
                //添加一个透明的空layout
                convertView.setVisibility(INVISIBLE);
            }
            else{
                convertView.setVisibility(VISIBLE);

                final Emoticon emoticon=resultEmoticons.get(position);
                imageView.setEmoticon(emoticon);

                // Checked after setEmoticon, so a failed download shows the failure image instead.
                if(downloadFailEmoticons.contains(emoticon)) {
                    imageView.setResourceImage(R.drawable.load_fail);
                }

                // The GIF badge is only shown when the network is not Wi-Fi; on Wi-Fi it stays
                // hidden from the earlier hide().
                if(FacehubApi.NetworkType_2 != FacehubApi.NetworkType.Wifi) {

                    if (emoticon != null && emoticon.getFormat().equals(Emoticon.Format.GIF)) {
                            gifFlag.show();
                    } else {
                        gifFlag.hide();
                    }
                }

                // ResultClick reads the emoticon back from this tag.
                convertView.setTag(emoticon);
                convertView.setOnClickListener(new ResultClick());

            }

            return convertView;
        }
    }

    /**
     * Opens the preview on the tapped emoticon.
     */
    class ResultClick implements OnClickListener{

        @Override
        public void onClick(View v) {

            if(v.getTag() instanceof Emoticon){

                RecordOperation.recordEvent(context,"搜索-预览");

                HelpMethods.hideInputMethod(v);

                PreviewShow event=new PreviewShow();
                event.operator="search";
                event.emoticon=(Emoticon)v.getTag();
                event.show=true;
                event.scene= RecordOperation.MainActivityScene.SEARCH;
                // Passes the whole result list so the preview can move through every result, not
                // just the tapped one.
                event.emoticons=resultEmoticons;
                EventBus.getDefault().post(event);
            }

        }
    }

    /**
     * A keyword row reruns that search, and the last row clears all history.
     */
    class OnHistoryItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(view.getTag() instanceof String){

                String keyword=(String)view.getTag();
                // setText runs KeyTextWatcher, which updates keyword before search() reads it; the
                // cursor is then moved to the end.
                keyWordText.setText(keyword);
                keyWordText.setSelection(keyword.length());

                search();

                RecordOperation.recordEvent(context,"搜索-选中历史记录");
            }
            else if(view.getTag() instanceof Boolean){
                //清空历史
                FacehubApi.getApi().getEmoticonApi().clearSearchHistory();
                RecordOperation.recordEvent(context,"搜索-清除历史记录");

                // The count drops to 1, so showHistory switches to the no-history text.
                historyAdapter.notifyDataSetChanged();
                showHistory();
            }
        }
    }

    /**
     * Saves the keyword through the emoticon API, which is where HistoryAdapter reads from.
     */
    private void addHistory(String keyword){

        FacehubApi.getApi().getEmoticonApi().addSearchHistory(keyword);

    }

    /**
     * Shared by the history list and result grid.
     */
    class TouchHidePreview implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_SCROLL:
                    HelpMethods.hideInputMethod(mainView);
                    hidePreview();
                    break;
            }

            // Returns false so the list still scrolls and handles item clicks.
            return false;
        }
    }

    /**
     * Closes the preview by posting a PreviewShow event with show=false tagged "search", rather
     * than calling the preview directly.
     */
    private void hidePreview(){

        PreviewShow s=new PreviewShow();
        s.operator="search";
        s.show=false;

        EventBus.getDefault().post(s);
    }

    /**
     * Back-key handling, one step at a time: first the preview, then the results, then the page
     * itself. It returns false only when the page is already hidden.
     */
    public boolean handleBack(){

        boolean back=true;

        HelpMethods.hideInputMethod(this);

        // Example: with the preview open over results, the first back closes the preview, the
        // second leaves the results, and the third closes the page.
        if(preview.getVisibility()==VISIBLE){
            hidePreview();
        }
        else if(result.getVisibility()==VISIBLE){
            //清空输入框
            clearKeywords();
            // Clearing the box runs KeyTextWatcher, which shows history and hides results; this
            // call then hides the history too, leaving the hot-tag view.
            hideHistory();

        }
        else if(getVisibility()==VISIBLE){
            //关闭search页面
            closeSearchPage();
        }
        else {
            // Nothing was open, so the caller should handle back itself.
            back= false;
        }

        return back;

    }

    /**
     * Slides the panels in and asks for fresh hot tags; calls made while an animation is running
     * are ignored.
     */
    public void showSearchPage(){

        if(!upAnimating && !bottomAnimating) {

            RecordOperation.recordEvent(context, "搜索");

            // Hot tags come back as a ResultEvent of type hot_tags and are laid out by
            // showHotTags; old tag rows are removed now so they cannot stay on screen.
            FacehubApi.getApi().getEmoticonApi().get_hot_tag();
            hotTagsArea.removeAllViews();

            MySlideFadeInAnimation.startSlideAnimation(titleField, DURATION, 2, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    upAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    upAnimating = false;

                    titleField.setVisibility(VISIBLE);
                    // Both end callbacks make the box focusable, so it can be tapped after
                    // whichever animation ends first.
                    keyWordText.setFocusableInTouchMode(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, false);

           MySlideFadeInAnimation.startSlideAnimation(bottomArea, DURATION, 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bottomAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    bottomAnimating = false;
                    bottomArea.setVisibility(VISIBLE);
                    keyWordText.setFocusableInTouchMode(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, false);

            AnimationSet animationSet = new AnimationSet(true);
            // The icon starts one parent width to the right and two of its own heights above, then
            // slides into place.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(DURATION);
            searchIcon.startAnimation(animationSet);

            }
    }

    /**
     * Slides the panels out and hides the whole page once both animations have ended; calls made
     * during an animation are ignored.
     */
    public void closeSearchPage(){

        if(!upAnimating && !bottomAnimating) {

            // Posted straight away, before either animation ends.
            HideSearchIconEvent event=new HideSearchIconEvent();
            EventBus.getDefault().post(event);

           MySlideFadeInAnimation.startSlideAnimation(titleField, DURATION, 3, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    upAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    upAnimating = false;

                    titleField.setVisibility(GONE);
                    preview.setVisibility(GONE);
                    keyWordText.setFocusableInTouchMode(false);

                    // Whichever animation ends second hides the page. Example: if the title ends
                    // first, bottomAnimating is still true, so the bottom's end callback is the
                    // one that hides the page.
                    if (!bottomAnimating) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, false);

            MySlideFadeInAnimation.startSlideAnimation(bottomArea, DURATION, 1, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bottomAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    bottomAnimating = false;
                    bottomArea.setVisibility(GONE);
                    keyWordText.setFocusableInTouchMode(false);

                    if (!upAnimating) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, false);

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(DURATION);
            searchIcon.startAnimation(animationSet);

            // Clearing the box goes through KeyTextWatcher's history path, so history is hidden
            // again here; all of this runs at once, not after the animations.
            clearKeywords();
            hideHistory();
            resultEmoticons.clear();

            }
    }


    /**
     * Returning true consumes every touch during an animation, so nothing underneath reacts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        //动画进行中时拦截所有触摸事件
        if(upAnimating || bottomAnimating)return true;
        else return super.dispatchTouchEvent(event);
    }

    /**
     * Handles search replies, both normal pages and the empty-first-page fallback, and hot-tag
     * replies.
     */
    public void onEvent(ResultEvent event){

        if(event.type.equals(ResultEvent.Type.search)){
            //搜索返回

            if(isAllLoaded)return ;
            // Replies are dropped once all pages are loaded, and replies flagged isInFloat are not
            // for this page.
            if(event.isInFloat) return;

            notFound.setVisibility(GONE);

            // On failure the pending flag is cleared so scrolling or a SearchMoreEvent can ask for
            // the same page again.
            if(event.status.type!= Status.Type.ok){
                mHasRequestedMore = false;
                Toast.makeText(context,"搜索失败啦QAQ\n重新试试?",Toast.LENGTH_SHORT).show();
            }
            else {

                Emoticon.Size size = HelpMethods.getAutoSizeByNetType();

                // An empty or null first page shows the not-found view and fills the grid with 30
                // random emoticons instead.
                if(pageNum==0 && (event.results==null || event.results.size()==0)){

                    notFound.setVisibility(VISIBLE);

                    isRandom = true;

                    // pageNum stays 0 and isRandom blocks scroll paging, so only this one random
                    // batch is shown.
                    FacehubApi.getApi().getListApi().getRandomWithCount(30, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            List list = (List) response;

                            for(int i = 0; i < list.getCount(); i++){
                                // Reaching the last random item marks everything loaded and stops
                                // the preview's loading state.
                                if(i == list.getCount() - 1){
                                    isAllLoaded = true;
                                    preview.setSearchingMore(false);
                                }

                                resultEmoticons.add(list.getEmotcionAt(i));
                                resultAdapter.notifyDataSetChanged();
                                preview.getAdapter().setEmoticons(resultEmoticons);
                                preview.getAdapter().notifyDataSetChanged();

                                final Emoticon emoticon = list.getEmotcionAt(i);

                                // Each image is downloaded at the size chosen for the network
                                // type; a success redraws both lists, and a failure marks the
                                // emoticon so the grid draws the failure image.
                                FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object response) {
                                        if(downloadFailEmoticons.contains(emoticon))downloadFailEmoticons.remove(emoticon);

                                        resultAdapter.notifyDataSetChanged();
                                        preview.getAdapter().notifyDataSetChanged();
                                        downloadNum++;
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        downloadFailEmoticons.add(emoticon);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
                else {
                    // The page is appended to the end, after what earlier pages added.
                    for(int i=0;i<event.results.size();i++){
                        resultEmoticons.add(event.results.get(i));
                        resultAdapter.notifyDataSetChanged();
                    }

                    isRandom = false;
                    mHasRequestedMore = false;

                    // An empty page after the first means there are no more results; it returns
                    // before pageNum is incremented, so nothing further is requested.
                    if(event.results.size() == 0 && pageNum != 0) {
                        HelpMethods.fastLog("isAllLoaded ? " + isAllLoaded);
                        Toast.makeText(context, "没有更多啦╮(╯_╰)╭", Toast.LENGTH_SHORT).show();
                        isAllLoaded = true;
                        return;
                    }

                    preview.getAdapter().setEmoticons(resultEmoticons);

                    preview.getAdapter().notifyDataSetChanged();

                    // The preview's loading state is cleared half a second later instead of at
                    // once.
                    preview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preview.setSearchingMore(false);
                        }
                    }, 500);

                    // Counts this page as received, so loadMore asks for the next one.
                    pageNum++;

                    for (int i = 0; i < event.results.size(); i++) {
                        final Emoticon emoticon = event.results.get(i);

                        // A null emoticon ends the download loop, so later items in this page are
                        // not downloaded.
                        if(emoticon == null) return ;

                        FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object response) {

                                if (downloadFailEmoticons.contains(emoticon))
                                    downloadFailEmoticons.remove(emoticon);

                                resultAdapter.notifyDataSetChanged();
                                preview.getAdapter().notifyDataSetChanged();
                                downloadNum++;
                            }

                            @Override
                            public void onError(Exception e) {
                                downloadFailEmoticons.add(emoticon);
                            }

                        });
                    }


                }

            }
        }
        else if(event.type== ResultEvent.Type.hot_tags && event.status.type.equals(Status.Type.ok)){
            //热门标签返回

            ArrayList<String> hotTags=event.hot_tags;
            // Builds the tag rows from the list the reply carried.
            showHotTags(hotTags);

        }
    }

    /**
     * A hot tag tap fills the box and searches; setText updates keyword first, through
     * KeyTextWatcher.
     */
    public void onEvent(SearchHotTagEvent event){

        if(event.isInFloat) return;

        RecordOperation.recordEvent(context,"搜索-热门标签");

        String keyword=event.hotTag;
        keyWordText.setText(keyword);
        search();
    }

    /**
     * Sent when the preview wants more results: its loading state is set, then the next page is
     * requested.
     */
    public void onEvent(SearchMoreEvent event){

        preview.setSearchingMore(true);

        loadMore();

    }

    /**
     * Views for the current hot tags, rebuilt on each showHotTags call.
     */
    ArrayList<HotTagItem> items=new ArrayList<>();

    /**
     * Wraps tags into rows that fit the area's width, moving a tag to a new row once it would pass
     * the edge.
     */
    private void showHotTags(ArrayList<String> hotTags){

        items.clear();

        for(int i=0;i<hotTags.size();i++){
            String tag=hotTags.get(i);
            HotTagItem item=new HotTagItem(context);
            item.setHotTag(tag);
            items.add(item);
        }


        // The row limit is the area's current laid-out width in pixels.
        int maxWidth=hotTagsArea.getWidth();
        int widthSoFar = 0;


        LinearLayout newLL = new LinearLayout(context);
        newLL.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        newLL.setGravity(Gravity.START);
        newLL.setOrientation(LinearLayout.HORIZONTAL);



        for (int i = 0; i < items.size(); i++) {


            LinearLayout LL = new LinearLayout(context);
            LL.setOrientation(LinearLayout.HORIZONTAL);
            LL.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LL.setLayoutParams(new ListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

            // measure(0,0) passes an UNSPECIFIED spec, which yields the tag's natural width.
            items.get(i).measure(0,0);

            LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(items.get(i).getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
            LL.addView(items.get(i),param);
            LL.measure(0,0);

            widthSoFar += items.get(i).getMeasuredWidth();

            // Example: width 600 and tags 250, 250, 200: the sum goes 250, 500, then 700, so the
            // first two share a row and the third starts a new one with widthSoFar reset to its
            // width.
            if (widthSoFar >= maxWidth) {
                hotTagsArea.addView(newLL);

                newLL=new LinearLayout(context);
                newLL.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.START);

                // The wrapper moves to the new row at its measured size, and the full row is
                // already in the area.
                LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(LL.getMeasuredWidth(),LL.getMeasuredHeight());
                newLL.addView(LL,param2);

                widthSoFar=LL.getMeasuredWidth();

            } else {
                newLL.addView(LL);
            }
        }

        // Adds the last row, which holds the tags left after the final wrap.
        hotTagsArea.addView(newLL);

    }



}
