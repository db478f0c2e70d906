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
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (panel != null) {
            idle(1000);
            panel.pause().stop().destroy();
        }
        MyWindowManager.removeBigWindow(app);
        MyWindowManager.removeSmallWindow(app);
    }

    /** The settings switch turns the float on: the service then shows the button over WeChat. */
    @Test
    public void turningOnInSettingsShowsTheButtonOverAChatApp() {
        setFloatPreference(false);
        inFront("com.tencent.mm");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.wifi_setting).performClick();
        runStartedService();

        AppTestSupport.await(() -> smallWindow() != null);
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("lolipop_set_float"));
    }

    /** Without the overlay permission, turning on asks the user to grant it in the phone's settings. */
    @Test
    public void withoutOverlayPermissionTurningOnLeadsToTheSetting() {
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
        assertEquals(1 + serverLists, lists.getChildCount());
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

        assertNull(smallWindow());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle(2000);
        assertNull(smallWindow());
    }

    /** With the accessibility service connected, it follows the app in front instead of the service. */
    @Test
    public void accessibilityServiceShowsTheButtonWhileAChatAppIsInFront() throws Exception {
        setFloatPreference(true);
        WatchingAccessibilityService watching = Robolectric.buildService(WatchingAccessibilityService.class).create().get();
        Method connected = WatchingAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(watching);
        try {
            watching.onAccessibilityEvent(windowOf("com.tencent.mm"));
            AppTestSupport.await(() -> smallWindow() != null);
            assertEquals("com.tencent.mm", MyWindowManager.getCurrentAppName());

            watching.onAccessibilityEvent(windowOf("com.android.launcher"));
            AppTestSupport.await(() -> smallWindow() == null);
        } finally {
            watching.onUnbind(new Intent());
            ShadowLooper.idleMainLooper();
        }
    }

    // ------------------------------------------------------------------------------------------

    private FloatActivity openPanel(Intent intent) {
        panel = Robolectric.buildActivity(FloatActivity.class, intent).setup();
        return panel.get();
    }

    private void setFloatPreference(boolean show) {
        app.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
                .putBoolean("showFloat", show).putBoolean("hassetfloat", show).commit();
    }

    /** Makes the package the one process in the foreground, as ActivityManager reports it. */
    private void inFront(String pkg) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[]{pkg});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Runs the service that the app asked to start, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
    }

    private void startService() {
        service = Robolectric.buildService(FloatWindowService.class, new Intent(app, FloatWindowService.class))
                .create().startCommand(0, 1);
    }

    private FloatWindowSmallView smallWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View v : shadow.getViews()) if (v instanceof FloatWindowSmallView) return (FloatWindowSmallView) v;
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static AccessibilityEvent windowOf(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        return e;
    }

    /** Lets the main looper's clock run frame by frame, so animations such as the panel's slide-in play. */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }


}
