// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): Weibo sign-in. No Weibo app or server is
// reachable here, so authorize completes at once with a uid and an access token made on this
// machine; the app's own login flow then goes on with them.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    /**
     * Completes at once; Weibo's SDK first shows sign-in.
     */
    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(90L * 24 * 3600));
        listener.onComplete(values);
    }

    /** Sign-in ends inside authorize here, so no activity result is waited for. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
