// Stand-in for the JPush SDK (cn.jpush.android.api): push registration. Nothing connects to a push
// server here: init/setDebugMode/onResume/onPause do nothing, and setAlias answers its callback
// with 0 (success) and the alias it was given. EXTRA_EXTRA is the intent extra key under which a
// push broadcast carries its JSON payload (what the app's JpushReceiver reads).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Always succeeds at once; JPush answers asynchronously.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
