/*
 * Checks SeriesDetailActivity when it is started with a series_uid extra after the recommend
 * sections have been loaded through FacehubApi. open fetches the sections only when none are held
 * yet, builds the activity, and idles the main looper past the delayed series lookup. The tests
 * cover a shown series (name, section, emoticon count, favour text and grid cells). They follow
 * and unfollow a series as a logged-in user, checking both the server's records and the local
 * FollowSeries value, and show the no-net view for an unknown uid.
 */
package com.bellatec.facehub.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.api.Recommend;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.FacehubApi;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** The series detail, opened as the recommend page's openers do (a "series_uid" extra), against the replacement over https. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void showsTheSeriesEmoticons() {
        SeriesDetailActivity activity = open("sr01");
        TextView name = (TextView) activity.findViewById(R.id.series_name_under);
        AppTestSupport.await(() -> "猫咪日记".contentEquals(name.getText()));
        assertEquals("萌宠", ((TextView) activity.findViewById(R.id.section_name)).getText().toString());
        assertEquals("4个表情", ((TextView) activity.findViewById(R.id.emoticons_count_text)).getText().toString());
        TextView favored = (TextView) activity.findViewById(R.id.favor_times_count);
        // The favour text comes from the server, so the wait is for text that ends with the favour
        // suffix and does not start with 0.
        AppTestSupport.await(() -> favored.getText().toString().endsWith("人收藏") && !favored.getText().toString().startsWith("0"));
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.detail_grid);
        // Counts cells after a layout pass; four matches the emoticon count shown above.
        AppTestSupport.await(() -> cellsShown(grid) == 4);
        // The Recommend model holds the same four emoticons for sr01 as the grid shows.
        assertEquals(4, FacehubApi.getApi().recommend.getSeriesById("sr01").getEmoticons().size());
    }

    @Test
    public void followAndUnfollowReachTheReplacement() {
        // Listening starts before the login so its LoginEvent cannot be missed, and stops
        // afterwards so the helper receives no more events.
        AppTestSupport events = new AppTestSupport().listen();
        AppTestSupport.loginByPhone("13800000707");
        events.awaitEvent(LoginEvent.class);
        EventBus.getDefault().unregister(events);
        String user = FacehubApi.getApi().getUser().getId();

        SeriesDetailActivity activity = open("sr02");
        View follow = activity.findViewById(R.id.follow_btn);
        View following = activity.findViewById(R.id.following_btn);
        // While the series is not followed the follow button shows; after the click the following
        // button takes its place.
        AppTestSupport.await(follow::isShown);
        follow.performClick();
        AppTestSupport.await(following::isShown);
        assertTrue(StubServer.follows(user).contains("sr02"));
        // The local value is searched for "sr02,", so the id must be stored followed by a comma;
        // this keeps an id such as "sr020," from matching.
        assertTrue(KeyValueDAO.find("FollowSeries").contains("sr02,"));

        following.performClick();
        AppTestSupport.await(follow::isShown);
        assertFalse(StubServer.follows(user).contains("sr02"));
        assertFalse(KeyValueDAO.find("FollowSeries").contains("sr02,"));
    }

    @Test
    public void unknownSeriesShowsTheNoNetView() {
        SeriesDetailActivity activity = open("sr404");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_net).getVisibility());
        // With no series found, the name view keeps its empty text.
        assertEquals("", ((TextView) activity.findViewById(R.id.series_name_under)).getText().toString());
    }

    /** Loads the recommend page's sections (as its page does), then starts the detail with the openers' extras. */
    private static SeriesDetailActivity open(String seriesUid) {
        Recommend recommend = FacehubApi.getApi().recommend;
        // Skips the fetch when sections are already held, as after an earlier open in the same
        // run.
        if (recommend.Sections.isEmpty()) {
            recommend.getSectionsFromServer();
            AppTestSupport.await(() -> !recommend.Sections.isEmpty());
        }
        Bundle bundle = new Bundle();
        bundle.putString("series_uid", seriesUid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class).putExtras(bundle);
        SeriesDetailActivity activity = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS); // the series is set 300 ms after start
        return activity;
    }

    private static int cellsShown(ViewGroup grid) {
        // Laid out at 1080 by 1920 so the grid binds its cells; a cell counts only when it is
        // visible and holds a gif_flag view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.getVisibility() == View.VISIBLE && cell.findViewById(R.id.gif_flag) != null) shown++;
        }
        return shown;
    }
}
