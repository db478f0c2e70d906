/*
 * Hosts RcmmdFragmentEx, which is built as a View, in a bare FragmentActivity and checks that
 * tapping a shown series starts SeriesDetailActivity with that series' uid. The page is attached
 * and initialised by hand, and only then are the recommend sections fetched through FacehubApi. On
 * each poll, find measures and lays the page out at a fixed 1080 by 1920, so rows bound after the
 * data arrives become children that search can walk.
 */
package com.bellatec.facehub.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.rcmmdPage.RcmmdFragmentEx;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older recommend page (rcmmdPage/RcmmdFragmentEx, a view no screen hosts) in a plain activity, against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class RcmmdPageTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void showsTheSectionsSeriesAndOpensOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RcmmdFragmentEx page = new RcmmdFragmentEx(activity);
        activity.setContentView(page);
        page.initView();
        FacehubApi.getApi().getRecommend().getSectionsFromServer();

        View[] mark = new View[1];
        // The one-element array lets the lambda hand the found view out, because a local used in a
        // lambda must be effectively final.
        AppTestSupport.await(() -> (mark[0] = find(page, "猫咪日记")) != null);
        ((View) mark[0].getParent().getParent()).performClick(); // the series' TagMark

        // Robolectric records the start instead of launching the activity, so the intent is read
        // back from the shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sr01", started.getStringExtra("series_uid"));
        // Takes the page off the default EventBus so it does not keep receiving events after this
        // test.
        EventBus.getDefault().unregister(page);
    }

    /** Lays the page out and returns the shown series title with the given text. */
    private static View find(View page, String text) {
        // A fresh measure and layout on every call lets rows bound since the last poll show up as
        // children; without it the search may still see the earlier layout.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        return search(page, text);
    }

    private static View search(View view, String text) {
        // Matches only a shown tag_mark_text view whose text equals the title, comparing the
        // CharSequence directly; the walk is depth-first and returns the first match, or null.
        if (view.getId() == R.id.tag_mark_text && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
