/*
 * Drives the app's background paths under Robolectric and checks what each produces. A push-open
 * broadcast goes through MainActivity to the package detail screen, and a connectivity broadcast
 * becomes a NetChangeEvent plus a changed network type. The update dialog's download button leads
 * to a chooser whose URL serves the apk, and buffered record events reach StubServer's datafeed
 * once enough time has passed. A server notice shows after the splash on a launch after the first.
 * Every test but the network one starts StubServer first, two log in a fresh phone user, and the
 * fragment helper finds dialogs by type in MainActivity's support fragment manager.
 */
package com.bellatec.facehub.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.db.dao.PopupDAO;
import com.bellatec.facehub.db.dao.SplashScreenDAO;
import com.bellatec.facehub.events.NetChangeEvent;
import com.bellatec.facehub.http.api.DownloadService;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.dialog.NoticeWindow;
import com.bellatec.facehub.ui.dialog.UpdateDialog;
import com.bellatec.facehub.ui.view.SplashView;
import com.bellatec.facehub.upload.AddEmoticonTest;
import com.bellatec.facehub.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Jobs that run behind the screens: pushes, network changes, the update check, event records, notices. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The Robolectric application: it sends the broadcasts, and its shadow queues the activities
     * the receivers start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushOpensThePackageItNames() {
        AppTestSupport.startServer();
        // The intent has the notification-opened action, the app's package as category and a JSON
        // extra naming package pk02; the receiver is expected to turn it into a start of
        // MainActivity.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.bellatec.facehub")
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"package_id\":\"pk02\"}"));
        // Idles the main looper so the receiver has run before the queue of started activities is
        // read.
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // MainActivity is only created, not resumed, so the forwarded intent must already be
        // handled in onCreate; the loop drops other started screens until it reaches
        // PackageDetailActivity or the queue is empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        Intent detail;
        do {
            detail = shadowOf(activity).getNextStartedActivity();
        } while (detail != null && !detail.getComponent().getClassName().equals(PackageDetailActivity.class.getName()));
        // A null here means the queue ran out without a detail screen.
        assertNotNull(detail);
        assertEquals("pk02", detail.getStringExtra("package_id"));
    }

    @Test
    public void pushWhosePayloadIsNoJsonOpensNothing() {
        AppTestSupport.startServer();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.bellatec.facehub")
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "package pk02"));
        ShadowLooper.idleMainLooper();
        // A payload that is not JSON starts no activity at all, not even the main screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchToMobileDataPostsItsEvent() {
        // listen registers the collector on the default EventBus, so the NetChangeEvent posted by
        // the connectivity receiver lands in its events list.
        AppTestSupport bus = new AppTestSupport().listen();
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            // ShadowNetworkInfo.newInstance takes no type name, so the field is set directly to
            // match the mobile type number.
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            shadowOf(cm).setActiveNetworkInfo(mobile);
            // The receiver reads the active network from ConnectivityManager when the broadcast
            // arrives, so the shadow must be set before sending.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            NetChangeEvent event = bus.awaitEvent(NetChangeEvent.class);
            assertFalse(event.isWifi);
            // Besides the event, the receiver sets the static FacehubApi.NetworkType_2, which the
            // image size choice below reads.
            assertEquals(FacehubApi.NetworkType.Mobile, FacehubApi.NetworkType_2);
            // on mobile data the app loads the smaller image of an emoticon
            assertEquals(Emoticon.Size.MEDIUM, ImageUtils.getAutoSizeByNetType(new Emoticon()));
        } finally {
            // Puts the static back to Wifi even when an assertion fails, so tests that follow
            // start on Wifi.
            FacehubApi.NetworkType_2 = FacehubApi.NetworkType.Wifi;
        }
    }

    @Test
    public void newerVersionOffersItsUpdateAndTheDownloadLands() throws Exception {
        AppTestSupport.startServer();
        AddEmoticonTest.login("13900001401");
        // Resuming the main screen runs its update check against StubServer; the wait needs both
        // the dialog fragment and its inflated view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        AppTestSupport.await(() -> fragment(activity, UpdateDialog.class) != null && fragment(activity, UpdateDialog.class).getView() != null);
        View dialog = fragment(activity, UpdateDialog.class).getView();
        // The label joins a fixed prefix with the version StubServer offers; the ignore button
        // being visible is checked as well.
        assertEquals("新版本：2.6.0", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ignore).getVisibility());

        String url = "http://www.stickers.example/getapp";
        // Registers a browser for a chooser built from the same view intent and title, so the
        // package manager has an activity to resolve it and the click can start it.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "请选择下载方式");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, browser);
        dialog.findViewById(R.id.download_btn).performClick();

        // The started intent is the chooser itself; the URL sits in the view intent wrapped in its
        // EXTRA_INTENT.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Uri download = ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        // Opens the URL as a browser would and compares the bytes with the apk file StubServer
        // serves.
        try (InputStream in = new URL(download.toString()).openStream()) {        // what the browser fetches
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/app/facehub-2.6.0.apk")), in.readAllBytes());
        }
    }

    @Test
    public void recordedEventsReachTheDatafeed() {
        AppTestSupport.startServer();
        AddEmoticonTest.login("13900001402");
        String user = FacehubApi.getApi().getUser().getId();
        // nanoTime makes the click id unique, so datafeed records left by earlier runs never match
        // this test.
        String pkg = "pk-record-" + System.nanoTime();
        // Two events with the same key and click id are expected to be merged into one record with
        // a count of two.
        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q4, pkg));
        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q4, pkg));
        // Backdating the stored upload time by two days makes the next update see the interval as
        // passed, so the R4 event triggers the upload of everything buffered.
        KeyValueDAO.save(RecordEventApi.TIMESTAMP, String.valueOf(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));   // a day later
        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R4, pkg));

        AppTestSupport.await(() -> StubServer.datafeed().stream().anyMatch(r -> pkg.equals(r.get("click_id"))));
        // Takes the first record with this click id, which is expected to be the merged Q4 one;
        // its count of 2 proves the merge.
        Map<String, Object> record = StubServer.datafeed().stream().filter(r -> pkg.equals(r.get("click_id"))).findFirst().get();
        assertEquals("Q4", record.get("event_key"));
        assertEquals(2L, ((Number) record.get("count")).longValue());
        assertEquals(user, record.get("user_id"));
        assertTrue(StubServer.datafeed().stream().anyMatch(r -> pkg.equals(r.get("click_id")) && "R4".equals(r.get("event_key"))));   // the event that started the upload
    }

    @Test
    public void noticeFromTheServerShowsOnceAfterTheSplash() throws Exception {
        AppTestSupport.startServer();
        // Deletes the downloaded splash and popup files so they are fetched again rather than
        // found from an earlier run.
        new File(DownloadService.DIR, "splash1").delete();
        new File(DownloadService.DIR, "popup1").delete();
        FacehubApi.getApi().getSplashFromServer();
        // getSplashFromServer stores both the popup and the splash; the wait ends once both DAOs
        // hold a value.
        AppTestSupport.await(() -> PopupDAO.get() != null && SplashScreenDAO.get() != null);
        // the first launch after installing shows the guide pages; the notice comes on a later launch
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        ((SplashView) first.findViewById(R.id.splash_view)).onBackPressed();          // the splash ends
        // Commits any fragment transaction queued when the splash ended, so the null below is not
        // just a pending add.
        first.getSupportFragmentManager().executePendingTransactions();
        assertEquals(null, fragment(first, NoticeWindow.class));
        app.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("hasShownGuide", true).commit();   // as the guide does

        // visible() attaches the window, which this launch needs for the splash and the notice
        // dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        SplashView splash = (SplashView) activity.findViewById(R.id.splash_view);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash shows the image file it downloaded, which must be non-empty.
        assertTrue(new File(SplashScreenDAO.get()).length() > 0);
        splash.onBackPressed();          // the splash ends
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);   // past the splash's own timer
        activity.getSupportFragmentManager().executePendingTransactions();

        // Both the back press and the splash's timer have run by now, so counting the instances
        // checks that the notice is added once and not twice.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NoticeWindow).count());
        View notice = fragment(activity, NoticeWindow.class).getView();
        assertNotNull(notice);
        // The notice's positive button is shown.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_pos_btn).getVisibility());
    }

    /**
     * Returns the first fragment of this type in the activity's support fragment manager, or null;
     * getFragments is checked for null because it can return null when no fragment was ever added.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) for (Fragment f : fragments) if (type.isInstance(f)) return (T) f;
        return null;
    }
}
