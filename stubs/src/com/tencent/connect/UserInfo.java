// Stand-in for the Tencent QQ SDK (com.tencent.connect): user-info request. With a signed-in
// QQToken it answers the listener with a JSONObject holding "nickname" (made from the openid) and
// "figureurl_qq_2" (empty: no avatar is available offline); without a valid session it answers
// onError. No network is used.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers on this thread; the QQ SDK answers later, after a network request.
     */
    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "not signed in", "call Tencent.login first"));
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            String openId = token.getOpenId();
            info.put("nickname", "QQ" + openId.substring(0, Math.min(8, openId.length())));
            info.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "json error", e.toString()));
            return;
        }
        listener.onComplete(info);
    }
}
