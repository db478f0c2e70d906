package com.bellatec.facehub.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.Main2Activity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.activitiy.SelectEmoticonActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shades of the select screen and of the older main screen: shown once, tapped through, remembered. */
@RunWith(RobolectricTestRunner.class)
public class GuideShadeScreensTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        FacehubApi.getApi().logout();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        started.add(screen);
        return screen.setup().get();
    }

    /** Taps each page of the shade in the container away, in order, checking that each shows. */
    private static void tapThrough(ViewGroup container, int... pages) {
        for (int id : pages) {
            View page = container.findViewById(id);
            assertEquals(View.VISIBLE, page.getVisibility());
            page.performClick();
        }
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void selectShadeShowsOnTheFirstSelectScreenOnly() throws Exception {
        AppTestSupport.loginByPhone("136" + (10000000 + System.nanoTime() % 90000000));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        main.findViewById(R.id.main2_radiobutton_collect).performClick();
        main.findViewById(R.id.tag_mark_favor).performClick();
        ViewGroup lists = (ViewGroup) main.findViewById(R.id.personal_lists);
        AppTestSupport.await(() -> lists.getChildCount() > 1);

        // "选择" opens the select screen; its shade shows three pages over it
        main.findViewById(R.id.collect_edit).performClick();
        SelectEmoticonActivity first = start(SelectEmoticonActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        assertTrue(container.getChildAt(0) instanceof GuideShadeMineSelect);
        tapThrough(container, R.id.guide_shade_0, R.id.guide_shade_1, R.id.guide_shade_2);

        main.findViewById(R.id.collect_edit).performClick();
        SelectEmoticonActivity second = start(SelectEmoticonActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_shade_container)).getChildCount());
    }

    @Test
    public void rcmmdShadeShowsOnTheFirstStartOfTheOlderMainScreenOnly() {
        Activity first = start(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the splash ends
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        assertTrue(container.getChildAt(0) instanceof GuideShadeRcmmd);
        tapThrough(container, R.id.guide_shade_0, R.id.guide_shade_1, R.id.guide_shade_2, R.id.guide_shade_3);

        Activity second = start(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_shade_container)).getChildCount());
    }
}
