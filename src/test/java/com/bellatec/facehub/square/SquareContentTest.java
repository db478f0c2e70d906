/*
 * Runs the Square tab's screens under Robolectric against the server that is started once for the
 * class. The screens are PackageListActivity opened for a section name, PackageDetailActivity
 * opened for a package_id, and MainActivity. detail builds a resumed detail screen, and login logs
 * a phone number in and waits for its LoginEvent. errorShown reads the loading view's error state
 * by reflection, and stored reads a user's lists from StubServer. The tests cover the detail's
 * grid, comments, thumbs-up preview, collect drawer and QQ share, the main screen's hand-off of a
 * package_id extra, the error state for an unknown id, and the paging of the Square list.
 */
package com.bellatec.facehub.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.activities.PackageListActivity;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.view.LoadingUI;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** The Square tab's content screens, started with the intents the app uses, against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class SquareContentTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void sectionListsItsPackages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageListActivity.class).putExtra("section", "日常");
        PackageListActivity activity = Robolectric.buildActivity(PackageListActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.package_list_rv);
        // The list fills only after its request returns, so the test waits on one package before
        // reading the rest.
        AppTestSupport.await(() -> AppTestSupport.texts(list).contains("打工人"));
        List<String> shown = AppTestSupport.texts(list);
        assertTrue(shown.contains("开心每一天"));
        // A package from another section must not be listed.
        assertFalse(shown.contains("喵星人日常"));
        assertTrue(shown.contains("20人收藏"));
    }

    @Test
    public void detailShowsEmoticonsAndComments() {
        PackageDetailActivity activity = detail("pk01");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.pkg_detail_bottom_rv);
        // An unknown package leaves the grid without an adapter, so a set adapter marks the
        // package as loaded.
        AppTestSupport.await(() -> grid.getAdapter() != null);
        // header, favour and share bar, then the package's four emoticons
        assertEquals(2 + 4, grid.getAdapter().getItemCount());
        View comments = activity.findViewById(R.id.comment_recyclerview);
        AppTestSupport.await(() -> AppTestSupport.texts(comments).contains("太可爱了！"));
        assertTrue(AppTestSupport.texts(comments).contains("已收藏"));
        assertEquals("喵星人日常", ((TextView) activity.findViewById(R.id.back_title_name)).getText().toString());
    }

    @Test
    public void thumbsUpAndCancelInThePreview() throws Exception {
        PackageDetailActivity activity = detail("pk02");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.pkg_detail_bottom_rv);
        AppTestSupport.await(() -> grid.getAdapter() != null);
        // Position 2 is the first emoticon after the two leading rows; scrolling there first gives
        // it a view holder to click.
        grid.scrollToPosition(2);
        AppTestSupport.await(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // Tapping the emoticon opens the preview that holds the thumbs-up button.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        TextView up = (TextView) activity.findViewById(R.id.preview_tv_up);
        AppTestSupport.await(() -> "点赞".contentEquals(up.getText()));
        up.performClick();
        AppTestSupport.await(() -> "已赞".contentEquals(up.getText()));
        Thread.sleep(1100); // the button takes one click a second
        up.performClick();
        AppTestSupport.await(() -> "点赞".contentEquals(up.getText()));
    }

    @Test
    public void savingThePackageMakesAList() {
        login("13800000701");
        PackageDetailActivity activity = detail("pk04");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.pkg_detail_bottom_rv);
        AppTestSupport.await(() -> grid.getAdapter() != null);
        View area = activity.findViewById(R.id.detail_area);
        // The favour bar is the activity's own detail_area when that is shown, and otherwise the
        // grid's area item; whichever one is used gets the click.
        if (!area.isShown()) area = grid.findViewById(R.id.area_item_fl);
        area.findViewById(R.id.favor_btn_group_id).performClick();

        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.collect_drawer).findViewById(R.id.horizontal_list);
        AppTestSupport.await(() -> lists.findViewHolderForAdapterPosition(0) != null);
        lists.findViewHolderForAdapterPosition(0).itemView.performClick(); // 新建列表
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_name) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("打工人合集");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String user = FacehubApi.getApi().getUser().getId();
        // stored returns null until the list exists, which only keeps the wait going; the contents
        // must be e13 to e16, then e11, in that order.
        AppTestSupport.await(() -> Arrays.asList("e13", "e14", "e15", "e16", "e11").equals(stored(user, "打工人合集")));
    }

    @Test
    public void sharingToQqSendsThePackageLink() {
        PackageDetailActivity activity = detail("pk02");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.pkg_detail_bottom_rv);
        AppTestSupport.await(() -> grid.getAdapter() != null);
        View area = activity.findViewById(R.id.detail_area);
        if (!area.isShown()) area = grid.findViewById(R.id.area_item_fl);
        // Counts the share bundles already recorded, so a share left by another test cannot
        // satisfy the wait.
        int before = Tencent.sent.size();
        area.findViewById(R.id.qq_btn_group).performClick();
        AppTestSupport.await(() -> Tencent.sent.size() > before);
        // The last recorded bundle is this share's.
        Bundle sent = Tencent.sent.get(Tencent.sent.size() - 1);
        assertEquals("http://www.stickers.example/showPackage/pk02", sent.getString("targetUrl"));
        assertEquals("汪星人来了", sent.getString("title"));
    }

    @Test
    public void postedCommentComesBack() {
        login("13800000702");
        PackageDetailActivity activity = detail("pk03");
        View comments = activity.findViewById(R.id.comment_recyclerview);
        // Waits for the first comments to load before a new one is posted.
        AppTestSupport.await(() -> ((RecyclerView) comments).getAdapter().getItemCount() > 0);
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("笑死我了");
        activity.findViewById(R.id.comment_send_btn).performClick();
        AppTestSupport.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // a new detail screen reads it back from the replacement
        PackageDetailActivity again = detail("pk03");
        View read = again.findViewById(R.id.comment_recyclerview);
        AppTestSupport.await(() -> AppTestSupport.texts(read).contains("笑死我了"));
    }

    @Test
    public void packageIdExtraOfMainActivityOpensTheDetail() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("package_id", "pk05");
        // Only create() runs, and that is enough for MainActivity to start the detail from the
        // package_id extra; the loop skips other starts until one names PackageDetailActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !PackageDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // The captured intent is replayed to build the detail screen the way the app started it.
        PackageDetailActivity activity = Robolectric.buildActivity(PackageDetailActivity.class, next).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.back_title_name);
        AppTestSupport.await(() -> "晚安合集".contentEquals(title.getText()));
    }

    @Test
    public void unknownPackageShowsTheError() throws Exception {
        PackageDetailActivity activity = detail("pk404");
        LoadingUI loading = (LoadingUI) activity.findViewById(R.id.loading_ui);
        AppTestSupport.await(() -> errorShown(loading));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.pkg_detail_bottom_rv);
        // Besides the error view, an unknown package leaves the grid with no adapter, and the
        // comment area's own loading view shows its error too.
        assertEquals(null, grid.getAdapter());
        LoadingUI commentsLoading = (LoadingUI) activity.findViewById(R.id.pkg_detail_comment_container).findViewById(R.id.loading_ui);
        AppTestSupport.await(() -> errorShown(commentsLoading));
    }

    @Test
    public void refusedCommentIsNotShown() {
        login("13800000703");
        PackageDetailActivity activity = detail("pk01");
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.comment_recyclerview);
        AppTestSupport.await(() -> AppTestSupport.texts(comments).contains("太可爱了！"));
        int before = comments.getAdapter().getItemCount();
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("   ");
        activity.findViewById(R.id.comment_send_btn).performClick();
        AppTestSupport.await(() -> "评论失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, comments.getAdapter().getItemCount());
    }

    @Test
    public void squareTabLoadsTheNextSectionsAtTheEnd() {
        // setup() resumes MainActivity, so the Square tab's list requests its first page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView square = (RecyclerView) main.findViewById(R.id.square_rv);
        AppTestSupport.await(() -> AppTestSupport.texts(square).contains("萌宠"));
        int firstPage = square.getAdapter().getItemCount();
        // the tab shows three sections a page; the replacement's fourth comes when the list is scrolled to its end
        square.smoothScrollToPosition(firstPage - 1);
        AppTestSupport.await(() -> {
            // Each poll also advances the main looper by 200 ms, so the smooth scroll keeps moving
            // until the end is reached.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return square.getAdapter().getItemCount() > firstPage;
        });
        // Jumps to the new last position so that the next section's rows are bound and their text
        // can be read.
        square.scrollToPosition(square.getAdapter().getItemCount() - 1);
        AppTestSupport.await(() -> AppTestSupport.texts(square).contains("搞笑") && AppTestSupport.texts(square).contains("吃瓜群众"));
    }

    /** Logs in and waits for the login's answer, as a user already logged in passes isLoginin at once. */
    private static void login(String phone) {
        AppTestSupport events = new AppTestSupport().listen();
        AppTestSupport.loginByPhone(phone);
        events.awaitEvent(LoginEvent.class);
        EventBus.getDefault().unregister(events);
    }

    private static PackageDetailActivity detail(String packageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class).putExtra("package_id", packageId);
        return Robolectric.buildActivity(PackageDetailActivity.class, intent).setup().get();
    }

    private static boolean errorShown(LoadingUI loading) {
        try {
            // mErrorView is private; if the field is missing, the test fails with an
            // AssertionError.
            java.lang.reflect.Field f = LoadingUI.class.getDeclaredField("mErrorView");
            f.setAccessible(true);
            return ((View) f.get(loading)).getVisibility() == View.VISIBLE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object stored(String userId, String name) {
        // Returns the contents of the user's first list with that name, or null when there is
        // none.
        for (Map<String, Object> l : StubServer.lists(userId)) {
            if (name.equals(l.get("name"))) return l.get("contents");
        }
        return null;
    }

}
