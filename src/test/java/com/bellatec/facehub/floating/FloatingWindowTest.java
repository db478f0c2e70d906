package com.bellatec.facehub.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SettingsActivity;
import com.bellatec.facehub.floatingWindow.FloatBanner;
import com.bellatec.facehub.floatingWindow.FloatWindowSmallView;
import com.bellatec.facehub.floatingWindow.MyWindowManager;
import com.bellatec.facehub.floatingWindow.WatchingAccessibilityService;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.ui.activitiy.FloatActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/**
 * The floating window over chat apps: switched on and off in the settings, put up by
 * FloatWindowService or WatchingAccessibilityService while a chat app is in front, its button
 * opening FloatActivity, which sends a picked emoticon to the chat app.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private Application app;
    private ServiceController<FloatWindowService> service;
    private ActivityController<FloatActivity> panel;

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test but the permission one runs with the overlay permission granted; that test
        // turns it off itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Destroys the service first, so it does not put the small window back while the windows
        // are removed below.
        if (service != null) service.destroy();
        if (panel != null) {
            // Lets the panel's animations run out before it is torn down.
            idle(1000);
            panel.pause().stop().destroy();
        }
        // MyWindowManager keeps its windows across tests, so both are removed here whatever the
        // test left.
        MyWindowManager.removeBigWindow(app);
        MyWindowManager.removeSmallWindow(app);
    }

    /** The settings switch turns the float on: the service then shows the button over WeChat. */
    @Test
    public void turningOnInSettingsShowsTheButtonOverAChatApp() {
        // Starts from off, so the click on the switch turns the float on.
        setFloatPreference(false);
        inFront("com.tencent.mm");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.wifi_setting).performClick();
        // Robolectric only records a started service, so it is run here from the recorded intent.
        runStartedService();

        AppTestSupport.await(() -> smallWindow() != null);
        // With the permission granted, no dialog asks for it.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("lolipop_set_float"));
    }

    /** Without the overlay permission, turning on asks the user to grant it in the phone's settings. */
    @Test
    public void withoutOverlayPermissionTurningOnLeadsToTheSetting() {
        // Overrides the grant from setUp for this test only.
        ShadowSettings.setCanDrawOverlays(false);
        setFloatPreference(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.wifi_setting).performClick();
        ShadowLooper.idleMainLooper();

        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("lolipop_set_float");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    /** A tap on the button opens the send panel, which lists the logged-in user's lists. */
    @Test
    public void tappingTheButtonOpensThePanelWithTheUsersLists() {
        // The lists are fetched and awaited before the panel opens, so the panel builds its
        // navigation from lists already loaded.
        AppTestSupport.loginByPhone("13900001101");
        FacehubApi.getApi().getAll();
        AppTestSupport.await(() -> !FacehubApi.getApi().getLists().isEmpty());
        setFloatPreference(true);
        inFront("com.tencent.mobileqq");
        startService();
        AppTestSupport.await(() -> smallWindow() != null);

        tap(smallWindow());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.tencent.mobileqq", open.getStringExtra("pack_name"));
        FloatActivity panel = openPanel(open);
        idle(1000);

        RecyclerView lists = (RecyclerView) panel.findViewById(R.id.float_list_nav);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.float_list_nav_frame).getVisibility());
        int serverLists = StubServer.lists(FacehubApi.getApi().getUser().getId()).size();
        // the recent list first, then each of the user's own lists
        assertEquals(1 + serverLists, lists.getAdapter().getItemCount());
        // Every row is laid out, not only counted by the adapter.
        assertEquals(1 + serverLists, lists.getChildCount());
    }

    /**
     * Opened over QQ, a tap on an emoticon of the recommended theme on screen sends it to QQ. The
     * grid pages are rebuilt each time a theme's contents arrive, so the cell is taken from the page
     * on screen once it shows a downloaded emoticon (a tap on a cell whose emoticon is still
     * downloading is dropped by EmoticonApi.download).
     */
    @Test
    public void pickingAnEmoticonSendsItToTheChatApp() {
        // Runs as a guest: any user left logged in by an earlier test is logged out.
        if (FacehubApi.getApi().getUser().isLoginin()) FacehubApi.getApi().logout();
        FloatActivity panel = openPanel(new Intent(app, FloatActivity.class).putExtra("pack_name", "com.tencent.mobileqq"));
        FloatBanner banner = (FloatBanner) panel.findViewById(R.id.float_banner);
        final Emoticon[] picked = new Emoticon[1];
        final View[] cell = new View[1];
        // Polls until the theme on screen has contents and its first cell holds an emoticon with a
        // local file that is not downloading, and no view is animating. A tap before that could be
        // dropped.
        AppTestSupport.await(() -> {
            idle(100);
            shadowOf(Looper.getMainLooper()).idle();
            com.bellatec.facehub.models.List theme = FacehubApi.getApi().getListContainer().get(banner.getCurrentListId());
            cell[0] = firstCellOnScreen(banner);
            picked[0] = cell[0] == null ? null : emoticonOf(cell[0]);
            return theme != null && theme.getCount() > 0 && picked[0] != null && picked[0].getAutoPath() != null
                    && picked[0].getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING
                    && !com.bellatec.facehub.utils.Constants.isViewAnimating;
        });
        // Only entries added after this count are taken as the send.
        int before = Tencent.sent.size();

        tap(cell[0]);

        AppTestSupport.await(() -> {
            idle(100);
            return Tencent.sent.size() > before;
        });
        assertTrue(new File(Tencent.sent.get(before).getString("imageLocalUrl")).isFile());
        // the sent emoticon heads the user's recent list
        assertEquals(picked[0].getUId(), FacehubApi.getApi().getListContainer().get("recent").getEmotcionAt(0).getUId());
    }

    /** The settings switch turns the float off: the button goes away and the service stops. */
    @Test
    public void turningOffInSettingsRemovesTheButton() {
        setFloatPreference(true);
        inFront("com.tencent.mm");
        startService();
        AppTestSupport.await(() -> smallWindow() != null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.wifi_setting).performClick();

        // Removal happens within the click, with no looper idling in between.
        assertNull(smallWindow());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Two seconds later the service has not put the button back.
        idle(2000);
        assertNull(smallWindow());
    }

    /** With the accessibility service connected, it follows the app in front instead of the service. */
    @Test
    public void accessibilityServiceShowsTheButtonWhileAChatAppIsInFront() throws Exception {
        setFloatPreference(true);
        WatchingAccessibilityService watching = Robolectric.buildService(WatchingAccessibilityService.class).create().get();
        // onServiceConnected is not public, so it is called through reflection, as the system
        // would on binding.
        Method connected = WatchingAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(watching);
        try {
            watching.onAccessibilityEvent(windowOf("com.tencent.mm"));
            AppTestSupport.await(() -> smallWindow() != null);
            assertEquals("com.tencent.mm", MyWindowManager.getCurrentAppName());

            watching.onAccessibilityEvent(windowOf("com.android.launcher"));
            // A package that is not a chat app takes the button away again.
            AppTestSupport.await(() -> smallWindow() == null);
        } finally {
            // Unbinding in finally stops the service following apps in later tests, even when an
            // assertion fails.
            watching.onUnbind(new Intent());
            ShadowLooper.idleMainLooper();
        }
    }

    // ------------------------------------------------------------------------------------------

    private FloatActivity openPanel(Intent intent) {
        // Kept in the field so tearDown can close the panel.
        panel = Robolectric.buildActivity(FloatActivity.class, intent).setup();
        return panel.get();
    }

    private void setFloatPreference(boolean show) {
        // Both keys get the same value, so the switch reads as set and in the given state.
        app.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
                .putBoolean("showFloat", show).putBoolean("hassetfloat", show).commit();
    }

    /** Makes the package the one process in the foreground, as ActivityManager reports it. */
    private void inFront(String pkg) {
        // The one process listed, marked as in the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[]{pkg});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Runs the service that the app asked to start, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Fails when the app asked for some other service, or for none.
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
    }

    private void startService() {
        service = Robolectric.buildService(FloatWindowService.class, new Intent(app, FloatWindowService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Looks only at views added through the WindowManager; null when the small window is not
     * shown.
     */
    private FloatWindowSmallView smallWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View v : shadow.getViews()) if (v instanceof FloatWindowSmallView) return (FloatWindowSmallView) v;
        return null;
    }

    /**
     * DOWN and UP at the same point (5, 5), 50 ms apart, so the view sees a tap and not a drag.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static AccessibilityEvent windowOf(String pkg) {
        // The event type that reports a new window coming to the front, with the package it
        // belongs to.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        return e;
    }

    /** Lets the main looper's clock run frame by frame, so animations such as the panel's slide-in play. */
    private static void idle(long millis) {
        // Steps of 16 ms, about one frame at 60 fps. idle(1000) runs 63 steps, 1008 ms in all.
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }


    /** The first grid cell of the banner's page on screen (the pager's child at its scroll position). */
    private static View firstCellOnScreen(FloatBanner banner) {
        ViewGroup pager = (ViewGroup) banner.findViewById(R.id.grid_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            View page = pager.getChildAt(p);
            ViewGroup grid = (ViewGroup) page.findViewById(R.id.float_grid);
            // The page whose left edge equals the pager's scroll position is the one on screen; a
            // page with an empty grid is passed over.
            if (page.getLeft() == pager.getScrollX() && grid != null && grid.getChildCount() > 0) return grid.getChildAt(0);
        }
        return null;
    }

    /** The emoticon a grid cell's holder sends when tapped, or null. */
    private static Emoticon emoticonOf(View cell) {
        try {
            Object holder = cell.getTag();
            // Reads the holder's private "emoticon" field.
            java.lang.reflect.Field f = holder.getClass().getDeclaredField("emoticon");
            f.setAccessible(true);
            return (Emoticon) f.get(holder);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

}
