package com.bellatec.facehub.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the web service writes them ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtils {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The start of the epoch when the text is no such date.
     */
    public static Date stringToDate(String text) {
        try {
            // A new SimpleDateFormat on each call, because the class is not thread-safe. The
            // device's time zone applies, and text after a matching date is ignored.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            // Epoch 0 marks an unreadable date; callers cannot tell it from a real 1970 time.
            return new Date(0);
        }
    }

    /**
     * Whether the time in milliseconds lies before the start of today, that is yesterday or earlier.
     */
    public static boolean isYesterdayAfter(long time) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Midnight today in the device's time zone; any earlier time counts, even one from a week
        // ago.
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        return time < today.getTimeInMillis();
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd".
     */
    public static String formatYYYYMMDD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The day the given number of months from now, as "yyyy-MM-dd".
     */
    public static String timeAfterMonth(int months) {
        return timeAfterMonth(System.currentTimeMillis(), months);
    }

    /**
     * The day the given number of months after a time in milliseconds, as "yyyy-MM-dd".
     */
    public static String timeAfterMonth(long time, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar clamps the day: 31 January plus one month gives the last day of February.
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
