package com.bellatec.facehub.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers: files, the market page, package info.
 */
public class UtilMethods {

    /**
     * Copies a file, overwriting the target; throws when the source does not exist.
     */
    public static void copyFile(String fromPath, String toPath) throws IOException {
        InputStream in = new FileInputStream(new File(fromPath));
        try {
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
            return new PackageInfo();
        }
    }

    /**
     * Opens this app's page in a market app.
     */
    public static void goMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.toast(context, "没有找到应用市场");
        }
    }
}
