/*
 * Drives the app's main activity under Robolectric against a stub server that is started once for
 * the whole class. Each test logs in or launches through the shared Screens helper, which is
 * closed after every test. The tests click tab buttons and wait on the texts shown. The logout
 * test reads fields inside the tab fragments by name. The guide test launches the app twice and
 * inspects the activities each launch starts.
 */
package com.bellatec.facehub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SettingsActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.activitiy.GuideActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The app started from its manifest: the main screen's three tabs and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @After
    public void settle() throws Exception {
        screens.close();
    }

    @Test
    public void tabsShowTheirFirstContentFromTheServer() throws Exception {
        // For a non-negative nanoTime the suffix lies in 10000000..99999999, so the number has 11
        // digits; a remainder of 5 gives 13910000005. The number varies from call to call.
        AppTestSupport.loginByPhone("139" + (10000000 + System.nanoTime() % 90000000));
        String userId = FacehubApi.getApi().getUser().getId();
        Activity main = screens.launch();
        ViewPager pages = (ViewPager) main.findViewById(R.id.main2_viewpager);

        // Square: the server's sections, each row named
        View square = main.findViewById(R.id.square_rv);
        // Both section names must appear among the strings collected from the square list; await
        // checks the condition repeatedly rather than once.
        AppTestSupport.await(() -> AppTestSupport.texts(square).containsAll(Arrays.asList("萌宠", "日常")));

        // Discovery: the hot list, most used emoticon first (e09 in stubs/server/data: 11 thumbs up)
        main.findViewById(R.id.main2_radiobutton_discovery).performClick();
        // The radio buttons map to pager pages: discovery is page 1 and collect is page 2.
        assertEquals(1, pages.getCurrentItem());
        View hot = main.findViewById(R.id.hot_rv);
        AppTestSupport.await(() -> AppTestSupport.texts(hot).contains("赞 11"));

        // Collect: "my collection" lists the user's lists as the server has them
        main.findViewById(R.id.main2_radiobutton_collect).performClick();
        assertEquals(2, pages.getCurrentItem());
        main.findViewById(R.id.tag_mark_favor).performClick();
        List<String> names = new ArrayList<>();
        // Expected names are read from the stub server's data for this user id, not written into
        // the test.
        for (Map<String, Object> list : StubServer.lists(userId)) names.add((String) list.get("name"));
        // Without this check, an empty list would make the containsAll below pass trivially.
        assertTrue(names.size() > 0);
        View lists = main.findViewById(R.id.personal_lists);
        AppTestSupport.await(() -> AppTestSupport.texts(lists).containsAll(names));
    }

    /** A logout in the settings puts the default head back on each tab's avatar. */
    @Test
    public void logoutPutsTheDefaultHeadOnEachTab() throws Exception {
        AppTestSupport.loginByPhone("139" + (10000000 + System.nanoTime() % 90000000));
        Activity main = screens.launch();
        SettingsActivity settings = screens.start(SettingsActivity.class, null);
        settings.findViewById(R.id.logout).performClick();
        // Runs pending main-looper work so the confirmation dialog fragment exists before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must match the one under which the settings screen shows its confirmation
        // dialog.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("hehe");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the tabs are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        for (String tab : Arrays.asList("squareFragment", "discoveryFragment", "collectFragment")) {
            // The fragment and avatar fields are read by name, so renaming any of them breaks this
            // test.
            Object avatar = ReflectionHelpers.getField(ReflectionHelpers.getField(main, tab), "mAvatar");
            Uri shown = Uri.parse((String) ReflectionHelpers.getField(avatar, "mUri"));
            // The last path segment of the shown Uri is parsed as a resource id and resolved back
            // to its entry name.
            assertEquals("head_default", main.getResources().getResourceEntryName(Integer.parseInt(shown.getLastPathSegment())));
        }
    }

    @Test
    public void firstStartOpensTheGuideAndTheSecondDoesNot() throws Exception {
        Activity first = screens.launch();
        // Advances the main looper's clock by four seconds so that delayed work posted at launch
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = screens.start(Robolectric.buildActivity(GuideActivity.class, next));
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.guide_pager)).getAdapter().getCount());

        Activity second = screens.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started;
        // Every activity started by the second launch is checked in turn, and none of them may be
        // the guide.
        while ((started = shadowOf(second).getNextStartedActivity()) != null) {
            assertTrue(!GuideActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
