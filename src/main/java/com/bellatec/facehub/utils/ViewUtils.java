package com.bellatec.facehub.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;

import java.util.Collection;

/**
 * View helpers: toasts, posting to the main thread, sizes and positions of views and the screen.
 * The members without a Context use the application's (FacehubApi.getContext()).
 */
public class ViewUtils {
    /**
     * Bound to the main looper, so post and postDelayed run the runnable on the UI thread from any
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toast(Context context, String text) {
        toast(context, text, false, -1);
    }

    public static void toast(Context context, String text, boolean longTime) {
        toast(context, text, longTime, -1);
    }

    public static void toast(Context context, String text, int gravity) {
        toast(context, text, false, gravity);
    }

    /**
     * gravity -1 keeps the default position.
     */
    public static void toast(Context context, String text, boolean longTime, int gravity) {
        Toast toast = Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Any gravity other than -1 is applied with no x or y offset.
        if (gravity != -1) toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static String getString(int resId) {
        return FacehubApi.getContext().getString(resId);
    }

    public static String getPackageName() {
        return FacehubApi.getContext().getPackageName();
    }

    public static int dip2px(int dp) {
        float density = FacehubApi.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system names no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name; an id of 0 means the system has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The AlertDialog theme of the app's light dialogs.
     */
    @SuppressWarnings("deprecation")
    public static int getDialogThemeLight() {
        return AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    }

    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, a keyboard opened with SHOW_FORCED stays up.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void changeViewHeight(View view, int height) {
        // The view must already have layout params; setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void changeViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Places the view at left and top in its parent, through its left and top margins.
     */
    public static void changeViewPosition(View view, int left, int top) {
        // Throws ClassCastException when the parent's params are not MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public static int getLeftOnWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /**
     * The view's top from the top of the screen when onScreen, else from the top of its window.
     */
    public static int getTopOnWindow(View view, boolean onScreen) {
        int[] location = new int[2];
        if (onScreen) view.getLocationOnScreen(location);
        else view.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Whether the point (x, y), in window coordinates, lies within the view.
     */
    public static boolean isInZoneOf(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Right and bottom edges are excluded: a view at x 10 that is 100 wide covers x 10 to 109.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /**
     * How far the list has scrolled, counting the rows above the first visible one as tall as it;
     * a header, when given, stands for row 0 with its own height.
     */
    public static int getScrollY(ListView listView, View header) {
        View first = listView.getChildAt(0);
        // An empty list gives 0.
        if (first == null) return 0;
        int position = listView.getFirstVisiblePosition();
        int headerHeight = 0;
        // At position 0 the header is the first child itself, so its offset is already in
        // first.getTop().
        if (header != null && position > 0) {
            headerHeight = header.getHeight();
            position--;
        }
        // Assumes all rows are as tall as the first visible one. Example: header 120, rows 80,
        // position 3 (2 after the header), first top -30 gives 30 + 120 + 160 = 310.
        return -first.getTop() + headerHeight + position * first.getHeight();
    }
}
