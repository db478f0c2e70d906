// Stand-in for the Tencent QQ SDK (com.tencent.tauth): QQ sign-in and sharing.
// What it does here:
//  - createInstance returns one instance per app id, so the session survives later createInstance calls;
//  - login makes a session on this machine (random openid and access token, 90-day expiry) and
//    answers the listener's onComplete with {ret, openid, access_token, expires_in};
//  - shareToQQ / shareToQzone record a copy of the params Bundle in the static list `sent`
//    (key "share_target" = "qq" or "qzone") and answer onComplete with {ret: 0};
//  - startWPAConversation records the QQ number in the static list `conversations`.
// No network is used.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    /** Test hook: copies of every share params Bundle, with "share_target" = "qq" / "qzone". */
    public static final List<Bundle> sent = new CopyOnWriteArrayList<>();
    /** Test hook: QQ numbers passed to startWPAConversation. */
    public static final List<String> conversations = new CopyOnWriteArrayList<>();

    private static final long SESSION_SECONDS = 90L * 24 * 60 * 60;
    private static final Map<String, Tencent> INSTANCES = new HashMap<>();

    private final QQToken token = new QQToken();

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = INSTANCES.get(appId);
        if (t == null) {
            t = new Tencent();
            INSTANCES.put(appId, t);
        }
        return t;
    }

    /**
     * Completes at once with a made-up session; the QQ SDK first shows QQ's sign-in screen.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.setSession(openId, accessToken, System.currentTimeMillis() + SESSION_SECONDS * 1000L);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", SESSION_SECONDS);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "json error", e.toString()));
            return;
        }
        listener.onComplete(response);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /**
     * Answers success at once; the QQ SDK opens QQ and reports after the user acts.
     */
    private void share(String target, Bundle params, IUiListener listener) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.putString("share_target", target);
        sent.add(copy);
        if (listener != null) {
            JSONObject ok = new JSONObject();
            try {
                ok.put("ret", 0);
            } catch (JSONException ignored) {
                // cannot happen for an int value
            }
            listener.onComplete(ok);
        }
    }

    public void startWPAConversation(Activity activity, String uin, String sigOrEmpty) {
        conversations.add(uin);
    }
}
