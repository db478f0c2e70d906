// Stand-in for the Umeng update SDK (com.umeng.update): the update check always answers "no update"
// (status 1) through the listener set with setUpdateListener, if any. No network is used.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** Status passed to the listener: no update is available. */
    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** No update is ever offered, so there is nothing to download incrementally. */
    public static void setDeltaUpdate(boolean delta) {
    }

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** Never reached with a real update here: there is none to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void answerNoUpdate() {
        UmengUpdateListener l = listener;
        if (l != null) {
            l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
        }
    }
}
