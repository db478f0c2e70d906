package com.bellatec.facehub.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import com.bellatec.facehub.floatingWindow.MyWindowManager;
import com.bellatec.facehub.guide.GuideUtil;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.ui.activitiy.VIPActivity;
import com.bellatec.facehub.ui.dialog.GoFloatingAuthSettingDialog;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogHuaWei;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogXiaomi;
import com.bellatec.facehub.ui.dialog.LoginConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers: files, the market page, package info, network and login checks, the floating
 * window switch.
 */
public class UtilMethods {

    /**
     * Copies a file, overwriting the target; throws when the source does not exist.
     */
    public static void copyFile(String fromPath, String toPath) throws IOException {
        // The source is opened first, so a missing source throws before the target is created or
        // emptied.
        InputStream in = new FileInputStream(new File(fromPath));
        try {
            // false truncates an existing target instead of appending to it.
            OutputStream out = new FileOutputStream(new File(toPath), false);
            try {
                byte[] buff = new byte[8192];
                int n;
                while ((n = in.read(buff)) != -1) out.write(buff, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get an empty PackageInfo, with a null versionName and a versionCode of 0.
            return new PackageInfo();
        }
    }

    /**
     * Opens this app's page in a market app.
     */
    public static void goMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Required when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.toast(context, "没有找到应用市场");
        }
    }

    /**
     * True when there is NO connected network, after a toast saying so; false when online.
     */
    public static boolean checkNet() {
        // Always the application context, whatever screen is showing.
        Context context = FacehubApi.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The result is reversed from what the name suggests: false means online, true means
        // offline.
        if (network != null && network.isConnected()) return false;
        ViewUtils.toast(context, "网络连接失败!\n请检查网络!");
        return true;
    }

    /**
     * True when the user is logged in; otherwise shows LoginConfirmDialog over the activity that
     * context is and returns false.
     */
    public static boolean isLoginConfirmed(Context context) {
        if (FacehubApi.getApi().getUser().isLoginin()) return true;
        new LoginConfirmDialog().show(context);
        return false;
    }

    /**
     * True for a logged-in VIP user. Without a login the login dialog shows; a user who is not
     * VIP is told so and taken to VIPActivity. Both give false.
     */
    public static boolean isUserVipConfirmed(Context context) {
        // Login is checked first, so a logged-out user sees only the login dialog and not the VIP
        // prompt.
        if (!isLoginConfirmed(context)) return false;
        if (FacehubApi.getApi().getUser().isVip()) return true;
        ViewUtils.toast(context, "该功能为会员专享，请先开通会员");
        // Started without FLAG_ACTIVITY_NEW_TASK, so context should be an activity.
        context.startActivity(new Intent(context, VIPActivity.class));
        return false;
    }

    /**
     * Starts FloatWindowService and stores "showFloat" and "hassetfloat" as true in the "float"
     * preferences. Unless the overlay permission is granted (from API 23) or was set up before
     * (the "hassetfloat" flag, below 23), first shows the dialog that leads to the phone's setting.
     */
    public static void turnOnFloat(Context context, FragmentManager fragmentManager) {
        SharedPreferences sp = context.getSharedPreferences("float", Context.MODE_PRIVATE);
        // From API 23 the system permission decides; below that only this app's own flag does,
        // which is set after the first switch-on.
        boolean permitted = Build.VERSION.SDK_INT >= 23 ? Settings.canDrawOverlays(context)
                : sp.getBoolean("hassetfloat", false);
        // The dialog does not hold back the service; it starts either way.
        if (!permitted) showFloatSettingDialog(context, fragmentManager);
        context.startService(new Intent(context, FloatWindowService.class));
        // With "hassetfloat" true, the next call below API 23 skips the dialog.
        sp.edit().putBoolean("showFloat", true).putBoolean("hassetfloat", true).apply();
    }

    /**
     * Xiaomi and Huawei (above API 17) get their own guide; other phones from API 21 the generic one.
     */
    private static void showFloatSettingDialog(Context context, FragmentManager fragmentManager) {
        // Xiaomi is matched by BRAND and Huawei by MANUFACTURER.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            GoFloatingSettingDialogXiaomi dialog = new GoFloatingSettingDialogXiaomi();
            dialog.setContext(context);
            dialog.show(fragmentManager, "miui_set_float");
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // Huawei at API 17 or below gets no dialog, and neither does any other brand below API
            // 21.
            if (Build.VERSION.SDK_INT > 17) {
                GoFloatingSettingDialogHuaWei dialog = new GoFloatingSettingDialogHuaWei();
                dialog.setContext(context);
                dialog.show(fragmentManager, "huawei_set_float");
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            GoFloatingAuthSettingDialog dialog = new GoFloatingAuthSettingDialog();
            dialog.setContext(context);
            dialog.show(fragmentManager, "lolipop_set_float");
        }
    }

    /**
     * Stops FloatWindowService, removes the small floating window and stores "showFloat" and
     * "hassetfloat" as false.
     */
    public static void turnOffFloat(Context context) {
        context.stopService(new Intent(context, FloatWindowService.class));
        MyWindowManager.removeSmallWindow(context);
        SharedPreferences sp = context.getSharedPreferences("float", Context.MODE_PRIVATE);
        // Clearing "hassetfloat" makes the next turnOnFloat below API 23 show the setting dialog
        // again.
        sp.edit().putBoolean("showFloat", false).putBoolean("hassetfloat", false).apply();
    }

    /**
     * Once per install, clears the "guide" flags so the guides show again (see GuideUtil).
     */
    public static void autoClearGuide(SharedPreferences sharedPref) {
        GuideUtil.autoClearGuide(sharedPref);
    }

    /**
     * The file path behind a file Uri or a MediaStore content Uri; null when it has none.
     */
    public static String Uri2Path(Context context, Uri uri) {
        if (uri == null) return null;
        // A Uri without a scheme is taken as a plain path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Null when the provider has no DATA column or returns no row.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
