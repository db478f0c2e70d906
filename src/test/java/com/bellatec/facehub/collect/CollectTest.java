/*
 * Exercises the Collect tab's list and emoticon editing against the StubServer. Before each test a
 * new phone user logs in; after it, the test's screens are torn down and the user is logged out.
 * Tests go through the screens in a user's order: the launcher activity, the Collect tab, then the
 * list editor or the emoticon selector, each built from the intent the previous screen started.
 * Each test then waits until the StubServer's record, the user's ListDAO rows and the visible rows
 * agree. The idle helper advances the main looper in twenty-millisecond steps while the same real
 * time passes, so answers from other threads can land between steps.
 */
package com.bellatec.facehub.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.activitiy.EditListActivity;
import com.bellatec.facehub.ui.activitiy.SelectEmoticonActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The Collect tab: the user's lists shown, created, renamed, reordered and removed, and emoticons
 * removed from a list or moved out of it, each checked on the screen, in the local database and on
 * the replacement. The screen is tall enough for the list column to show every list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CollectTest {

    /**
     * Runs once before any test in the class, so the app's first requests already reach the
     * StubServer.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private final java.util.List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set right after login and used to pick out this user's lists on the StubServer and in
     * ListDAO.
     */
    private String userId;
    /**
     * The launcher activity opened by openMyCollection; tests reach into it again after the editor
     * or selector closes.
     */
    private Activity main;

    @Before
    public void login() {
        // a user an earlier test left logged in would make loginByPhone return before the new login
        if (FacehubApi.getApi().getUser().isLoginin()) FacehubApi.getApi().logout();
        // For a non-negative nanoTime, the suffix falls between 10000000 and 99999999, giving an
        // eleven-digit number; nanoTime 123456789012 leaves 66789012, so the phone is
        // "13776789012".
        AppTestSupport.loginByPhone("137" + (10000000 + System.nanoTime() % 90000000));
        userId = FacehubApi.getApi().getUser().getId();
    }

    /** Closes the screens and goes back to the guest user, so later tests find the app as it starts. */
    @After
    public void settle() throws Exception {
        // Idling first lets pending timers and server answers run while the screens still exist.
        idle(3000);
        // Takes each screen through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        idle(1500);
        // Logs out last, after the screens are gone, so the next test starts from the guest user.
        FacehubApi.getApi().logout();
    }

    /**
     * Loops on real time rather than a count, so the looper's clock moves about as fast as the
     * wall clock.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Records the controller before setup, then returns the created, started and resumed activity.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        started.add(screen);
        return screen.setup().get();
    }

    /** The launcher activity, on the Collect tab, "my collection" chosen, the lists shown. */
    private void openMyCollection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the screen opened is the one the
        // manifest names.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Switches to the Collect tab and then picks the "my collection" tag, in that order.
        main.findViewById(R.id.main2_radiobutton_collect).performClick();
        main.findViewById(R.id.tag_mark_favor).performClick();
        // The names are read from the StubServer first, and the wait ends once the list column
        // shows them all; containsAll allows extra rows such as the edit row.
        java.util.List<String> names = serverNames();
        AppTestSupport.await(() -> AppTestSupport.texts(main.findViewById(R.id.personal_lists)).containsAll(names));
    }

    /** "编辑列表", the first row of the list column, opens the list editor. */
    private EditListActivity openEditor() throws Exception {
        openMyCollection();
        ListView lists = (ListView) main.findViewById(R.id.personal_lists);
        // The edit row is the column's first child, which the following assertion checks by its
        // text.
        View editRow = lists.getChildAt(0);
        assertEquals("编辑列表", ((TextView) editRow.findViewById(R.id.list_name)).getText().toString());
        editRow.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the row started the list editor before building it from the same intent.
        assertEquals(EditListActivity.class.getName(), next.getComponent().getClassName());
        return start(EditListActivity.class, next);
    }

    /**
     * Keeps the StubServer's order, which the reorder test compares against exactly.
     */
    private java.util.List<String> serverNames() {
        java.util.List<String> names = new ArrayList<>();
        for (Map<String, Object> list : StubServer.lists(userId)) names.add((String) list.get("name"));
        return names;
    }

    private java.util.List<String> localNames() {
        java.util.List<String> names = new ArrayList<>();
        // Only the rows whose USER_ID is this test's user, so lists left by earlier users do not
        // count.
        for (List list : ListDAO.where("USER_ID=?", new String[]{userId})) names.add(list.getName());
        return names;
    }

    /**
     * A list made through the app's own call, before the screen opens; it waits for the list's
     * own (delayed) save, which would otherwise add a second row after the screen's sync.
     */
    private List createList(String name) {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        List[] made = new List[1];
        FacehubApi.getApi().getListApi().create(name, new ListCreateInterface() {
            @Override
            public void onListCreated(List list) {
                made[0] = list;
            }

            @Override
            public void onFail() {
            }
        });
        // If onFail is called instead, made[0] stays null and the wait fails after thirty seconds.
        AppTestSupport.await(() -> made[0] != null && localNames().contains(name));
        return made[0];
    }

    /** Types into the shown dialog's name field and presses its confirm button. */
    private static void confirm(String name) throws InterruptedException {
        // The dialog appears through posted work, so the looper is idled before it is looked up.
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A null name leaves the name field alone, for confirm-only dialogs such as removal.
        if (name != null) ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click gives the button's handler and any request it starts time to
        // begin.
        idle(100);
    }

    private static View rowNamed(RecyclerView rows, String name) {
        // Searches only the rows the recycler has laid out, which the tall screen makes cover
        // every list.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.edit_list_item_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void createsAList() throws Exception {
        EditListActivity editor = openEditor();
        editor.findViewById(R.id.edit_list_addlist).performClick();
        confirm("出游");

        // Creation must appear in all three places: on the StubServer, in the local database and
        // in the editor's rows.
        AppTestSupport.await(() -> serverNames().contains("出游"));
        AppTestSupport.await(() -> localNames().contains("出游"));
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.edit_list_recyclerview);
        AppTestSupport.await(() -> AppTestSupport.texts(rows).contains("出游"));
    }

    @Test
    public void emptyNameCreatesNoList() throws Exception {
        EditListActivity editor = openEditor();
        java.util.List<String> before = serverNames();
        editor.findViewById(R.id.edit_list_addlist).performClick();
        // An empty name is confirmed to check the refusal path.
        confirm("");

        assertEquals("列表名称不得为空哦", ShadowToast.getTextOfLatestToast());
        // After the toast, idling gives any stray request time to arrive before both stores are
        // compared with their earlier state.
        idle(1500);
        assertEquals(before, serverNames());
        assertEquals(before, localNames());
    }

    @Test
    public void renamesAList() throws Exception {
        createList("旧名");
        EditListActivity editor = openEditor();
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.edit_list_recyclerview);
        rowNamed(rows, "旧名").findViewById(R.id.edit_list_item_rename).performClick();
        confirm("新名");

        // Requiring the old name to be gone as well proves a rename and not a second list.
        AppTestSupport.await(() -> serverNames().contains("新名") && !serverNames().contains("旧名"));
        AppTestSupport.await(() -> localNames().contains("新名") && !localNames().contains("旧名"));
        AppTestSupport.await(() -> AppTestSupport.texts(rows).contains("新名"));
    }

    @Test
    public void removesAList() throws Exception {
        createList("要删的");
        EditListActivity editor = openEditor();
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.edit_list_recyclerview);
        rowNamed(rows, "要删的").findViewById(R.id.edit_list_item_delete).performClick();
        // Removal asks only for a confirmation, so no name is typed.
        confirm(null);

        AppTestSupport.await(() -> !serverNames().contains("要删的"));
        AppTestSupport.await(() -> !localNames().contains("要删的"));
        AppTestSupport.await(() -> !AppTestSupport.texts(rows).contains("要删的"));
    }

    /** A touch event for the view, at a point in its own coordinates. */
    private static void touch(View view, long downTime, int action, float x, float y) {
        // Every event in a gesture shares the same down time so the recycler treats them as one
        // gesture; the event time is now and no meta keys are held.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event goes to the recycler in its own coordinates, so it passes through the
        // recycler's touch handling on its way to the row.
        view.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched.
        event.recycle();
    }

    @Test
    public void reordersListsByDragAndSyncs() throws Exception {
        createList("甲");
        createList("乙");
        EditListActivity editor = openEditor();
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.edit_list_recyclerview);
        // Lets the rows lay out, so their tops and heights are real numbers.
        idle(200);
        View second = rowNamed(rows, "乙"), first = rowNamed(rows, "甲");
        View handle = second.findViewById(R.id.edit_list_item_drag);
        // Example: with 60-pixel rows, "甲" at top 60 and "乙" at top 120, the press is at y 150 and
        // the target is 150 − 60 − 8 = 82, just above "甲"'s centre.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        float to = y - (second.getTop() - first.getTop()) - 8;
        long down = SystemClock.uptimeMillis();
        // "乙"'s handle is held and moved up over "甲", then let go
        touch(rows, down, MotionEvent.ACTION_DOWN, x, y);
        // Moves up eight pixels at a time; in the example, moves land at 150, 142 and so on down
        // to 86, nine in all.
        for (float at = y; at > to; at -= 8) {
            touch(rows, down, MotionEvent.ACTION_MOVE, x, at);
            idle(30);
        }
        // The loop stops above the target, so one last move lands on it exactly.
        touch(rows, down, MotionEvent.ACTION_MOVE, x, to);
        idle(30);
        touch(rows, down, MotionEvent.ACTION_UP, x, to);
        idle(500);

        // The default list stays first, followed by the two lists in their new order.
        java.util.List<String> order = Arrays.asList("默认分组", "乙", "甲");
        AppTestSupport.await(() -> serverNames().equals(order));
        java.util.List<String> shown = new ArrayList<>();
        // The API's in-memory lists must already be in the new order when the StubServer is.
        for (List list : FacehubApi.getApi().getLists()) shown.add(list.getName());
        assertEquals(order, shown);
        editor.findViewById(R.id.edit_list_back).performClick();
        assertTrue(editor.isFinishing());
        ListView column = (ListView) main.findViewById(R.id.personal_lists);
        // subList(1, 4) skips the edit row and covers the three lists.
        AppTestSupport.await(() -> AppTestSupport.texts(column).subList(1, 4).equals(order));

        // the local database takes the new order with the next sync: a pull on the grid
        assertFalse(localNames().equals(order));
        // Pulls the grid's refresh layout down 600 pixels in twenty-pixel steps, 31 moves, then
        // lets go.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.mine_swipe_refresh);
        touch(pull, down = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 100);
        for (int dy = 0; dy <= 600; dy += 20) {
            touch(pull, down, MotionEvent.ACTION_MOVE, 300, 100 + dy);
            idle(20);
        }
        touch(pull, down, MotionEvent.ACTION_UP, 300, 700);
        // Letting go far enough down puts the layout into its refreshing state.
        assertTrue(pull.isRefreshing());
        // the spinner tells the app at the end of its animation, which runs only where the screen
        // is drawn: the listener the app set is called as the spinner would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads the private mListener field of SwipeRefreshLayout to get the listener the app
        // registered and call it directly.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh's sync is what brings the local database into the new order.
        AppTestSupport.await(() -> localNames().equals(order));
    }

    @Test
    public void removesChosenEmoticonsOfTheCurrentList() throws Exception {
        openMyCollection();
        // three emoticons collected into the first list, the current one: it shows them after the
        // add cell
        List first = FacehubApi.getApi().getLists().get(0);
        ArrayList<Emoticon> three = new ArrayList<>();
        // Collects three emoticons, e01, e02 and e03, into the first list, which is the current
        // one.
        for (String id : Arrays.asList("e01", "e02", "e03")) three.add(new Emoticon(id));
        FacehubApi.getApi().getListApi().add(first, three);
        // The wait ends once the StubServer holds the last of the three.
        AppTestSupport.await(() -> StubServer.lists(userId).get(0).get("contents").toString().contains("e03"));
        View grid = main.findViewById(R.id.dynamic_grid);
        // Four grid cells are expected: the three emoticons plus the add cell.
        AppTestSupport.await(() -> ((android.widget.AdapterView<?>) grid).getAdapter().getCount() == 4);

        main.findViewById(R.id.collect_edit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectEmoticonActivity.class.getName(), next.getComponent().getClassName());
        // The selector receives position 0, the current list, as "currentPos".
        assertEquals(0, next.getIntExtra("currentPos", -1));
        SelectEmoticonActivity select = start(SelectEmoticonActivity.class, next);
        RecyclerView cells = (RecyclerView) select.findViewById(R.id.select_emoticon_recyclerview);
        // After layout, the selector shows just the three emoticons, with no add cell.
        idle(200);
        assertEquals(3, cells.getChildCount());
        // Delete stays disabled until at least one emoticon is chosen.
        assertFalse(select.findViewById(R.id.select_emoticon_delete).isEnabled());
        // Chooses e01 and e02, so e03 is the one expected to remain.
        cells.getChildAt(0).performClick();
        cells.getChildAt(1).performClick();
        select.findViewById(R.id.select_emoticon_delete).performClick();
        confirm(null);

        AppTestSupport.await(select::isFinishing);
        // The StubServer's first list keeps only e03.
        assertEquals(Arrays.asList("e03"), StubServer.lists(userId).get(0).get("contents"));
        // The list is looked up again by UID on each poll, so the wait sees the database's current
        // row.
        AppTestSupport.await(() -> ListDAO.findBy("UID", first.getUid()) != null
                && ListDAO.findBy("UID", first.getUid()).getEmoticons().size() == 1);
        assertEquals("e03", ListDAO.findBy("UID", first.getUid()).getEmotcionAt(0).getUId());
        // The grid is expected to show two cells: e03 plus the add cell.
        AppTestSupport.await(() -> ((android.widget.AdapterView<?>) grid).getAdapter().getCount() == 2);
    }

    @Test
    public void movesChosenEmoticonsToAnotherList() throws Exception {
        // The target list is made before the screen opens, so it is the only list besides the
        // current one.
        List target = createList("目标");
        openMyCollection();
        List first = FacehubApi.getApi().getLists().get(0);
        ArrayList<Emoticon> two = new ArrayList<>();
        for (String id : Arrays.asList("e01", "e02")) two.add(new Emoticon(id));
        FacehubApi.getApi().getListApi().add(first, two);
        // Waits on the in-memory list's count rather than the StubServer.
        AppTestSupport.await(() -> first.getCount() == 2);

        main.findViewById(R.id.collect_edit).performClick();
        SelectEmoticonActivity select = start(SelectEmoticonActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView cells = (RecyclerView) select.findViewById(R.id.select_emoticon_recyclerview);
        idle(200);
        // Only the first emoticon, e01, is chosen to move.
        cells.getChildAt(0).performClick();
        select.findViewById(R.id.select_emoticon_move).performClick();
        idle(100);
        // the other lists are offered; the only other one is chosen
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice offers the lists other than the current one; here that is just the target.
        assertEquals(1, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(0);

        AppTestSupport.await(select::isFinishing);
        // e02 stays in the first list on the StubServer, and e01 moves to the second.
        assertEquals(Arrays.asList("e02"), StubServer.lists(userId).get(0).get("contents"));
        assertEquals(Arrays.asList("e01"), StubServer.lists(userId).get(1).get("contents"));
        // Both lists must hold one emoticon each in the local database before the moved one is
        // checked.
        AppTestSupport.await(() -> ListDAO.findBy("UID", target.getUid()).getEmoticons().size() == 1
                && ListDAO.findBy("UID", first.getUid()).getEmoticons().size() == 1);
        assertEquals("e01", ListDAO.findBy("UID", target.getUid()).getEmotcionAt(0).getUId());
    }
}
