/*
 * Drives the Discovery tab against a stub server started once for the class. It covers hot-list
 * paging with its end and network-error footers, a push notification that opens the random page,
 * the trigger drag that draws a fresh set of eight, and the standalone random and discovery
 * screens. Each test launches its screens through a shared Screens helper, which settle closes
 * after the test. Waits go through a local await that also advances the main looper's clock, so
 * the app's animations and delayed posts actually run.
 */
package com.bellatec.facehub.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.DiscoveryActivity;
import com.bellatec.facehub.activities.RandomActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.receiver.JpushReceiver;
import com.bellatec.facehub.ui.fragment.RandomFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

/** The Discovery tab: hot emoticons page by page, random emoticons by the trigger, and its two screens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @BeforeClass
    public static void server() {
        // Every test below talks to this one server and its data, so counts such as the 22 public
        // emoticons are shared.
        AppTestSupport.startServer();
    }

    /**
     * Screens remembers what the tests launch so that settle can close it after each test.
     */
    private final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @After
    public void settle() throws Exception {
        screens.close();
    }

    /** Like AppTestSupport.await, but the app's clock moves too, so its animations and delays run. */
    private static void await(BooleanSupplier condition) throws Exception {
        // The timeout is ten seconds of wall-clock time, while the looper advances 20 ms per
        // round, so the app's clock can run well ahead of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor advances the paused main looper's clock and runs whatever falls due. Without
            // it, posted delays and animations would never fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The short real sleep gives background threads, such as network responses, time to
            // progress between checks.
            Thread.sleep(10);
        }
    }

    /** Drags the trigger's ball from the top of its track to the bottom and lets go. */
    private static void pullTrigger(View trigger) {
        View ball = trigger.findViewById(R.id.bar_ball);
        // The travel is the parent's height minus the ball's, e.g. 300 minus 60 gives 240 pixels.
        int track = ((View) ball.getParent()).getHeight() - ball.getHeight();
        // A zero or negative track means layout has not sized the views, and the drag would move
        // the ball nowhere.
        assertTrue(track > 0);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then move and up at 100 plus the track, so the ball is dragged its full
        // length in 200 ms.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100 + track, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 100 + track, 0));
    }

    private static RandomFragment randomFragment(Activity activity) {
        // The random page is a fragment in a pager, so it is found through the fragment manager
        // rather than by view id.
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof RandomFragment) return (RandomFragment) f;
        }
        throw new AssertionError("no random page");
    }

    private static List<String> shownRandomIds(Activity activity) {
        List<String> ids = new ArrayList<>();
        // mDatas is read by reflection to get the emoticons the random page currently holds.
        List<Emoticon> shown = ReflectionHelpers.getField(randomFragment(activity), "mDatas");
        for (Emoticon e : shown) ids.add(e.getUId());
        return ids;
    }

    /** Every random slot has put its shuffle away and shows what it drew. */
    private static boolean allSlotsShown(Activity activity) {
        // The eight slots are reached as random_0 plus i, which relies on their ids being
        // consecutive.
        for (int i = 0; i < 8; i++) {
            // A visible random_begin view means that slot is still shuffling.
            if (activity.findViewById(R.id.random_0 + i).findViewById(R.id.random_begin).getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void hotListLoadsItsSecondPageAtTheEnd() throws Exception {
        Activity main = screens.launch();
        main.findViewById(R.id.main2_radiobutton_discovery).performClick();
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.hot_rv);
        // the first page: 20 of the server's 22 public emoticons, most used first, and the footer
        await(() -> AppTestSupport.texts(hot).contains("赞 11") && hot.getAdapter().getItemCount() == 21);
        // After the first page, the no-more footer must not show yet.
        assertFalse(AppTestSupport.texts(hot).contains("ヽ(´･ω･`)ﾉ没有更多了"));

        // Scrolling to the footer loads the next page, growing 21 items to 23: all 22 emoticons
        // plus the footer.
        hot.smoothScrollToPosition(hot.getAdapter().getItemCount() - 1);
        await(() -> hot.getAdapter().getItemCount() == 23);
        // all 22 are in, and the end of the list says there is no more
        hot.smoothScrollToPosition(22);
        await(() -> AppTestSupport.texts(hot).contains("ヽ(´･ω･`)ﾉ没有更多了"));
    }

    @Test
    public void pushOpensRandomAndATriggerPullDrawsANewSet() throws Exception {
        // a push notification naming the random page: the receiver opens the main screen on it
        Context app = RuntimeEnvironment.getApplication();
        // EXTRA_EXTRA carries the push's JSON payload, and its page value of random picks the
        // random page.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"random\"}");
        new JpushReceiver().onReceive(app, opened);
        // The receiver only starts an activity, so the intent it started is launched here to see
        // where it lands.
        Activity main = screens.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Index 1 of the discovery pager is the random page, and index 1 of the main pager is the
        // discovery tab.
        await(() -> ((ViewPager) main.findViewById(R.id.discovery_vp)).getCurrentItem() == 1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main2_viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.actionbar_discovery_random_stroll).isSelected());

        // the first set, while the hot page loads beside it
        await(() -> shownRandomIds(main).size() == 8);
        // Three more seconds of looper time let the first set finish showing before it is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> first = shownRandomIds(main);

        pullTrigger(main.findViewById(R.id.random_trigger));
        // First wait for the set to change, then separately for all eight to appear, since the ids
        // change before the slots stop shuffling.
        await(() -> !shownRandomIds(main).equals(first));
        await(() -> shownRandomIds(main).size() == 8 && allSlotsShown(main));
        assertNotEquals(first, shownRandomIds(main));
    }

    @Test
    public void randomScreenDrawsEightEmoticons() throws Exception {
        RandomActivity random = screens.start(Robolectric.buildActivity(RandomActivity.class));
        GridView grid = (GridView) random.findViewById(R.id.random_grid);
        // each of the eight cells around the hidden middle one stops shuffling once its image is in
        await(() -> {
            // Nine children means the grid is laid out; index 4, the hidden middle cell, is
            // skipped below.
            if (grid.getChildCount() < 9) return false;
            for (int i = 0; i < 9; i++) {
                if (i != 4 && grid.getChildAt(i).findViewById(R.id.porthole_shade).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });
        // The randomWithCount list held in the API's container must have 8 emoticons, one per
        // outer cell.
        assertEquals(8, FacehubApi.getApi().getListContainer().get("randomWithCount").getCount());
    }

    @Test
    public void discoveryScreenShowsHotAndClosesOnBack() throws Exception {
        DiscoveryActivity discovery = screens.start(Robolectric.buildActivity(DiscoveryActivity.class));
        View hot = discovery.findViewById(R.id.hot_rv);
        await(() -> AppTestSupport.texts(hot).contains("赞 11"));
        // A back press on the standalone discovery screen finishes it.
        discovery.onBackPressed();
        assertTrue(discovery.isFinishing());
    }

    /** A saved session the server no longer accepts: the hot list's request fails and says so. */
    @Test
    public void failedHotRequestShowsTheNetworkErrorFooter() throws Exception {
        // Builds a new phone number each run: nanoTime mod 90000000 plus 10000000 gives eight
        // digits, e.g. 12345 becomes 10012345 and the number 13710012345.
        AppTestSupport.loginByPhone("137" + (10000000 + System.nanoTime() % 90000000));
        User user = FacehubApi.getApi().getUser();
        // Keeps the real user id but overwrites the saved token with one the server rejects.
        user.getContext().getSharedPreferences(User.USERDATA, Context.MODE_PRIVATE).edit()
                .putString("user_id", user.getId()).putString("auth_token", "expired").commit();
        // restore reloads the user from those preferences, so the app's requests now carry the
        // rejected token.
        user.restore();
        Activity main = screens.launch();
        main.findViewById(R.id.main2_radiobutton_discovery).performClick();
        View hot = main.findViewById(R.id.hot_rv);
        await(() -> AppTestSupport.texts(hot).contains("客官你还没有联网呢~￣へ￣~"));
        // No hot emoticon is shown alongside the error footer.
        assertFalse(AppTestSupport.texts(hot).contains("赞 11"));
    }
}
