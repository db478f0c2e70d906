package com.bellatec.facehub.http.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about this device and app sent with requests.
 */
public class Utils {

    public static String getAppVersion(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * An id made once on this device and kept.
     */
    public static String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            // A new id is made only when none is stored under "uuid", so it stays the same until
            // the app's data is cleared.
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * A size in bytes as "512B", "1.50KB", "2.25MB" or "1.00GB".
     */
    public static String getFormatSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        // Divides by 1024 for each unit and stops at TB: 1536 gives 1.50KB, 2359296 gives 2.25MB,
        // and sizes past 1024 TB stay in TB.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal mark whatever the phone's language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
