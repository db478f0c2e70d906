package com.bellatec.facehub.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.models.Emoticon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The main screen's shades: the first-start shade after the splash, the Collect tab's shade on its event. */
@RunWith(RobolectricTestRunner.class)
public class GuideShadesTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    @After
    public void settle() throws Exception {
        screens.close();
    }

    /** Starts the activity the manifest names for the launcher intent and lets the splash end. */
    private Activity launch() throws Exception {
        Activity a = screens.launch();
        // Four seconds of looper time let the splash end, after which the shades can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return a;
    }

    /**
     * The first child of the given type, or null; the container may hold more than one shade.
     */
    private static <T> T child(ViewGroup container, Class<T> type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) return type.cast(container.getChildAt(i));
        }
        return null;
    }

    @Test
    public void mainShadeShowsOnFirstStartAndIsRemembered() throws Exception {
        Activity first = launch();
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        GuideShade shade = child(container, GuideShade.class);
        // A fresh install shows the shade on its first page.
        assertEquals(View.VISIBLE, shade.getVisibility());
        assertEquals(View.VISIBLE, shade.findViewById(R.id.shade_page_1).getVisibility());
        // a guest taps through both pages; the second tap closes the shade
        shade.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, shade.findViewById(R.id.shade2_1).getVisibility());
        shade.getChildAt(0).performClick();
        assertEquals(View.GONE, shade.getVisibility());
        // Closing the shade sets the remembered flag, which the second launch relies on.
        assertTrue(first.getSharedPreferences(GuideUtil.GUIDE, Context.MODE_PRIVATE).getBoolean(GuideUtil.HAS_SHOWN_GUIDE_SHADE, false));

        Activity second = launch();
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_shade_container)).getChildCount());
    }

    @Test
    public void collectShadeShowsOnceOnTheFirstListOpened() throws Exception {
        // "139" plus a number from 10000000 to 99999999, so each run is a new user with only the
        // lists this test makes.
        AppTestSupport.loginByPhone("139" + (10000000 + System.nanoTime() % 90000000));
        String userId = FacehubApi.getApi().getUser().getId();
        // a second list holding one emoticon, for the user to open in the collection
        FacehubApi.getApi().getAll();
        AppTestSupport.await(() -> !FacehubApi.getApi().getLists().isEmpty());
        // The emoticon is added only once the server has created the list, from inside its
        // callback.
        FacehubApi.getApi().getListApi().create("斗图", new ListCreateInterface() {
            public void onListCreated(com.bellatec.facehub.models.List list) {
                FacehubApi.getApi().getListApi().add(list, new ArrayList<>(Arrays.asList(new Emoticon("e01"))));
            }
            public void onFail() {
            }
        });
        // Waits until the stub server holds the new list with content, not only until the create
        // call answers.
        AppTestSupport.await(() -> StubServer.lists(userId).stream().anyMatch(l -> "斗图".equals(l.get("name")) && !((List<?>) l.get("contents")).isEmpty()));
        Activity main = launch();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.guide_shade_container);
        // The first-start shade sits in the same container and would be counted with the collect
        // shade, so it is cleared first.
        container.removeAllViews();     // the main screen's own first-start shade
        main.findViewById(R.id.main2_radiobutton_collect).performClick();
        main.findViewById(R.id.tag_mark_favor).performClick();
        ViewGroup lists = (ViewGroup) main.findViewById(R.id.personal_lists);
        AppTestSupport.await(() -> row(lists, "斗图") != null);
        // Real time is needed here, as the looper clock does not count for this limit; a click
        // sooner is ignored.
        Thread.sleep(1100);     // the list adapter takes one selection a second
        row(lists, "斗图").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the grid fades over to the list

        GuideShadeMineCollect shade = child(container, GuideShadeMineCollect.class);
        assertEquals(View.VISIBLE, shade.page0.getVisibility());
        shade.page0.performClick();
        shade.page1.performClick();
        // Two pages, and the second tap takes the shade off the container.
        assertEquals(0, container.getChildCount());

        // opening the first list and the second again shows no shade
        Thread.sleep(1100);
        lists.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1100);
        row(lists, "斗图").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither list brings the shade back once it has been seen.
        assertEquals(0, container.getChildCount());
    }

    /** Closing the main shade shows the float guide; it is remembered, so closing the main shade again shows none. */
    @Test
    public void floatGuideShowsOnceAfterTheMainShadeCloses() throws Exception {
        Activity first = launch();
        ViewGroup container = (ViewGroup) first.findViewById(R.id.guide_shade_container);
        closeMainShade(container);
        GuideFloatShade floatGuide = child(container, GuideFloatShade.class);
        assertEquals(View.VISIBLE, floatGuide.getVisibility());
        floatGuide.performClick();
        assertEquals(View.GONE, floatGuide.getVisibility());

        // the main shade comes once more (its own flag cleared): closing it brings no float guide
        first.getSharedPreferences(GuideUtil.GUIDE, Context.MODE_PRIVATE).edit().remove(GuideUtil.HAS_SHOWN_GUIDE_SHADE).commit();
        ViewGroup again = (ViewGroup) launch().findViewById(R.id.guide_shade_container);
        closeMainShade(again);
        assertNull(child(again, GuideFloatShade.class));
    }

    /** Taps the main shade's pages until it closes (a guest sees two pages, a user one). */
    private static void closeMainShade(ViewGroup container) {
        GuideShade shade = child(container, GuideShade.class);
        // At most two taps: a guest needs two, a user one. Any more would hide a shade that fails
        // to close.
        for (int i = 0; i < 2 && shade.getVisibility() == View.VISIBLE; i++) shade.getChildAt(0).performClick();
        assertEquals(View.GONE, shade.getVisibility());
    }

    /** The row of the list view that shows the given name. */
    private static View row(ViewGroup lists, String name) {
        for (int i = 0; i < lists.getChildCount(); i++) {
            // Matches on any text inside the row, not only its first label.
            if (AppTestSupport.texts(lists.getChildAt(i)).contains(name)) return lists.getChildAt(i);
        }
        return null;
    }

}
