package com.bellatec.facehub.floatingWindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.bellatec.facehub.utils.ViewUtils;

/**
 * Adds the floating windows to the system window manager and removes them again. The small window
 * is the floating button shown over a chat app; the big window is the expanded emoticon grid. At
 * most one of each is shown at a time.
 */
public class MyWindowManager {

    /**
     * 小悬浮窗
     */
    private static FloatWindowSmallView smallWindow;

    /**
     * 大悬浮窗
     */
    private static FloatWindowBigView bigWindow;

    /**
     * Kept after removal; the small view drags by changing this same object, so a new small window
     * appears where the last one was left.
     */
    private static LayoutParams smallWindowParams;

    private static LayoutParams bigWindowParams;

    /**
     * Package name of the chat app the window is shown over; the small window passes it on to the
     * send panel.
     */
    private static String currentAppName = "";

    /**
     * Package name of the app in front, handed to the big window to pick the send target.
     */
    private static String topApp = "";

    /**
     * 创建小悬浮窗。初始位置为屏幕右边缘的中间。
     */
    public static void createSmallWindow(Context context) {
        if (smallWindow == null) {
            WindowManager windowManager = getWindowManager(context);
            smallWindow = new FloatWindowSmallView(context);
            if (smallWindowParams == null) {
                smallWindowParams = newParams();
                // NOT_FOCUSABLE leaves key input with the app below; NOT_TOUCH_MODAL sends touches
                // outside the button to the windows behind.
                smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.width = FloatWindowSmallView.viewWidth;
                smallWindowParams.height = FloatWindowSmallView.viewHeight;
                // Screen sizes are read once, here; later screen size changes do not move a window
                // made again from these params.
                smallWindowParams.x = ViewUtils.getScreenWidth(context);
                smallWindowParams.y = ViewUtils.getScreenHeight(context) / 2;
            }
            smallWindow.setParams(smallWindowParams);
            windowManager.addView(smallWindow, smallWindowParams);
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            // Cleared so that createSmallWindow adds a fresh view next time.
            smallWindow = null;
        }
    }

    /**
     * 创建大悬浮窗。位置为屏幕正中间。
     */
    public static void createBigWindow(Context context) {
        if (bigWindow == null) {
            WindowManager windowManager = getWindowManager(context);
            bigWindow = new FloatWindowBigView(context);
            if (bigWindowParams == null) {
                // No flags are set: this window takes focus and, being touch modal, also the
                // touches outside its bounds.
                bigWindowParams = newParams();
                bigWindowParams.x = ViewUtils.getScreenWidth(context) / 2 - FloatWindowBigView.viewWidth / 2;
                bigWindowParams.y = ViewUtils.getScreenHeight(context) / 2 - FloatWindowBigView.viewHeight / 2;
                bigWindowParams.width = FloatWindowBigView.viewWidth;
                bigWindowParams.height = FloatWindowBigView.viewHeight;
            }
            // Set before the view is added, so the send target is known from the first tap.
            bigWindow.setTopAppName(topApp);
            bigWindow.loadFloatEmoticons();
            windowManager.addView(bigWindow, bigWindowParams);
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除。
     */
    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
        }
    }

    /**
     * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上。
     */
    public static boolean isWindowShowing() {
        return smallWindow != null || bigWindow != null;
    }

    public static void setCurrentAppName(String name) {
        currentAppName = name;
    }

    public static String getCurrentAppName() {
        return currentAppName;
    }

    public static void setTopApp(String name) {
        topApp = name;
    }

    /**
     * Called on every tick while a chat app is in front and a window is shown: the big window, if
     * open, is told the current front app so a tap sends to it.
     */
    public static void updateUsedPercent(Context context) {
        if (bigWindow != null) {
            bigWindow.setTopAppName(topApp);
        }
    }

    private static LayoutParams newParams() {
        LayoutParams params = new LayoutParams();
        // Windows over other apps need the overlay type from Android 8 on; older versions use
        // the phone type.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
