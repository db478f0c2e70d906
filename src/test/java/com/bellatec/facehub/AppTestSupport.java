package com.bellatec.facehub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
}
