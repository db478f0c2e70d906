/*
 * Starts each older activity through start and checks one piece of its content. start sets the
 * intent's class and asserts the manifest resolves it, naming the class in the failure message. It
 * then builds the activity through setup. The checks cover tab labels, pager page counts, adapter
 * counts and texts, or the result of taps: a chooser intent, the activity finishing, or the
 * "showFloat" preference turning on and off. The stub server is started once for the class.
 */
package com.bellatec.facehub.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.TestActivity;
import com.bellatec.facehub.activities.DiscoveryActivity;
import com.bellatec.facehub.activities.Main2Activity;
import com.bellatec.facehub.activity.ImageTestActivity;
import com.bellatec.facehub.activity.ProfileActivityUn;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.activity.SendWeiboActivity;
import com.bellatec.facehub.activity.SettingActivity;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen of the older versions starts from the manifest and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Starts the screen as the manifest registers it. */
    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The intent carries only extras until here, so the tests can pass new Intent() and let
        // start fill in the target.
        intent.setClass(app, type);
        // resolveActivityInfo returns null when no manifest entry matches the intent's class.
        assertNotNull(type + " is not in the manifest", intent.resolveActivityInfo(app.getPackageManager(), 0));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void main2ShowsItsThreeTabs() {
        Main2Activity a = start(Main2Activity.class, new Intent());
        assertEquals("广场", ((RadioButton) a.findViewById(R.id.main2_radiobutton_square)).getText().toString());
        // The pager's adapter reports three pages, one per tab.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.main2_viewpager)).getAdapter().getCount());
    }

    @Test
    public void rcmmdDetailShowsThePackageItWasOpenedWith() {
        // Logging out first means loginByPhone starts with no user signed in.
        FacehubApi.getApi().logout();
        AppTestSupport.loginByPhone("13900000016");
        Intent intent = new Intent();
        intent.putExtra("listId", "pk01");
        RcmmdDetailActivity a = start(RcmmdDetailActivity.class, intent);
        TextView name = (TextView) a.findViewById(R.id.share_list_name);
        // The name and the grid are filled after the server answers, so both are awaited. The name
        // comes first, then four emoticons.
        AppTestSupport.await(() -> "喵星人日常".equals(name.getText().toString()));
        AppTestSupport.await(() -> ((GridView) a.findViewById(R.id.rcmmd_detail_grid)).getAdapter().getCount() == 4);
    }

    @Test
    public void profileShowsItsPackListAndTabs() {
        ProfileActivityUn a = start(ProfileActivityUn.class, new Intent());
        assertEquals("表情包", ((TextView) a.findViewById(R.id.tab_text0)).getText().toString());
        // Over 50 rows are expected in the pack list.
        assertTrue(((ListView) a.findViewById(R.id.profile_pack_list)).getAdapter().getCount() > 50);
    }

    @Test
    public void testActivityShowsItsDemoGrid() {
        TestActivity a = start(TestActivity.class, new Intent());
        assertEquals(12, ((GridView) a.findViewById(R.id.random_grid_demo)).getAdapter().getCount());
        // Passes as long as the click does not throw.
        a.findViewById(R.id.start).performClick();
    }

    @Test
    public void imageTestActivityStarts() {
        ImageTestActivity a = start(ImageTestActivity.class, new Intent());
        // It sets no layout of its own: the window shows an empty content frame.
        assertEquals(0, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void discoveryShowsHotAndRandomPages() {
        DiscoveryActivity a = start(DiscoveryActivity.class, new Intent());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.discovery_vp)).getAdapter().getCount());
    }

    @Test
    public void settingShowsTheAboutPage() {
        Intent intent = new Intent();
        // viewId selects which page SettingActivity shows, here the about page.
        intent.putExtra("viewId", R.id.about);
        SettingActivity a = start(SettingActivity.class, intent);
        assertEquals("关于面馆表情", ((TextView) a.findViewById(R.id.about_title_text)).getText().toString());
        a.findViewById(R.id.contact_weibo).performClick();
        // Tapping the weibo contact starts a chooser intent rather than a direct activity.
        assertEquals(Intent.ACTION_CHOOSER, org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.about_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingPageTurnsTheFloatingWindowOffAndOn() {
        Intent intent = new Intent();
        intent.putExtra("viewId", R.id.settings);
        SettingActivity a = start(SettingActivity.class, intent);
        // The "float" preferences file holds the switch's state under "showFloat".
        android.content.SharedPreferences prefs = a.getSharedPreferences("float", android.content.Context.MODE_PRIVATE);
        View switchRow = a.findViewById(R.id.wifi_setting), on = a.findViewById(R.id.wifi_setting_ball_on), off = a.findViewById(R.id.wifi_setting_ball_off);
        assertTrue(AppTestSupport.texts(switchRow).contains("聊天时显示悬浮窗"));
        // The switch starts in the off position.
        assertEquals(View.VISIBLE, off.getVisibility());
        switchRow.performClick();
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        // The default of false makes this pass only if true was stored.
        assertTrue(prefs.getBoolean("showFloat", false));
        switchRow.performClick();
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(View.GONE, on.getVisibility());
        // The default of true makes this pass only if false was stored by the second tap.
        assertFalse(prefs.getBoolean("showFloat", true));
        a.findViewById(R.id.settings_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendWeiboShowsTheEmoticonToSend() {
        Emoticon emoticon = Emoticon.getUnique("e01");
        // The emoticon is put into the app's container under its id, so the screen can find it
        // from the "emoticonId" extra.
        FacehubApi.getApi().getEmoticonContainer().put("e01", emoticon);
        Intent intent = new Intent();
        intent.putExtra("emoticonId", "e01");
        SendWeiboActivity a = start(SendWeiboActivity.class, intent);
        // Only checks that some text was filled in.
        assertTrue(((TextView) a.findViewById(R.id.weibo_text)).getText().length() > 0);
    }
}
