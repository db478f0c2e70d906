package com.bellatec.facehub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Starts the web service replacement, waits for the app's asynchronous answers, and records events. */
public class AppTestSupport {
    public final List<Object> events = new ArrayList<>();

    public static void startServer() {
        StubServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public AppTestSupport listen() {
        EventBus.getDefault().register(this);
        return this;
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    @SuppressWarnings("unchecked")
    public <T> T awaitEvent(Class<T> type) {
        await(() -> events.stream().anyMatch(type::isInstance));
        for (Object e : events) if (type.isInstance(e)) return (T) e;
        return null;
    }

    /** Logs a new phone user in through the app (after logging out whoever is in), with the code the replacement sent. */
    public static void loginByPhone(String phone) {
        com.bellatec.facehub.models.User user = com.bellatec.facehub.http.api.FacehubApi.getApi().getUser();
        if (user.isLoginin()) com.bellatec.facehub.http.api.FacehubApi.getApi().logout();
        user.getVerifyCode(phone);
        await(() -> StubServer.lastCode(phone) != null);
        user.Login(phone, "secret", "login", StubServer.lastCode(phone), null);
        await(user::isLoginin);
    }

    /** The texts of the text views shown in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The view shown in this dialog whose text is this word (fails when there is none). */
    public static View withText(android.app.Dialog dialog, String word) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && word.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError("no \"" + word + "\" in " + texts(dialog.getWindow().getDecorView()));
    }

    /** The screens a test starts; close() ends them for the next test. */
    public static class Screens {
        private final List<ActivityController<?>> started = new ArrayList<>();

        public <T extends Activity> T start(ActivityController<T> screen) {
            started.add(screen);
            return screen.setup().get();
        }

        public <T extends Activity> T start(Class<T> type, Intent intent) {
            return start(Robolectric.buildActivity(type, intent));
        }

        /** Starts the activity that the intent names. */
        public Activity launch(Intent intent) throws Exception {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }

        /** Starts the activity the manifest names for the launcher intent. */
        public Activity launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        /**
         * Lets the app's timers and answers run out, closes the screens and goes back to the guest
         * user, so that later tests find the app as it starts.
         */
        public void close() throws Exception {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (ActivityController<?> screen : started) screen.pause().stop().destroy();
            started.clear();
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            com.bellatec.facehub.http.api.FacehubApi.getApi().logout();
        }
    }
}
