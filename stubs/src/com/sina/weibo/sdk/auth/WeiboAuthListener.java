// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the answer to a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values holds "uid", "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onCancel();

    void onError(Exception e);
}
