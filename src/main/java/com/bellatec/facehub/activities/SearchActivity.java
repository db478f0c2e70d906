/*
 * Runs an animated search screen for emoticons. The screen opens after a short delay; typing,
 * Enter, the search icon, a history row or a hot tag all lead to search(), which resets paging and
 * asks FacehubApi for page 0. Results arrive as ResultEvent through EventBus and are appended to
 * resultEmoticons, which ResultAdapter draws in a grid. Scrolling near the end calls loadMore for
 * the next page, and an empty first page falls back to 40 random emoticons. A select mode collects
 * several results for the CollectDrawer, while a normal tap opens Preview; back steps through
 * drawer, preview and results before animating the page closed.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.events.HideSearchBarEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.SearchHotTagEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.guide.GuideShadeSearch;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.OnHidePreviewInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.HotTagItem;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Owns every view and all paging state of the search page; its inner classes are listeners and
 * adapters that share these fields directly.
 */
public class SearchActivity extends BaseSwipeActivity implements View.OnClickListener {
    private Preview preview;
    private CollectDrawer collectDrawer;
    private EditText keyWordText;

    /**
     * Index of the next page to request. search() resets it to 0, and onEventMainThread increments
     * it after the first page or after any non-empty page, so loadMore always asks for the page
     * after the last one that arrived.
     */
    private int pageNum = 0;
    private ArrayList<String> historyKeyWords = new ArrayList<>();
    /**
     * Backing list for ResultAdapter, also handed to Preview so it can page through results.
     * search, showHistory and closeSearchPage clear it; ResultEvent handling appends to it.
     */
    private ArrayList<Emoticon> resultEmoticons = new ArrayList<>();
    private ArrayList<Emoticon> downloadFailEmoticons = new ArrayList<>();
    private int downloadNum = 0;
    /**
     * True while the grid shows the random fallback instead of real results; ScrollLoadMore checks
     * it so scrolling never requests further search pages for random content.
     */
    private boolean isRandom = false;
    /**
     * Kept in step with the text field by KeyTextWatcher. search() reads this field, not the
     * EditText, so the text must be set before search() is called.
     */
    private String keyword = "";
    private Context context;
    /**
     * Bar width taken from the launching intent; showSearchPage grows the white bar from this
     * width and closeSearchPage shrinks it back to it.
     */
    private int searchWidth = 0;
    /**
     * Select mode flag, read by ResultAdapter.getView to draw the overlays and by ResultClick to
     * choose between toggling a pick and opening the preview.
     */
    boolean isSelect = false;
    private View title_field;
    private HistoryAdapter historyAdapter;
    private ResultAdapter resultAdapter;
    /**
     * Set while a next-page request is in flight so repeated onScroll calls send only one request;
     * the search response handler clears it on both failure and success.
     */
    private boolean mHasRequestedMore = false;
    private TextView mTvSelect;
    private TextView mTvSelectTitle;
    private LinearLayout mBottomContainer;
    private ImageView mIvIconFavor;
    /**
     * Emoticons picked in select mode; contains and remove rely on Emoticon equality, so a
     * duplicate tap removes the pick instead of adding it twice.
     */
    ArrayList<Emoticon> selectedEmoticons = new ArrayList<>();


    /**
     * Enters select mode. It swaps the button label, shows the bottom bar, hides the back arrow
     * and search bar, and drops any earlier picks. The grid is then rebound so every row gets its
     * overlay.
     */
    public void intoEditModel() {
        mTvSelect.setText("取消");
        mBottomContainer.setVisibility(View.VISIBLE);
        mTvSelectTitle.setVisibility(View.VISIBLE);
        findViewById(R.id.back_title_back_img).setVisibility(View.GONE);
        findViewById(R.id.search_bar_white_area).setVisibility(View.GONE);
        isSelect = true;
        resultAdapter.notifyDataSetChanged();
        selectedEmoticons.clear();
    }

    /**
     * Leaves select mode and restores the header. selectedEmoticons is kept here and is only
     * emptied on the next intoEditModel.
     */
    public void exitEditModel() {
        mTvSelect.setText("选择");
        mBottomContainer.setVisibility(View.GONE);
        mTvSelectTitle.setVisibility(View.GONE);
        findViewById(R.id.back_title_back_img).setVisibility(View.VISIBLE);
        findViewById(R.id.search_bar_white_area).setVisibility(View.VISIBLE);
        isSelect = false;
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two buttons that register this activity as their listener. The select button
     * toggles select mode only once UtilMethods.isLoginConfirmed accepts the context. The favor
     * icon opens the drawer for all picks, but only when the checkNet test as written is met and
     * at least one emoticon is picked.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvSelect) {
            if (UtilMethods.isLoginConfirmed((FragmentActivity) v.getContext())) {
                if (!isSelect)
                    intoEditModel();
                else
                    exitEditModel();
            }
        } else if (v == mIvIconFavor) {
            if (!UtilMethods.checkNet() && selectedEmoticons.size() > 0) {
                collectDrawer.showDrawer(selectedEmoticons, Preview.PreviewScene.SEARCH);
            }
        }
    }

    /**
     * Grid adapter over resultEmoticons. It reads the outer fields directly, so every change to
     * the list or to isSelect must be followed by notifyDataSetChanged.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Pads the grid with one extra row of search_column cells, which getView makes
            // invisible. For example, 10 results in 3 columns give 13 cells. An empty list still
            // gives exactly search_column cells, which ScrollLoadMore treats as having no results.
            return resultEmoticons.size() + getResources().getInteger(R.integer.search_column);
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up by position; the clicked emoticon is read from the Holder on
            // the view tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view and caches the child views in a Holder
            // stored as the view's tag, so rebinding skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_grid_item, parent, false);
                Holder holder = new Holder();
                holder.spImageView = (SpImageView) convertView.findViewById(R.id.image);
                holder.spImageView.setHeightRatio(1);
                holder.gifFlag = (GifFlag) convertView.findViewById(R.id.search_gif_flag);
                holder.transparentWhite = (ImageView) convertView.findViewById(R.id.transparent_white);
                holder.isSelected = (ImageView) convertView.findViewById(R.id.search_is_selected);
                convertView.setTag(holder);
            }

            Holder holder = (Holder) convertView.getTag();
            // Recycled views may carry the flag from an earlier GIF, so it is cleared on every
            // bind and shown again only for a GIF whose local file exists.
            holder.gifFlag.hide();
            // Padding cells keep their place in the grid but draw nothing and take no new click
            // listener.
            if (position >= resultEmoticons.size()) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                holder.emoticon = resultEmoticons.get(position);
                // Picks the image by download state: a failed download shows load_fail, one in
                // progress shows loading, and otherwise the local file is shown or a download is
                // started.
                if (holder.emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                    holder.spImageView.setImageResource(R.drawable.load_fail);
                } else if (holder.emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                    holder.spImageView.setImageResource(R.drawable.loading);
                } else {
                    if (holder.emoticon.getAutoPath() == null) {      //若未下载
                        // The download size depends on the current network type, as chosen by
                        // ImageUtils.
                        Emoticon.Size size = ImageUtils.getAutoSizeByNetType(holder.emoticon);

                        // Both outcomes rebind the whole grid, so this row is redrawn with its new
                        // download status or local path.
                        FacehubApi.getApi().getEmoticonApi().download(holder.emoticon, size, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object response) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Exception e) {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        holder.spImageView.displayFile(holder.emoticon.getAutoPath());
                        if (holder.emoticon.getFormat() == Emoticon.Format.GIF) holder.gifFlag.show();
                    }
                }
                // ResultClick does not capture the position; it reads the Holder back from the
                // clicked view's tag.
                convertView.setOnClickListener(new ResultClick());

                // In select mode each row starts dimmed by the white overlay; select() swaps it
                // for the check mark when the emoticon is picked.
                if (isSelect) {
                    holder.transparentWhite.setVisibility(View.VISIBLE);
                    if (selectedEmoticons.contains(holder.emoticon)) {
                        select(holder);
                    } else {
                        unSelect(holder);
                    }


                    if (selectedEmoticons.size() == 0) {     //未选中表情
                        mBottomText.setText(ViewUtils.getString(R.string.search_unselected_emoticon));
                        mBottomText.setEnabled(false);
                        mIvIconFavor.setEnabled(false);
                    } else {
                        // The bottom bar is refreshed from each bound row. With 3 picks, the count
                        // 3 is formatted into search_selected_count, and the text and favor icon
                        // are enabled.
                        String str = String.format(ViewUtils.getString(R.string.search_selected_count), selectedEmoticons.size());
                        mBottomText.setText(str);
                        mBottomText.setEnabled(true);
                        mIvIconFavor.setEnabled(true);
                    }


                } else {
                    // Outside select mode both overlays are hidden, whatever state the recycled
                    // view had.
                    holder.transparentWhite.setVisibility(View.GONE);
                    holder.isSelected.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Child views of one grid cell plus the emoticon currently bound to it, which ResultClick
         * uses to know what was tapped.
         */
        class Holder {
            SpImageView spImageView;
            Emoticon emoticon;
            GifFlag gifFlag;
            ImageView isSelected;
            ImageView transparentWhite;
        }

        /**
         * A picked row shows the check mark and loses the dim overlay; unSelect does the reverse.
         */
        public void select(Holder holder) {
            holder.isSelected.setVisibility(View.VISIBLE);
            holder.transparentWhite.setVisibility(View.GONE);
        }

        public void unSelect(Holder holder) {
            holder.isSelected.setVisibility(View.GONE);
            holder.transparentWhite.setVisibility(View.VISIBLE);
        }


        /**
         * A no-op default so clicks never hit a null interface; onCreate replaces it with
         * SearchPreviewInterface.
         */
        private PreviewInterface previewInterface = new PreviewInterface() {
            @Override
            public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {

            }

            @Override
            public void onHidePreview() {

            }
        };

        public void setPreviewInterface(PreviewInterface previewInterface) {
            this.previewInterface = previewInterface;
        }

        /**
         * In select mode a tap toggles the emoticon in selectedEmoticons and rebinds to update
         * marks and the count. Otherwise it opens the preview on the tapped emoticon with the
         * whole result list.
         */
        class ResultClick implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Holder holder = (Holder) v.getTag();
                if (isSelect) {
                    Emoticon emoticon = holder.emoticon;
                    if (selectedEmoticons.contains(emoticon))
                        selectedEmoticons.remove(emoticon);
                    else
                        selectedEmoticons.add(emoticon);

                    resultAdapter.notifyDataSetChanged();
                } else {
                    previewInterface.onShowPreview(holder.emoticon, resultEmoticons, Preview.PreviewScene.SEARCH);
                    // isPreviewHide flips on each tap and the select button's enabled state
                    // follows it. The preview hide callback and OnRandomDrawerHideListener in
                    // onCreate also write this flag.
                    if (isPreviewHide) {
                        LogEx.fastLog("@@ preview show");
                        mTvSelect.setEnabled(true);
                        isPreviewHide = false;
                    } else {
                        mTvSelect.setEnabled(false);
                        isPreviewHide = true;
                    }

                }

            }
        }

    }


    /**
     * Tracks whether the preview is hidden; the select button is enabled only while it is, as set
     * by the callbacks that write it.
     */
    private boolean isPreviewHide;
    private LoadingUI mLoadingUI;
    private TextView mBottomText;

    /**
     * Installed as ResultAdapter's preview interface. It shows Preview with the full result list
     * and disables select mode while the preview is up.
     */
    class SearchPreviewInterface implements PreviewInterface {

        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {
            preview.show(emoticon, emoticons, previewScene);
            mTvSelect.setEnabled(false);
        }

        @Override
        public void onHidePreview() {

        }
    }

    /**
     * List adapter for the stored search history with one extra trailing row that clears it. For
     * example, 3 keywords give 4 rows, and row 3 is the clear row.
     */
    class HistoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            try {
                // If reading the history throws, the count is 0 and the list is empty. showHistory
                // treats a count of 1 or less as "no history".
                return FacehubApi.getApi().getEmoticonApi().getSearchHistory().size() + 1;
            } catch (Exception e) {
                return 0;
            }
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
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            // There is no holder here, so the child views are looked up on every bind.
            TextView historyKeyword = (TextView) convertView.findViewById(R.id.history_keyword);
            View clear = convertView.findViewById(R.id.clear_history_keyword);
            historyKeyword.setTextColor(context.getResources().getColor(R.color.hint_text));
            historyKeyword.setGravity(Gravity.START);
            historyKeyword.setGravity(Gravity.CENTER_VERTICAL);
            historyKeyword.setVisibility(View.VISIBLE);
            // The last row hides the keyword and shows the clear control; its tag is Boolean true,
            // while keyword rows are tagged with their String. OnHistoryItemClick dispatches on
            // the tag's type.
            if (position == getCount() - 1) {
                historyKeyword.setVisibility(View.GONE);
                clear.setVisibility(View.VISIBLE);
                convertView.setTag(true);
            } else {
                clear.setVisibility(View.GONE);
                String word = FacehubApi.getApi().getEmoticonApi().getSearchHistory().get(position);
                historyKeyword.setText(word);
                convertView.setTag(word);
            }
            return convertView;
        }
    }

    /**
     * Acts on the tapped history row by the type of its tag.
     */
    class OnHistoryItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (view.getTag() instanceof String) {
                String keyword = (String) view.getTag();
                // setText runs KeyTextWatcher first, which copies the text into the keyword field
                // that search() reads, so this order matters. The cursor is then placed after the
                // last character.
                keyWordText.setText(keyword);
                keyWordText.setSelection(keyword.length());
                search();
                RecordOperation.recordEvent(context, "搜索-选中历史记录");
            } else if (view.getTag() instanceof Boolean) {
                // Clears the stored history and redraws. showHistory then finds only the clear row
                // and shows the no-history text instead.
                FacehubApi.getApi().getEmoticonApi().clearSearchHistory();
                RecordOperation.recordEvent(context, "搜索-清除历史记录");
                historyAdapter.notifyDataSetChanged();
                showHistory();
            }
        }
    }

    /**
     * One listener class shared by the back arrow, search icon and clear button, chosen by view
     * id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_title_back_img:
                    cancel();
                    break;

                case R.id.search_icon_pale:
                    search();
                    RecordOperation.recordEvent(v.getContext(), "搜索-键入-搜索");
                    break;

                case R.id.clear_keywords:
                    clearKeywords();
                    RecordOperation.recordEvent(v.getContext(), "搜索-键入-清除");
                    break;

            }
        }
    }

    /**
     * Pauses image loading while the grid is flung or dragged and resumes it when scrolling stops.
     * It also triggers paging as the end comes into view.
     */
    class ScrollLoadMore implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    imageLoader.pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    imageLoader.pause();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Skips while a page request is pending, or when the grid holds no more than the
            // padding cells, which means there are no results.
            if (mHasRequestedMore || totalItemCount <= getResources().getInteger(R.integer.search_column)) return;
            // Looks one row of search_column cells ahead. With 3 columns, first visible 20, 12
            // visible and 35 in total: 20+12+3 = 35, which is at least 35, so loadMore runs.
            // Random fallback content never loads more.
            int lastInScreen = firstVisibleItem + visibleItemCount + getResources().getInteger(R.integer.search_column);
            if ((lastInScreen >= totalItemCount) && !isRandom) {
                loadMore();
            }
        }
    }

    /**
     * Searches on the Enter key's ACTION_DOWN and consumes it so the field gets no newline. All
     * other keys pass through.
     */
    class OnEnterDoSearch implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                RecordOperation.recordEvent(v.getContext(), "搜索-键入-搜索");
                return true;
            }
            return false;
        }
    }

    /**
     * Keeps keyword in step with the field after every edit and hides the preview. Empty text
     * hides the clear button and shows history, which is how clearKeywords("") returns the page to
     * the history panel.
     */
    class KeyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            hidePreview();
            keyword = s.toString();
            if (s.length() <= 0) {
                clearKeywords.setVisibility(View.GONE);
                showHistory();
            } else {
                clearKeywords.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Focusing the field while it is empty brings up the history panel.
     */
    class KeyTextListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && keyWordText.getText().length() <= 0) {
                showHistory();
            }
        }
    }

    /**
     * A touch, move, cancel or scroll on the lists hides the keyboard and the preview. It returns
     * false so the list still scrolls and handles clicks.
     */
    class TouchHidePreview implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_SCROLL:
                    ViewUtils.hideInputMethod(v);
                    hidePreview();
                    break;
            }
            return false;
        }
    }

    /**
     * After the drawer closes, the preview is restored. If the preview ended up gone, the hidden
     * flag is reset and select mode is allowed again.
     */
    class OnRandomDrawerHideListener implements DrawerHideListener {
        @Override
        public void onDrawerHide() {
            preview.rescuePreview();
            if (preview.getVisibility() == View.GONE) {
                isPreviewHide = false;
                mTvSelect.setEnabled(true);
            }
        }
    }

    /**
     * A favor action inside the preview opens the collect drawer for that single emoticon.
     */
    class RandomSingleFavorInterface implements SingleFavorInterface {
        @Override
        public void onFavor(Emoticon emoticon, Preview.PreviewScene favorScene) {
            LogEx.fastLog("@@ show drawer");
            collectDrawer.showDrawer(emoticon, favorScene);
        }
    }


    private void hidePreview() {
        preview.hide();
    }

    private View clearKeywords;
    private ListView historyList;
    private GridView resultGrid;
    private View searchIcon;
    private View hotKeywords;
    private View history;
    private View result;
    private View notFound;

    private View bottomArea;
    /**
     * Length in milliseconds of the bar, bottom-area and slide animations in both directions.
     */
    private final int DURATION = 400;

    /**
     * Wires every view, adapter and callback first, then starts the opening animation after a
     * delay, then registers for events. The launching intent must carry extras: getExtras() is
     * dereferenced directly, and a missing "searchWidth" reads as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        setSwipeBackEnable(false);

        searchWidth = getIntent().getExtras().getInt("searchWidth");
        title_field = findViewById(R.id.search_title_field);
        bottomArea = findViewById(R.id.search_bottom_area);

        //loadingFail
        mLoadingUI = (LoadingUI) findViewById(R.id.loading_ui);
        // Retry reruns search() with whatever keyword the field holds now.
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                search();
            }
        });
        mLoadingUI.hide();

        mTvSelect = (TextView) findViewById(R.id.search_select);
        mTvSelectTitle = (TextView) findViewById(R.id.search_select_title);
        mBottomContainer = (LinearLayout) findViewById(R.id.search_bottom_container);
        mIvIconFavor = (ImageView) findViewById(R.id.search_icon_delete);
        mBottomText = (TextView) findViewById(R.id.search_bottom_text);

        mIvIconFavor.setOnClickListener(this);
        mTvSelect.setOnClickListener(this);

        // The title and bottom area stay hidden until the opening animation's end handlers show
        // them.
        title_field.setVisibility(View.GONE);
        bottomArea.setVisibility(View.GONE);
        preview = (Preview) findViewById(R.id.search_preview);
        collectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);

        preview.setFavorInterface(new RandomSingleFavorInterface());
        // A hidden preview counts as hidden only while the drawer is gone; while the drawer is up,
        // select stays disabled until OnRandomDrawerHideListener runs.
        preview.setOnHidePreviewInterface(new OnHidePreviewInterface() {
            @Override
            public void hidePreview() {
                LogEx.fastLog("@@ hidepreview");
                if (collectDrawer.getVisibility() == View.GONE) {
                    isPreviewHide = true;
                    mTvSelect.setEnabled(true);
                }
            }
        });
        collectDrawer.setDrawerHideListener(new OnRandomDrawerHideListener());

        keyWordText = (EditText) findViewById(R.id.key_word_text);
        keyWordText.setOnKeyListener(new OnEnterDoSearch());
        keyWordText.addTextChangedListener(new KeyTextWatcher());
        keyWordText.setOnFocusChangeListener(new KeyTextListener());
        // The field cannot take focus by touch until an opening animation end handler turns this
        // back on; closeSearchPage turns it off again.
        keyWordText.setFocusableInTouchMode(false);

        View cancel = findViewById(R.id.back_title_back_img);
        searchIcon = findViewById(R.id.search_icon_pale);
        clearKeywords = findViewById(R.id.clear_keywords);

        cancel.setOnClickListener(new OnClick());
        searchIcon.setOnClickListener(new OnClick());
        clearKeywords.setOnClickListener(new OnClick());
        clearKeywords.setVisibility(View.GONE);

        hotKeywords = findViewById(R.id.hot_key_words);
        history = findViewById(R.id.history_key_words);
        result = findViewById(R.id.result);

        hotKeywords.setOnTouchListener(new OnTouchDoNothing());
        history.setOnTouchListener(new OnTouchDoNothing());
        result.setOnTouchListener(new OnTouchDoNothing());

        /**
         * 在history_back上点击就等于点击历史的背景，点击历史的背景要隐藏历史，也就是说，在history_back上点击要隐藏历史
         */
        View historyBack = findViewById(R.id.history_back);

        // Hides the keyboard and the history panel and drops focus from the field. It returns
        // false so the touch still reaches other handlers.
        historyBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_SCROLL:
                        LogEx.fastLog("historyBack click ");
                        ViewUtils.hideInputMethod(v);
                        hideHistory();
                        keyWordText.clearFocus();

                        break;
                }
                return false;
            }
        });

        hotTagsArea = (LinearLayout) findViewById(R.id.hot_tags_area);

        notFound = findViewById(R.id.search_404);

        historyList = (ListView) findViewById(R.id.history_list);
        resultGrid = (GridView) findViewById(R.id.search_result_grid);

        historyAdapter = new HistoryAdapter();
        resultAdapter = new ResultAdapter();

        historyList.setAdapter(historyAdapter);
        resultGrid.setAdapter(resultAdapter);

        historyList.setOnTouchListener(new TouchHidePreview());
        resultGrid.setOnTouchListener(new TouchHidePreview());
        resultGrid.setOnScrollListener(new ScrollLoadMore());
        historyList.setOnItemClickListener(new OnHistoryItemClick());
        resultAdapter.setPreviewInterface(new SearchPreviewInterface());

        // The opening animation starts after activity_animation_duration_fast milliseconds. Cached
        // hot tags are drawn at once; if there are none, the animation end fetches them and they
        // arrive as a hot_tags ResultEvent.
        Handler handler = new Handler();
        int delay = getResources().getInteger(R.integer.activity_animation_duration_fast);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearchPage();
                if (FacehubApi.getApi().getEmoticonApi().getHotTags().size() > 0) {
                    showHotTags(FacehubApi.getApi().getEmoticonApi().getHotTags());
                }
            }
        }, delay);
        // Registered last, so event handlers only run once all the views they use are assigned.
        EventBus.getDefault().register(this);
    }

    /**
     * Set by the animation listeners while the opening or closing animations run. They block
     * re-entry into showSearchPage and closeSearchPage and make dispatchTouchEvent swallow
     * touches.
     */
    private boolean upAnimating = false;
    private boolean bottomAnimating = false;

    /**
     * Animates the search page open: the bar grows, the back arrow and bottom area slide, and the
     * icon and field slide in and fade in. It does nothing while an animation is already running.
     */
    public void showSearchPage() {
        if (upAnimating || bottomAnimating) return;
        RecordOperation.recordEvent(context, "搜索");
        hotTagsArea.removeAllViews();

        //上方动画
        Animation.AnimationListener upListener = new Animation.AnimationListener() {
            // Fades the search icon and text field in over 200 ms while the bar grows.
            @Override
            public void onAnimationStart(Animation animation) {
                upAnimating = true;
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

                alphaAnimation.setDuration(200);
                findViewById(R.id.search_icon_pale).startAnimation(alphaAnimation);
                keyWordText.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the bar is open, the title and field become usable. If no hot tags are
                // cached, they are requested from the server.
                upAnimating = false;
                findViewById(R.id.title_back).setVisibility(View.VISIBLE);
                title_field.setVisibility(View.VISIBLE);
                keyWordText.setFocusableInTouchMode(true);
                if (FacehubApi.getApi().getEmoticonApi().getHotTags().size() == 0) {
                    FacehubApi.getApi().getEmoticonApi().getHotTagsFromServer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The views are made visible before their animations start so the animations can be seen.
        title_field.setVisibility(View.VISIBLE);
        findViewById(R.id.back_title_back_img).setVisibility(View.VISIBLE);
        findViewById(R.id.search_icon_pale).setVisibility(View.VISIBLE);
        keyWordText.setVisibility(View.VISIBLE);
        AnimationSet upAnimationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);


        View searchBarWhiteArea = findViewById(R.id.search_bar_white_area);

        // measure(0, 0) uses an UNSPECIFIED spec so a measured width is available before layout.
        // The target is the screen width minus the select button and the left padding; for
        // example, 1080 - 120 - 30 = 930 px.
        findViewById(R.id.back_title_back_img).measure(0, 0);
        int w = ViewUtils.getScreenWidth(context) - findViewById(R.id.search_select).getMeasuredWidth() - getResources().getDimensionPixelSize(R
                .dimen.search_bar_padding_left);
        ViewGroup.LayoutParams para;
        para = searchBarWhiteArea.getLayoutParams();
        // The bar starts at the launcher's width minus the back arrow. For example, 800 - 96 = 704
        // px, and it grows to w.
        para.width = searchWidth - findViewById(R.id.back_title_back_img).getMeasuredWidth();
        searchBarWhiteArea.setLayoutParams(para);

        ResizeAnimation resizeAnimation = new ResizeAnimation(searchBarWhiteArea, w, true);
        upAnimationSet.addAnimation(resizeAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        upAnimationSet.addAnimation(alphaAnimation);
        upAnimationSet.setDuration(DURATION);
        upAnimationSet.setAnimationListener(upListener);
        searchBarWhiteArea.startAnimation(upAnimationSet);
        SlideAnimation.startSlideAnimation(findViewById(R.id.back_title_back_img), DURATION, 4);


        // Tells other subscribers that the search bar is being hidden, with the same duration as
        // these animations.
        HideSearchBarEvent event = new HideSearchBarEvent();
        event.doHide = true;
        event.duration = DURATION;
        EventBus.getDefault().post(event);


        // When the bottom area finishes sliding it stays visible and the field may take focus;
        // bottomAnimating covers the time in between.
        SlideAnimation.startSlideAnimation(bottomArea, DURATION, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomAnimating = false;
                bottomArea.setVisibility(View.VISIBLE);     //底部区域
                keyWordText.setFocusableInTouchMode(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, false);


        AnimationSet animationSet = new AnimationSet(true);
        // The icon and field start offset by half the parent's width and slide to their own
        // position. One AnimationSet drives both views.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(translateAnimation1);
        animationSet.setDuration(DURATION);


        searchIcon.startAnimation(animationSet);
        findViewById(R.id.key_word_text).startAnimation(animationSet);
    }

    /**
     * Reverses showSearchPage. Whichever of the bar and bottom animations ends last calls
     * exitActivity, because each end handler checks the other flag. Keywords, history and results
     * are cleared right away while the animations run.
     */
    public void closeSearchPage() {
        if (upAnimating || bottomAnimating) return;
        findViewById(R.id.title_back).setVisibility(View.GONE);

        Animation.AnimationListener upListener = new Animation.AnimationListener() {
            // The icon and field fade out over 200 ms and are removed from layout when that fade
            // ends.
            @Override
            public void onAnimationStart(Animation animation) {
                upAnimating = true;

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.search_icon_pale).setVisibility(View.GONE);
                        keyWordText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                findViewById(R.id.search_icon_pale).startAnimation(alphaAnimation);
                keyWordText.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                upAnimating = false;
                title_field.setVisibility(View.GONE);
                preview.setVisibility(View.GONE);
                keyWordText.setFocusableInTouchMode(false);
                // The activity finishes here only if the bottom animation has already ended;
                // otherwise the bottom handler does it.
                if (!bottomAnimating) exitActivity();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        View searchBarWhiteArea = findViewById(R.id.search_bar_white_area);

        // The page is laid out by now, so getWidth gives the arrow's real width. The bar shrinks
        // back to the width it started from.
        int w = searchWidth - findViewById(R.id.back_title_back_img).getWidth();
        AnimationSet upAnimationSet = new AnimationSet(true);

        ResizeAnimation resizeAnimation = new ResizeAnimation(searchBarWhiteArea, w, true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        upAnimationSet.addAnimation(alphaAnimation);
        upAnimationSet.addAnimation(resizeAnimation);

        upAnimationSet.setDuration(DURATION);
        upAnimationSet.setAnimationListener(upListener);

        searchBarWhiteArea.startAnimation(upAnimationSet);

        SlideAnimation.startSlideAnimation(findViewById(R.id.back_title_back_img), DURATION, 7);

        HideSearchBarEvent event = new HideSearchBarEvent();
        event.doHide = false;
        event.duration = DURATION;
        EventBus.getDefault().post(event);
        //下方动画
        SlideAnimation.startSlideAnimation(bottomArea, DURATION, 1, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomAnimating = false;
                bottomArea.setVisibility(View.GONE);
                keyWordText.setFocusableInTouchMode(false);
                // The mirror check of the bar handler's, so exitActivity runs once whichever
                // animation ends second.
                if (!upAnimating) exitActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, false);


        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0.5f, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(DURATION);


        searchIcon.startAnimation(animationSet);
        findViewById(R.id.key_word_text).startAnimation(animationSet);

        // clearKeywords runs KeyTextWatcher, which shows history, so hideHistory must come after
        // it to leave the panel hidden.
        clearKeywords();
        hideHistory();
        resultEmoticons.clear();

    }


    /**
     * Consumes every touch while an open or close animation runs, so no view reacts mid-animation.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (upAnimating || bottomAnimating)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back handling in priority order: drawer, preview, guide shade, the result panel, then
     * closing the page. It always returns true, so leaving goes through closeSearchPage and
     * exitActivity.
     */
    public boolean handleBack() {
        ViewUtils.hideInputMethod(preview);
        if (collectDrawer.onBackPressHandled()) return true;
        if (preview.onBackPressHandled()) return true;
        if (guideShadeSearch != null && guideShadeSearch.isShowing) return true;
        // With results showing, back returns to the empty field and the history panel instead of
        // leaving. clearKeywords shows history through the watcher, then hideHistory hides it.
        if (result.getVisibility() == View.VISIBLE) {
            exitEditModel();
            clearKeywords();
            hideHistory();
        } else
            closeSearchPage();
        return true;
    }

    private void cancel() {
        handleBack();
    }

    /**
     * Calls the base back handling directly, which skips this class's onBackPressed and so avoids
     * going into handleBack again.
     */
    private void exitActivity() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!handleBack())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops EventBus delivering events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Hot tags tapped on this page run a search; events flagged isInFloat are ignored. setText
     * updates keyword through the watcher before search() reads it.
     */
    public void onEvent(SearchHotTagEvent event) {
        if (!event.isInFloat) {
            RecordOperation.recordEvent(context, "搜索-热门标签");
            String keyword = event.hotTag;
            keyWordText.setText(keyword);
            search();
        }
    }

    /**
     * An empty keyword only shows a toast. If FacehubApi reports no network, the loading UI shows
     * an error after 2 s and select stays disabled. Otherwise paging state is reset, page 0 is
     * requested, the old grid is cleared and the keyword is added to history.
     */
    private void search() {
        ViewUtils.hideInputMethod(preview);
        if (keyword == null || keyword.length() <= 0) {
            ViewUtils.toast(context, "请输入关键词!");
        } else {
            mLoadingUI.loading();

            if (FacehubApi.NetworkType_2.None == FacehubApi.NetworkType_2) {
                ViewUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingUI.error();
                        mTvSelect.setEnabled(false);
                    }
                }, 2000);
            } else {
                ViewUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuideShade();
                    }
                }, 2000);
                hideHistory();
                // These resets come before the request so the reply is handled as a first page: it
                // shows the result panel and takes the not-found or scroll-to-top branch.
                pageNum = 0;
                isAllLoaded = false;
                mHasRequestedMore = false;
                downloadFailEmoticons.clear();
                downloadNum = 0;
                FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);
                // The request is answered later through a ResultEvent, so clearing the old grid
                // after sending it still happens before the new results arrive.
                resetResult();

                addHistory(keyword);
                historyAdapter.notifyDataSetChanged();
            }

        }
    }

    private LoadingDialog loadingDialog;
    private boolean isAllLoaded = false;
    private GuideShadeSearch guideShadeSearch;

    /**
     * Shows the search guide once per install, using a boolean in the "guide" preferences; apply()
     * saves it in the background. While the shade is showing, handleBack swallows back presses.
     */
    public void showGuideShade() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("guide", MODE_PRIVATE);
        boolean hasShowShade = sharedPreferences.getBoolean("has_shown_guide_shade_search", false);
        if (!hasShowShade) {
            guideShadeSearch = new GuideShadeSearch(context);
            ((ViewGroup) findViewById(R.id.guide_shade_container)).addView(guideShadeSearch);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("has_shown_guide_shade_search", true);
            editor.apply();
        }
    }

    /**
     * Requests pageNum, which was advanced when the last page arrived. The in-flight flag is set
     * first so scroll callbacks arriving before the reply are ignored.
     */
    private void loadMore() {
        if (isAllLoaded || mHasRequestedMore)
            return;

        mHasRequestedMore = true;
        LogEx.fastLog("Search more. Page : " + pageNum);
        FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);
    }

    private void clearKeywords() {
        keyWordText.setText("");
    }

    /**
     * Switches from results to the history panel, disables select and empties the result list. A
     * count of 1 or less means only the clear row exists, so the no-history text is shown instead
     * of the list.
     */
    private void showHistory() {
        mTvSelect.setEnabled(false);
        hidePreview();
        history.setVisibility(View.VISIBLE);
        result.setVisibility(View.GONE);
        resultAdapter.notifyDataSetChanged();
        resultEmoticons.clear();
        if (historyAdapter.getCount() <= 1) {
            findViewById(R.id.no_history_text).setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            historyList.setSelection(0);
            findViewById(R.id.no_history_text).setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }

    }

    private void hideHistory() {
        history.setVisibility(View.GONE);
    }

    /**
     * Leaves the grid empty and the not-found view hidden, ready for a new search's first page.
     */
    private void resetResult() {
        isRandom = false;
        notFound.setVisibility(View.GONE);
        resultEmoticons.clear();
        resultAdapter.notifyDataSetChanged();
        hidePreview();
        ViewUtils.hideInputMethod(preview);
    }

    /**
     * Shows the result panel scrolled to the top and enables select mode.
     */
    private void showResult() {
        mTvSelect.setEnabled(true);
        preview.notifyDataSetChanged();
        resultGrid.setSelection(0);
        result.setVisibility(View.VISIBLE);
        hideHistory();
    }

    private void addHistory(String keyword) {

        FacehubApi.getApi().getEmoticonApi().addSearchHistory(keyword);
    }


    private LinearLayout hotTagsArea;
    ArrayList<HotTagItem> items = new ArrayList<>();

    /**
     * EventBus calls this method on the main thread, so it may touch views. It handles search
     * pages, hot tags and add-emotion results, which are told apart by event.type.
     */
    public void onEventMainThread(ResultEvent event) {
        if (event.type.equals(ResultEvent.Type.search)) {
            mLoadingUI.hide();
            // The first reply shows the result panel even when it reports failure, so the loading
            // view never stays on screen.
            if (pageNum == 0) {
                showResult();
            }

            if (isAllLoaded || event.isInFloat) return;
            notFound.setVisibility(View.GONE);
            // On failure the in-flight flag is cleared so the next scroll to the end retries the
            // same page.
            if (!event.status.type.equals(Status.Type.ok)) {
                mHasRequestedMore = false;
                ViewUtils.toast(context, "搜索失败啦QAQ\n重新试试?");
            } else {
                ImageUtils.getAutoSizeByNetType(null);


                // An empty first page shows not-found and fills the grid with 40 random emoticons
                // instead. isRandom stops scroll paging, and isAllLoaded becomes true on the last
                // random item; it stays false if that list is empty. Errors from the random
                // request are ignored.
                if (pageNum == 0 && (event.results == null || event.results.size() == 0)) {

                    notFound.setVisibility(View.VISIBLE);

                    isRandom = true;
                    FacehubApi.getApi().getListApi().getRandomWithCount(40, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            List random = (List) response;

                            for (int i = 0; i < random.getCount(); i++) {
                                if (i == random.getCount() - 1) {
                                    isAllLoaded = true;
                                }
                                resultEmoticons.add(random.getEmotcionAt(i));
                            }
                            resultAdapter.notifyDataSetChanged();
                            preview.notifyDataSetChanged();
                            resultGrid.setSelection(0);

                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } else {
                    // Appends this page to the results that are already shown.
                    for (int i = 0; i < event.results.size(); i++) {
                        resultEmoticons.add(event.results.get(i));
                    }

                    resultAdapter.notifyDataSetChanged();
                    preview.notifyDataSetChanged();
                    if (pageNum == 0) {
                        // Posted so the scroll to the top runs after the grid has taken the new
                        // data.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                resultGrid.setSelection(0);
                            }
                        });
                    }
                    isRandom = false;
                    // Clearing the flag lets the next scroll to the bottom request the following
                    // page.
                    mHasRequestedMore = false;
                    // A page counts when it has results or is the first page. For example, page 0
                    // with 20 items moves pageNum to 1. A later empty page sets isAllLoaded and
                    // shows a toast, and pageNum stays put.
                    if (event.results.size() != 0 || pageNum == 0) {
                        preview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);
                        pageNum++;

                        for (int i = 0; i < event.results.size(); i++) {
                            Emoticon emoticon = event.results.get(i);
                            if (emoticon == null) return;
                        }


                    } else {
                        LogEx.fastLog("isAllLoaded ? " + isAllLoaded);
                        Toast.makeText(context, "没有更多啦╮(╯_╰)╭", Toast.LENGTH_SHORT).show();
                        isAllLoaded = true;
                    }
                }

            }
        } else if (event.type == ResultEvent.Type.hot_tags && event.status.type.equals(Status.Type.ok)) {
            showHotTags(event.hot_tags);
        } else if (event.status.type.equals(Status.Type.ok) && event.type == ResultEvent.Type.add_emotion) {
            exitEditModel();
        }
    }

    /**
     * Builds one HotTagItem per tag and flows them into horizontal rows inside hotTagsArea,
     * replacing all earlier tags.
     */
    private void showHotTags(ArrayList<String> hotTags) {
        items.clear();
        hotTagsArea.removeAllViews();

        for (int i = 0; i < hotTags.size(); i++) {
            String tag = hotTags.get(i);
            HotTagItem item = new HotTagItem(context);
            item.setHotTag(tag);
            items.add(item);
        }


        // A row may use the screen width minus the margin on both sides; for example, 1080 - 2 ×
        // 24 = 1032 px.
        int maxWidth = ViewUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.hot_tags_area_margin) * 2;

        LinearLayout newLL = new LinearLayout(context);
        newLL.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newLL.setGravity(Gravity.START);
        newLL.setOrientation(LinearLayout.HORIZONTAL);

        int widthSoFar = 0;


        // Each tag gets its own wrapper; a new row starts once the accumulated width reaches the screen width
        for (int i = 0; i < items.size(); i++) {
            LinearLayout realNew = new LinearLayout(context);
            realNew.setOrientation(LinearLayout.HORIZONTAL);
            realNew.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            realNew.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each tag and its wrapper are measured with UNSPECIFIED specs so their natural widths
            // are known before layout.
            items.get(i).measure(0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(items.get(i).getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            realNew.addView(items.get(i), layoutParams);
            realNew.measure(0, 0);


            // Widths are added before the check, so the tag that reaches the limit starts the next
            // row. With a limit of 1032 and widths 400, 400 and 300, the total hits 1100 on the
            // third tag. The first row closes with two tags, and the new row starts with
            // widthSoFar = 300.
            widthSoFar += items.get(i).getMeasuredWidth();

            if (widthSoFar >= maxWidth) {
                hotTagsArea.addView(newLL);
                newLL = new LinearLayout(context);
                newLL.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.START);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(realNew.getMeasuredWidth(), realNew.getMeasuredHeight());
                newLL.addView(realNew, para);
                widthSoFar = realNew.getMeasuredWidth();
            } else {
                newLL.addView(realNew);
            }


        }


        // The last row is always added; with no tags it is a single empty row.
        hotTagsArea.addView(newLL);


    }


}
