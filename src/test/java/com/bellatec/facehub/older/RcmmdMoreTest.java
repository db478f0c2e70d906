/*
 * Drives the recommend section's "more" screen under Robolectric against the server that
 * AppTestSupport.startServer starts once for the class. Each test first fetches the recommend
 * sections through FacehubApi and waits until section ss02 is known. It then starts
 * RcmmdMoreActivity with a sectionId extra, so the screen can look the section up. The tests check
 * the list's title and paging, the empty list for an unknown id, and the collect path. On that
 * path a logged-out tap raises the login prompt, and a logged-in tap opens the collect drawer,
 * whose first entry makes a new list that StubServer then holds.
 */
package com.bellatec.facehub.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdMoreActivity;
import com.bellatec.facehub.api.Recommend;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.dialog.LoginConfirmDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The recommend section's "more" screen: the section's packages, page by page as the list scrolls to its end. */
@RunWith(RobolectricTestRunner.class)
public class RcmmdMoreTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test, so every open call below can reach the server.
        AppTestSupport.startServer();
    }

    /** Loads the recommend page's sections, as the recommend page does before its "more" is tapped, and opens the screen. */
    private static RcmmdMoreActivity open(String sectionId) {
        // The wait is always on ss02, whatever sectionId is given, so an unknown id still meets
        // loaded sections and the test sees only the screen's own handling of the miss.
        Recommend recommend = FacehubApi.getApi().getRecommend();
        recommend.getSectionsFromServer();
        AppTestSupport.await(() -> recommend.getSectionById("ss02") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RcmmdMoreActivity.class).putExtra("sectionId", sectionId);
        // Fails here with a plain assertion if the manifest does not resolve the activity, instead
        // of deep inside buildActivity.
        assertNotNull(intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0));
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out when this returns.
        return Robolectric.buildActivity(RcmmdMoreActivity.class, intent).setup().get();
    }

    /**
     * Reads only the laid-out children, so the result is what is on screen, not the whole adapter;
     * rows with no name view, such as the footer, add nothing.
     */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.more_item_name);
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheSectionsPackagesAndLoadsTheNextPageAtTheEnd() {
        RcmmdMoreActivity a = open("ss02");
        assertEquals("日常", ((TextView) a.findViewById(R.id.rcmmd_more_title_text)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.rcmmd_more_list);
        // the first page: ten of the section's eleven packages, and the footer row
        AppTestSupport.await(() -> list.getAdapter().getCount() == 11 && shownNames(list).contains("开心每一天"));
        // Child 1 is the second visible row; its subtitle must match that package's text from the
        // server.
        assertEquals("上班也要有表情", ((TextView) list.getChildAt(1).findViewById(R.id.more_item_subtitle)).getText().toString());

        // Selecting the last adapter position scrolls the list to its end, which asks for the next
        // page; the count then goes from 11 to 12, the eleventh package plus the footer.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.await(() -> list.getAdapter().getCount() == 12);
        // Selecting the new end brings the added row into the laid-out children, where shownNames
        // can see it.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.await(() -> shownNames(list).contains("随手一发"));
    }

    @Test
    public void anUnknownSectionShowsAnEmptyListWithTheDefaultTitle() {
        RcmmdMoreActivity a = open("no-such-section");
        assertEquals("更多表情包", ((TextView) a.findViewById(R.id.rcmmd_more_title_text)).getText().toString());
        assertEquals(0, ((ListView) a.findViewById(R.id.rcmmd_more_list)).getAdapter().getCount());
    }

    @Test
    public void quickCollectAsksALoggedOutUserToLogInAndSavesThePackageIntoAList() {
        // The login prompt is expected only for a logged-out user, so any logged-in user is logged
        // out first.
        if (FacehubApi.getApi().getUser().isLoginin()) FacehubApi.getApi().logout();
        RcmmdMoreActivity a = open("ss02");
        ListView list = (ListView) a.findViewById(R.id.rcmmd_more_list);
        AppTestSupport.await(() -> shownNames(list).contains("打工人"));
        View drawer = a.findViewById(R.id.more_collect_drawer);
        list.getChildAt(1).findViewById(R.id.more_collect).performClick();
        // getFragments() is checked for null before it is streamed.
        AppTestSupport.await(() -> a.getSupportFragmentManager().getFragments() != null
                && a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginConfirmDialog));
        // While the login prompt is up, the collect drawer must not be shown.
        assertTrue(drawer.getVisibility() != View.VISIBLE);

        // Once logged in, the same row's collect button opens the drawer instead of the prompt.
        AppTestSupport.loginByPhone("13800001601");
        list.getChildAt(1).findViewById(R.id.more_collect).performClick();
        RecyclerView lists = (RecyclerView) drawer.findViewById(R.id.horizontal_list);
        // The click below needs a view holder at position 0, so the wait covers both the drawer's
        // visibility and that binding.
        AppTestSupport.await(() -> drawer.getVisibility() == View.VISIBLE && lists.findViewHolderForAdapterPosition(0) != null);
        lists.findViewHolderForAdapterPosition(0).itemView.performClick(); // 新建列表
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit_name) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new-list dialog opens with the package's name already filled in.
        assertEquals("打工人", ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String user = FacehubApi.getApi().getUser().getId();
        // Confirming must leave a list with that name on the server whose contents are the
        // package's emoticons in this order: e13 to e16, then e11.
        AppTestSupport.await(() -> StubServer.lists(user).stream().anyMatch(l -> "打工人".equals(l.get("name"))
                && Arrays.asList("e13", "e14", "e15", "e16", "e11").equals(l.get("contents"))));
    }
}
