/*
 * Checks that the search screen's guide shade shows after the first search, is tapped away over
 * three pages, and sets a flag in the "guide" preferences. It also checks that the shade does not
 * come on the next search. The activity is built with an ActivityController kept in a field, so
 * close can pause, stop and destroy it and take it off the default EventBus. searchTag waits for
 * the hot tags, finds the wanted HotTagItem with find, clicks it and idles the main looper 2.5 s
 * so the delayed shade has appeared.
 */
package com.bellatec.facehub.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SearchActivity;
import com.bellatec.facehub.ui.view.HotTagItem;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** The guide shades: shown over their screen once, then remembered as seen. */
@RunWith(RobolectricTestRunner.class)
public class GuideShadeTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Assigned by the test and read by close, which needs it set.
     */
    private ActivityController<SearchActivity> screen;

    /** Search results reach every listening screen, so the test closes the one it opened. */
    @After
    public void close() {
        screen.pause().stop().destroy();
        // Unregisters only when the screen is still on the bus after destroy, so a screen no
        // longer registered is left alone.
        if (EventBus.getDefault().isRegistered(screen.get())) EventBus.getDefault().unregister(screen.get());
    }

    private static void searchTag(SearchActivity a, String tag) {
        ViewGroup area = (ViewGroup) a.findViewById(R.id.hot_tags_area);
        // Hot tags come from the server, so the area can be empty when the screen has just opened.
        AppTestSupport.await(() -> area.getChildCount() > 0);
        // find returns null when no tag matches, and the click then fails with a
        // NullPointerException.
        find(area, tag).performClick();
        // the shade comes two seconds after a search is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private static HotTagItem find(View view, String tag) {
        // Checks the view itself first, then its children in index order. The first match found
        // depth-first is returned.
        if (view instanceof HotTagItem && tag.equals(((HotTagItem) view).getHotTag())) return (HotTagItem) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HotTagItem found = find(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        // Reached when neither the view nor any descendant is a HotTagItem with that tag.
        return null;
    }

    @Test
    public void searchShadeShowsOnceAndIsRemembered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchWidth", 200);
        // setup drives the activity through create, start, resume and making it visible.
        screen = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity a = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the opening animation
        ViewGroup container = (ViewGroup) a.findViewById(R.id.guide_shade_container);

        searchTag(a, "狗");
        // Exactly one child: the shade added by the first search.
        assertEquals(1, container.getChildCount());
        TextView page = (TextView) container.findViewById(R.id.guide_shade_0);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("点击表情可以预览，收藏或发送给好友", page.getText().toString());
        // three pages, each tapped away; the last takes the shade off the screen
        page.performClick();
        container.findViewById(R.id.guide_shade_1).performClick();
        container.findViewById(R.id.guide_shade_2).performClick();
        assertEquals(0, container.getChildCount());
        // The default of false means this passes only if closing the shade stored true under the
        // key.
        assertTrue(a.getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("has_shown_guide_shade_search", false));

        // the next search shows no shade
        searchTag(a, "猫");
        // The same container is reused; the stored flag keeps the second search from adding a
        // shade.
        assertEquals(0, container.getChildCount());
    }
}
