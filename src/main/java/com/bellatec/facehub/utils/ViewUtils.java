package com.bellatec.facehub.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * View helpers: toasts and posting to the main thread.
 */
public class ViewUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toast(Context context, String text) {
        toast(context, text, false, -1);
    }

    /**
     * gravity -1 keeps the default position.
     */
    public static void toast(Context context, String text, boolean longTime, int gravity) {
        Toast toast = Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != -1) toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
