/*
 * Robolectric tests that a guide shade appears over a screen the first time it opens and not the
 * second time. The stub server is started once for the class. Every test opens its screens through
 * a Screens helper that settle closes afterwards. The select-screen test logs in a new phone user
 * and opens the Collect tab's favourites, then starts the select screen from the intent the main
 * screen fired. The older-main-screen test starts Main2Activity directly and idles the main looper
 * past the splash. Both tap the shade away with tapThrough, then reopen the screen and expect an
 * empty container.
 */
package com.bellatec.facehub.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.Main2Activity;
import com.bellatec.facehub.ui.activitiy.SelectEmoticonActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shades of the select screen and of the older main screen: shown once, tapped through, remembered. */
@RunWith(RobolectricTestRunner.class)
public class GuideShadeScreensTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so both tests share one server.
        AppTestSupport.startServer();
    }

    /**
     * A new helper for every test instance, closed by settle after the test so its screens are
     * ended.
     */
    private final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @After
    public void settle() throws Exception {
        screens.close();
    }

    /** Taps each page of the shade in the container away, in order, checking that each shows. */
    private static void tapThrough(ViewGroup container, int... pages) {
        // Pages are checked in the order given. A page that only appears after the previous tap is
        // looked up when its turn comes.
        for (int id : pages) {
            View page = container.findViewById(id);
            assertEquals(View.VISIBLE, page.getVisibility());
            page.performClick();
        }
        // After the last tap the shade must have taken itself off the container, so an empty
        // container proves it closed.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void selectShadeShowsOnTheFirstSelectScreenOnly() throws Exception {
        // Builds "136" plus an eight-digit number from the clock. For example, a remainder of
        // 12345678 gives 22345678 and the phone "13622345678". This makes a new user who has not
        // yet seen the select shade.
        AppTestSupport.loginByPhone("136" + (10000000 + System.nanoTime() % 90000000));
        Activity main = screens.launch();
        main.findViewById(R.id.main2_radiobutton_collect).performClick();
        main.findViewById(R.id.tag_mark_favor).performClick();
        ViewGroup lists = (ViewGroup) main.findViewById(R.id.personal_lists);
        // More than one row means the collection has loaded before "选择" is tapped.
        AppTestSupport.await(() -> lists.getChildCount() > 1);

        // "选择" opens the select screen; its shade shows three pages over it
        main.findViewById(R.id.collect_edit).performClick();
        // The click only records the start intent under Robolectric, so screens.start builds the
        // select screen from that recorded intent.
        SelectEmoticonActivity first = screens.start(SelectEmoticonActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        assertTrue(container.getChildAt(0) instanceof GuideShadeMineSelect);
        tapThrough(container, R.id.guide_shade_0, R.id.guide_shade_1, R.id.guide_shade_2);

        // A second opening from the same main screen: the shade is now remembered, so the new
        // screen's container stays empty.
        main.findViewById(R.id.collect_edit).performClick();
        SelectEmoticonActivity second = screens.start(SelectEmoticonActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_shade_container)).getChildCount());
    }

    @Test
    public void rcmmdShadeShowsOnTheFirstStartOfTheOlderMainScreenOnly() {
        Activity first = screens.start(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the splash ends
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        // This shade has four pages, one more than the select screen's three.
        assertTrue(container.getChildAt(0) instanceof GuideShadeRcmmd);
        tapThrough(container, R.id.guide_shade_0, R.id.guide_shade_1, R.id.guide_shade_2, R.id.guide_shade_3);

        Activity second = screens.start(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_shade_container)).getChildCount());
    }
}
