/*
 * Exercises the search screens under Robolectric: Search2Activity, started with a bundle that
 * carries searchWidth, and the older SearchActivity. Every activity is built through start, which
 * records its controller in the shared opened list. After each test, close pauses, stops and
 * destroys each recorded screen and removes it from the EventBus. A test types a word or taps a
 * hot tag, then reads back the result cells; shownEmoticons gets each cell's image uri from
 * SpImageView by reflection and takes the emoticon id from the file name. Other tests cover the
 * package tab, the history kept in SearchHistoryDAO and its clearing, the refusal of a blank word,
 * and the older screen's grid and end-of-paging toast.
 */
package com.bellatec.facehub.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SearchActivity;
import com.bellatec.facehub.db.dao.SearchHistoryDAO;
import com.bellatec.facehub.ui.activitiy.Search2Activity;
import com.bellatec.facehub.ui.view.FlowLayout;
import com.bellatec.facehub.ui.view.HotTagItem;
import com.bellatec.facehub.ui.view.SpImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The search screen as the Square tab's search bar opens it, and the older search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Search results reach every screen that listens, so each test closes the ones it opened. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        // Destroying may leave a screen registered, so each one still on the default EventBus is
        // unregistered as well.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
            if (EventBus.getDefault().isRegistered(controller.get())) EventBus.getDefault().unregister(controller.get());
        }
        // Emptied so that the next test closes only what it opened itself.
        opened.clear();
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Started with the intent the Square tab's search bar sends. */
    private static Search2Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search2Activity.class);
        Bundle bundle = new Bundle();
        // Here searchWidth travels in a bundle, while the older screen's test puts it as a plain
        // extra; putExtras merges the bundle, so both arrive as the same int extra.
        bundle.putInt("searchWidth", 200);
        intent.putExtras(bundle);
        return start(Search2Activity.class, intent);
    }

    private static void search(Search2Activity a, String word) {
        ((EditText) a.findViewById(R.id.search_keyword)).setText(word);
        a.findViewById(R.id.search_go).performClick();
    }

    /** Emoticon results reach every listening screen, so a test waits for its own before it ends. */
    private static void awaitEmoticonPage(Search2Activity a) {
        // Calls rows only for its wait; the returned list is dropped.
        rows((RecyclerView) a.findViewById(R.id.search_single_recyclerview));
    }

    /** The result rows (the list's footer row left out) once the first page has come. */
    private static List<View> rows(final RecyclerView list) {
        // A count above 1 means at least one result besides the footer, so an empty first page
        // keeps this waiting.
        AppTestSupport.await(() -> list.getAdapter().getItemCount() > 1);
        List<View> rows = new ArrayList<>();
        // The last adapter position, the footer, is left out, and only positions that have a view
        // holder, meaning bound rows, are returned.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    /** The emoticons whose images the result cells show (files are named by emoticon id). */
    private static TreeSet<String> shownEmoticons(Search2Activity a) {
        final RecyclerView grid = (RecyclerView) a.findViewById(R.id.search_single_recyclerview);
        final TreeSet<String> ids = new TreeSet<>();
        AppTestSupport.await(() -> {
            ids.clear();
            List<View> cells = rows(grid);
            for (View cell : cells) {
                // A uri containing "/e05full" yields e05; a cell whose uri does not match adds
                // nothing, which keeps the id count below the cell count.
                Matcher m = Pattern.compile("/(e\\d+)full").matcher(shownFile(cell.findViewById(R.id.search_single_image)));
                if (m.find()) ids.add(m.group(1));
            }
            // Done only when every cell gave its own id, so an image not yet set, or two cells
            // with one id, make the wait repeat.
            return !cells.isEmpty() && ids.size() == cells.size();
        });
        return ids;
    }

    private static String shownFile(View image) {
        try {
            // Reads the private imgUri field; String.valueOf turns a null uri into "null", which
            // the pattern does not match.
            Field uri = SpImageView.class.getDeclaredField("imgUri");
            uri.setAccessible(true);
            return String.valueOf(uri.get(image));
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test as an assertion rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The "history" rows of the hot tags and history list, in order. */
    private static List<String> historyRows(Search2Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.search_hh_recyclerview);
        // A 4000-pixel-high layout lets all history rows be laid out at once, where a screen-high
        // one might leave later rows unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView keyword = (TextView) list.getChildAt(i).findViewById(R.id.search_history_keyword);
            // Children with no keyword view, such as the FlowLayout of hot tags, are skipped, so
            // only history words are returned.
            if (keyword != null) words.add(keyword.getText().toString());
        }
        return words;
    }

    @Test
    public void keywordFindsEmoticons() {
        Search2Activity a = open();
        search(a, "dog");
        // Ids are compared as sorted sets, so the order in which the grid shows them does not
        // matter.
        assertEquals(new TreeSet<>(Arrays.asList("e05", "e06", "e07", "e08")), shownEmoticons(a));
    }

    @Test
    public void keywordFindsPackages() {
        Search2Activity a = open();
        search(a, "猫");
        awaitEmoticonPage(a);
        a.findViewById(R.id.search_tab_package).performClick();
        List<String> names = new ArrayList<>();
        for (View row : rows((RecyclerView) a.findViewById(R.id.search_package_recyclerview))) {
            names.add(((TextView) row.findViewById(R.id.package_name)).getText().toString());
        }
        // pk01, pk03 and pk05 of the replacement's data
        assertEquals(Arrays.asList("喵星人日常", "开心每一天", "晚安合集"), names);
    }

    @Test
    public void hotTagSearches() {
        Search2Activity a = open();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.search_hh_recyclerview);
        // Child 1 must be the FlowLayout of hot tags; the wait covers both its binding and its
        // type.
        AppTestSupport.await(() -> list.getChildCount() > 1 && list.getChildAt(1) instanceof FlowLayout);
        FlowLayout tags = (FlowLayout) list.getChildAt(1);
        TextView dogTag = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("狗".equals(((TextView) tags.getChildAt(i)).getText().toString())) dogTag = (TextView) tags.getChildAt(i);
        }
        // If no tag has that text, dogTag stays null and this click throws, which fails the test.
        dogTag.performClick();
        assertEquals("狗", ((EditText) a.findViewById(R.id.search_keyword)).getText().toString());
        assertEquals(new TreeSet<>(Arrays.asList("e05", "e06", "e07", "e08")), shownEmoticons(a));
    }

    @Test
    public void historyIsKeptAndCleared() {
        Search2Activity a = open();
        search(a, "晚安");
        awaitEmoticonPage(a);
        // Clearing the keyword brings back the hot tags and history list, and its first history
        // row must be the word just searched.
        a.findViewById(R.id.search_clear).performClick();
        assertEquals("晚安", historyRows(a).get(0));
        assertEquals("晚安", SearchHistoryDAO.get().get(0));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.search_hh_recyclerview);
        list.getChildAt(list.getChildCount() - 1).performClick();   // 清除历史记录
        assertEquals(0, historyRows(a).size());
        assertEquals(0, SearchHistoryDAO.get().size());
        // A freshly opened screen must also show no history, so the clearing reached storage and
        // not only this list.
        assertEquals(0, historyRows(open()).size());
    }

    @Test
    public void emptyKeywordIsRefused() {
        Search2Activity a = open();
        // Copied, so later changes to what SearchHistoryDAO.get returns cannot make the comparison
        // pass.
        List<String> before = new ArrayList<>(SearchHistoryDAO.get());
        // A word made only of spaces counts as empty: a toast shows, the result view stays hidden
        // and the history is unchanged.
        search(a, "  ");
        assertEquals("请输入关键词!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.search_result).getVisibility());
        assertEquals(before, SearchHistoryDAO.get());
    }

    @Test
    public void olderSearchScreenSearchesItsHotTag() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("searchWidth", 200);
        SearchActivity a = start(SearchActivity.class, intent);
        // Runs the main looper's work posted within the next second before the tag area is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the opening animation
        ViewGroup area = (ViewGroup) a.findViewById(R.id.hot_tags_area);
        AppTestSupport.await(() -> area.getChildCount() > 0);
        HotTagItem dog = find(area, "狗");
        dog.performClick();
        assertEquals("狗", ((EditText) a.findViewById(R.id.key_word_text)).getText().toString());
        GridView grid = (GridView) a.findViewById(R.id.search_result_grid);
        // The grid starts with search_column padding cells, so results are counted above that
        // number; with e05 to e08 found, the count is padding plus 4.
        int padding = a.getResources().getInteger(R.integer.search_column);
        AppTestSupport.await(() -> grid.getAdapter().getCount() > padding);
        assertEquals(View.VISIBLE, a.findViewById(R.id.result).getVisibility());
        assertEquals(4, grid.getAdapter().getCount() - padding);   // e05 to e08
        // the grid asks for a next page at once; its empty answer ends the paging
        AppTestSupport.await(() -> "没有更多啦╮(╯_╰)╭".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static HotTagItem find(View view, String tag) {
        // Walks the view tree depth-first and returns the first HotTagItem whose tag equals the
        // given text, or null.
        if (view instanceof HotTagItem && tag.equals(((HotTagItem) view).getHotTag())) return (HotTagItem) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HotTagItem found = find(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
