/*
 * The screen has layered states. Hot tags and history sit in one list. Results appear on two pages
 * of a ViewPager. The single page has a select mode, and a preview and a collect drawer can open
 * above everything. search pushes one keyword into the history and into both result fragments.
 * Emptying the keyword box returns to the list through KeyTextWatcher, and onBackPressed closes
 * layers in a fixed order. SearchPresenter supplies hot tags through setHotTags. EventBus brings
 * ResultEvent in and carries HideSearchBarEvent out to the Square tab. isSelect and the visibility
 * of mResultArea are the state that the other methods branch on.
 */
package com.bellatec.facehub.ui.activitiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.SearchHHTitleViewHolder;
import com.bellatec.facehub.adapter.viewholder.SearchHistoryClearViewHolder;
import com.bellatec.facehub.adapter.viewholder.SearchHottagsViewHolder;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.events.HideSearchBarEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.presenter.SearchPresenter;
import com.bellatec.facehub.ui.fragment.SearchPackage2Fragment;
import com.bellatec.facehub.ui.fragment.SearchSingle2Fragment;
import com.bellatec.facehub.ui.mvpview.SearchMvpView;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：上方搜索条，未搜索时显示热门标签和历史记录，搜索后分"单个表情"和"表情包"两页显示结果。
 * 单个表情一页可进入选择模式，批量收藏选中的表情。
 * <p>
 * The launching intent carries "searchWidth", the width of the Square tab's search button: the
 * search bar opens from that width and shrinks back to it on close, while HideSearchBarEvent lets
 * the Square tab animate its own bar over the same duration.
 */
public class Search2Activity extends BaseSwipeActivity implements SearchMvpView, View.OnClickListener {

    /**
     * The same duration is used for both bar animations and is sent in HideSearchBarEvent, so the
     * Square tab's animation runs in step.
     */
    private static final int DURATION = 400;

    /**
     * 0 means the intent carried no width. The bar is then not animated, and closing finishes at
     * once.
     */
    private int searchWidth = 0;
    private String keyword = "";
    /**
     * isSelect is true only while the single page is in select mode. exitSelectMode checks it, so
     * any path may call exitSelectMode freely.
     */
    private boolean isSelect = false;
    /**
     * isClosing is set on the first close, so a second back press during the shrink animation does
     * not start another animation or a second finish.
     */
    private boolean isClosing = false;

    private View mSearchBar;
    private EditText mKeywordText;
    private View mClearBtn;
    private TextView mTvSelect;

    private RecyclerView mHHRecyclerView;
    private HotHistoryAdapter mHHAdapter;

    private View mResultArea;
    private RadioGroup mTabs;
    private ViewPager mViewPager;
    private View mBottomContainer;
    private TextView mBottomText;
    private View mIvFavor;

    private Preview mPreview;
    private CollectDrawer mCollectDrawer;

    private SearchSingle2Fragment mSingleFragment;
    private SearchPackage2Fragment mPackageFragment;
    private SearchPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        setSwipeBackEnable(false);

        searchWidth = getIntent().getIntExtra("searchWidth", 0);

        // initView runs first because the fragment setup and the listeners both use the views it
        // looks up.
        initView();
        initFragments();
        initListener();

        mPresenter = new SearchPresenter();
        // The view is attached before loadHot, so the presenter has somewhere to deliver the hot
        // tags.
        mPresenter.attachView(this);
        // Hot tags already fetched are shown at once; otherwise they arrive through the presenter.
        if (FacehubApi.getApi().getEmoticonApi().getHotTags().size() > 0)
            setHotTags(FacehubApi.getApi().getEmoticonApi().getHotTags());
        else
            mPresenter.loadHot();

        EventBus.getDefault().register(this);
        // Runs after registration and view setup, because it posts an event and measures the
        // search bar.
        showSearchPage();
    }

    private void initView() {
        mSearchBar = findViewById(R.id.search_bar_white_area);
        mKeywordText = (EditText) findViewById(R.id.search_keyword);
        mClearBtn = findViewById(R.id.search_clear);
        mTvSelect = (TextView) findViewById(R.id.search_select);

        mHHRecyclerView = (RecyclerView) findViewById(R.id.search_hh_recyclerview);
        mHHAdapter = new HotHistoryAdapter();
        mHHRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHHRecyclerView.setAdapter(mHHAdapter);

        mResultArea = findViewById(R.id.search_result);
        mTabs = (RadioGroup) findViewById(R.id.search_tabs);
        mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
        mBottomContainer = findViewById(R.id.search_bottom_container);
        mBottomText = (TextView) findViewById(R.id.search_bottom_text);
        mIvFavor = findViewById(R.id.search_icon_favor);

        mPreview = (Preview) findViewById(R.id.search_preview);
        mCollectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);

        mClearBtn.setVisibility(View.GONE);
        mTvSelect.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        // INVISIBLE rather than GONE: the pager is still laid out, so both result pages have their
        // views before the first search reaches them.
        mResultArea.setVisibility(View.INVISIBLE);
    }

    private void initFragments() {
        mSingleFragment = new SearchSingle2Fragment();
        mPackageFragment = new SearchPackage2Fragment();
        // The package page hands the drawer to its adapter in initData, so it is set here, before
        // the page is created.
        mPackageFragment.setCollectDrawer(mCollectDrawer);

        // The keyboard is hidden first, so the preview is not covered by it.
        mSingleFragment.setShowPreviewListener(new OnShowPreviewClickListener() {
            @Override
            public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> emoticons) {
                ViewUtils.hideInputMethod(mKeywordText);
                mPreview.show(emoticon, emoticons, Preview.PreviewScene.SEARCH);
            }
        });
        // The selected count from the single page drives the bottom bar's text and whether the
        // favor button is enabled.
        mSingleFragment.setOnSelectEmoticonListener(new SearchSingle2Fragment.OnSelectEmoticonListener() {
            @Override
            public void onSelect(int count) {
                refreshBottom(count);
            }
        });

        // Position 0 is the single page and position 1 the package page. The tab, page and
        // select-button logic all depend on this order.
        final Fragment[] pages = {mSingleFragment, mPackageFragment};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    private void initListener() {
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_go).setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
        mTvSelect.setOnClickListener(this);
        mIvFavor.setOnClickListener(this);

        mKeywordText.addTextChangedListener(new KeyTextWatcher());
        mKeywordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press searches once rather than once
                // for the press and again for the release.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(mKeywordText.getText().toString());
                    RecordOperation.recordEvent(v.getContext(), "搜索-键入-搜索");
                    // Returning true consumes the Enter key, so the box does not act on it as
                    // well.
                    return true;
                }
                return false;
            }
        });

        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab other than the package tab shows page 0.
                mViewPager.setCurrentItem(checkedId == R.id.search_tab_package ? 1 : 0);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking a tab that is already checked, or moving to the page already shown,
                // fires no callback, so these two listeners do not keep triggering each other.
                mTabs.check(position == 1 ? R.id.search_tab_package : R.id.search_tab_single);
                // Selecting is for single emoticons only, so the package page has no select button.
                if (position == 1) {
                    // Leaving the single page ends select mode, so no selection stays open on a
                    // page that is hidden.
                    exitSelectMode();
                    mTvSelect.setVisibility(View.GONE);
                } else {
                    mTvSelect.setVisibility(View.VISIBLE);
                }
            }
        });

        mPreview.setFavorInterface(new SingleFavorInterface() {
            @Override
            public void onFavor(Emoticon emoticon, Preview.PreviewScene previewScene) {
                // Favoring from the preview opens the collect drawer for that emoticon and scene.
                mCollectDrawer.showDrawer(emoticon, previewScene);
            }
        });
        mCollectDrawer.setDrawerHideListener(new DrawerHideListener() {
            @Override
            public void onDrawerHide() {
                // When the drawer closes, the preview it opened over is brought back.
                mPreview.rescuePreview();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_go:
                search(mKeywordText.getText().toString());
                RecordOperation.recordEvent(v.getContext(), "搜索-键入-搜索");
                break;
            case R.id.search_clear:
                mKeywordText.setText("");
                RecordOperation.recordEvent(v.getContext(), "搜索-键入-清除");
                break;
            case R.id.search_select:
                // Select mode is entered or left only when UtilMethods.isLoginConfirmed allows it.
                if (UtilMethods.isLoginConfirmed(this)) {
                    if (isSelect) exitSelectMode();
                    else enterSelectMode();
                }
                break;
            case R.id.search_icon_favor:
                if (!UtilMethods.checkNet())
                    mSingleFragment.favorSelectEmoticons(mCollectDrawer);
                break;
        }
    }

    /**
     * Sends the keyword to both result pages and records it in the search history.
     */
    private void search(String word) {
        ViewUtils.hideInputMethod(mKeywordText);
        // Empty and whitespace-only input are both rejected. For example, "  " trims to length 0
        // and only shows the toast.
        if (word == null || word.trim().length() <= 0) {
            ViewUtils.toast(this, "请输入关键词!");
            return;
        }
        keyword = word;
        FacehubApi.getApi().getEmoticonApi().addSearchHistory(keyword);
        // The history list is rebuilt now, so the new word is already there when the user returns
        // from the results.
        mHHAdapter.refresh();

        // Select mode and the preview are cleared before the results are replaced, so no selection
        // or preview refers to the old results.
        exitSelectMode();
        mPreview.hide();
        showResult();
        // Both pages are searched whichever tab is showing, so switching tabs shows results at
        // once.
        mSingleFragment.search(keyword);
        mPackageFragment.search(keyword);
    }

    /**
     * Hot tags and history rows search straight away with their word.
     */
    private void searchWord(String word) {
        mKeywordText.setText(word);
        // Puts the cursor after the inserted word.
        mKeywordText.setSelection(word.length());
        search(word);
    }

    private void showResult() {
        mHHRecyclerView.setVisibility(View.GONE);
        mResultArea.setVisibility(View.VISIBLE);
        // The select button follows the current page: it is visible on page 0 and hidden on page
        // 1.
        mTvSelect.setVisibility(mViewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showHotHistory() {
        // Returning to the list drops select mode and the preview first, so neither is still
        // active when results are shown again.
        exitSelectMode();
        mPreview.hide();
        mTvSelect.setVisibility(View.GONE);
        // INVISIBLE is used for the same reason as in initView: the result pages stay laid out.
        mResultArea.setVisibility(View.INVISIBLE);
        mHHAdapter.refresh();
        mHHRecyclerView.setVisibility(View.VISIBLE);
    }

    private void enterSelectMode() {
        isSelect = true;
        mPreview.hide();
        mTvSelect.setText("取消");
        mBottomContainer.setVisibility(View.VISIBLE);
        mSingleFragment.setSelectStatus(true);
        // Starts with nothing selected, so the favor button is disabled until the single page
        // reports a count.
        refreshBottom(0);
    }

    private void exitSelectMode() {
        // Returning when not in select mode keeps the repeated calls from search, showHotHistory
        // and onPageSelected from touching views needlessly.
        if (!isSelect) return;
        isSelect = false;
        mTvSelect.setText("选择");
        mBottomContainer.setVisibility(View.GONE);
        mSingleFragment.setSelectStatus(false);
    }

    private void refreshBottom(int count) {
        if (count == 0) {
            mBottomText.setText(getString(R.string.search_unselected_emoticon));
            mIvFavor.setEnabled(false);
        } else {
            // The count fills the format string, so 3 selected emoticons appear as that string
            // with 3 in place.
            mBottomText.setText(String.format(getString(R.string.search_selected_count), count));
            mIvFavor.setEnabled(true);
        }
    }

    /**
     * The bar grows from the Square tab's button width to its own; the Square tab is told to move
     * its bar aside over the same time.
     */
    private void showSearchPage() {
        RecordOperation.recordEvent(this, "搜索");
        HideSearchBarEvent event = new HideSearchBarEvent();
        event.doHide = true;
        event.duration = DURATION;
        EventBus.getDefault().post(event);

        // The event is posted even without a width, so the Square tab still hides its bar.
        if (searchWidth <= 0) return;
        // The work is posted so it runs after layout. getWidth then returns the bar's full
        // laid-out width rather than 0.
        mSearchBar.post(new Runnable() {
            @Override
            public void run() {
                int fullWidth = mSearchBar.getWidth();
                // The bar is shrunk to the start width and grows back. With searchWidth 200 and a
                // full width of 900, it grows from 200 to 900 over 400 ms.
                ViewUtils.changeViewWidth(mSearchBar, searchWidth);
                ResizeAnimation resizeAnimation = new ResizeAnimation(mSearchBar, fullWidth, true);
                resizeAnimation.setDuration(DURATION);
                mSearchBar.startAnimation(resizeAnimation);
            }
        });
    }

    /**
     * The reverse of showSearchPage; the activity finishes when the bar is back at its start width.
     */
    private void closeSearchPage() {
        if (isClosing) return;
        isClosing = true;
        ViewUtils.hideInputMethod(mKeywordText);

        HideSearchBarEvent event = new HideSearchBarEvent();
        event.doHide = false;
        event.duration = DURATION;
        EventBus.getDefault().post(event);

        // Without a start width there is nothing to shrink back to, so the activity finishes
        // straight away.
        if (searchWidth <= 0) {
            finish();
            return;
        }
        // The bar shrinks from its current width to searchWidth, and finish waits for
        // onAnimationEnd.
        ResizeAnimation resizeAnimation = new ResizeAnimation(mSearchBar, searchWidth, true);
        resizeAnimation.setDuration(DURATION);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSearchBar.startAnimation(resizeAnimation);
    }

    /**
     * Layers close in order: collect drawer, preview, select mode, results (back to hot tags and
     * history), and only then the page itself.
     */
    @Override
    public void onBackPressed() {
        // Each handler returns true when it closed its own layer, and that single back press stops
        // there.
        if (mCollectDrawer.onBackPressHandled()) return;
        if (mPreview.onBackPressHandled()) return;
        if (isSelect) {
            exitSelectMode();
            return;
        }
        // A visible result area means a search is shown. Clearing the box goes back to the list
        // instead of leaving the page.
        if (mResultArea.getVisibility() == View.VISIBLE) {
            // Emptying the box brings back hot tags and history through KeyTextWatcher.
            mKeywordText.setText("");
            return;
        }
        closeSearchPage();
    }

    /**
     * A successful batch collect ends select mode.
     */
    public void onEventMainThread(ResultEvent event) {
        // Only a successful add_emotion result ends select mode. A failed collect keeps the
        // selection, so it can be tried again.
        if (event.type == ResultEvent.Type.add_emotion && event.status.type == Status.Type.ok) {
            exitSelectMode();
        }
    }

    @Override
    public void setHotTags(List<String> hotTags) {
        // The hot tags come from onCreate when already fetched, or later from the presenter.
        mHHAdapter.setHotTags(hotTags);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(View.OnClickListener reloadClick) {

    }

    @Override
    public void showEmpty(boolean isSquare) {

    }

    @Override
    public void showNetError(boolean hide) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from referring to the destroyed screen.
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    class KeyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing alone never searches. Only an empty box changes the page, back to hot tags
            // and history. Any text just shows the clear button.
            if (s.length() <= 0) {
                mClearBtn.setVisibility(View.GONE);
                showHotHistory();
            } else {
                mClearBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hot tags and search history in one list: a title and one row holding all hot tags, then a
     * title, one row per history word and a row that clears the history. A part with no words is
     * left out.
     */
    class HotHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 0;
        private static final int TYPE_HOT_TAGS = 1;
        private static final int TYPE_HISTORY = 2;
        private static final int TYPE_CLEAR = 3;

        /**
         * mHotTags keeps the tags, so refresh can rebuild the hot part after the history changes.
         */
        private ArrayList<String> mHotTags = new ArrayList<>();
        /**
         * mTypes and mWords are parallel lists, where one index is one row. The word is null for
         * the hot-tags row and the clear row. For example, two hot tags and a history of "a" and
         * "b" give six rows: title, hot tags, title, a, b, clear.
         */
        private ArrayList<Integer> mTypes = new ArrayList<>();
        private ArrayList<String> mWords = new ArrayList<>();

        HotHistoryAdapter() {
            // Building the rows in the constructor lets the history show even before any hot tags
            // arrive.
            refresh();
        }

        public void setHotTags(List<String> hotTags) {
            mHotTags.clear();
            // The incoming list is copied, so the adapter keeps its own tags.
            mHotTags.addAll(hotTags);
            refresh();
        }

        /**
         * Rebuilds the rows from the hot tags held here and the current search history.
         */
        public void refresh() {
            // Both lists are cleared together to keep their indexes aligned.
            mTypes.clear();
            mWords.clear();
            if (mHotTags.size() > 0) {
                add(TYPE_TITLE, "热门标签");
                add(TYPE_HOT_TAGS, null);
            }
            ArrayList<String> history = FacehubApi.getApi().getEmoticonApi().getSearchHistory();
            if (history.size() > 0) {
                add(TYPE_TITLE, "历史记录");
                for (String word : history) add(TYPE_HISTORY, word);
                // The clear row is added only when there is history to clear.
                add(TYPE_CLEAR, null);
            }
            notifyDataSetChanged();
        }

        private void add(int type, String word) {
            mTypes.add(type);
            mWords.add(word);
        }

        @Override
        public int getItemViewType(int position) {
            return mTypes.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The default branch covers TYPE_CLEAR, the only type left.
            switch (viewType) {
                case TYPE_TITLE:
                    return new SearchHHTitleViewHolder(inflater.inflate(R.layout.item_search_hh_title, parent, false));
                case TYPE_HOT_TAGS:
                    return new SearchHottagsViewHolder(inflater.inflate(R.layout.item_search_hottags, parent, false));
                case TYPE_HISTORY:
                    return new HistoryViewHolder(inflater.inflate(R.layout.item_search_history, parent, false));
                default:
                    return new SearchHistoryClearViewHolder(inflater.inflate(R.layout.item_search_history_clear, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The word may be null. It is used only by the title and history rows, which always
            // carry one.
            final String word = mWords.get(position);
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    ((SearchHHTitleViewHolder) holder).loadData(word);
                    break;
                case TYPE_HOT_TAGS:
                    SearchHottagsViewHolder hotTagsHolder = (SearchHottagsViewHolder) holder;
                    // loadData appends one tag, so the row is emptied before the tags are added.
                    ((ViewGroup) hotTagsHolder.itemView).removeAllViews();
                    // The listener is set again on every bind, so a recycled row does not keep a
                    // stale callback.
                    hotTagsHolder.setOnItemClickListener(new SearchHottagsViewHolder.OnItemClickListener() {
                        @Override
                        public void onItemClick(String tag) {
                            RecordOperation.recordEvent(Search2Activity.this, "搜索-热门标签");
                            searchWord(tag);
                        }
                    });
                    // All hot tags go into the single row, one loadData call per tag.
                    for (String tag : mHotTags) hotTagsHolder.loadData(tag);
                    break;
                case TYPE_HISTORY:
                    ((HistoryViewHolder) holder).keyword.setText(word);
                    // The listener is set again on every bind because holders are reused for other
                    // words. It captures this row's word.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordOperation.recordEvent(v.getContext(), "搜索-选中历史记录");
                            searchWord(word);
                        }
                    });
                    break;
                case TYPE_CLEAR:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordOperation.recordEvent(v.getContext(), "搜索-清除历史记录");
                            // Once the history is cleared, refresh rebuilds the list without the
                            // history title, words or clear row.
                            FacehubApi.getApi().getEmoticonApi().clearSearchHistory();
                            refresh();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mTypes.size();
        }
    }

    /**
     * Holds the history row's text view, looked up once when the holder is created.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView keyword;

        HistoryViewHolder(View itemView) {
            super(itemView);
            keyword = (TextView) itemView.findViewById(R.id.search_history_keyword);
        }
    }
}
