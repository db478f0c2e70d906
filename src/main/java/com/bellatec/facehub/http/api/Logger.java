/*
 * Static logging front end that writes each message both to a log4j logger named Log and to
 * Android's Log, filtered by LogConfig.level. init must run before any call that passes the level
 * check, because the log4j field stays null until then. A method emits only when LogConfig.level
 * is at or below that method's threshold, so raising the level silences the lower-severity
 * methods.
 */
package com.bellatec.facehub.http.api;

import android.content.Context;
import android.util.Log;

public class Logger {

    /**
     * Null until init runs. After that, every static method writes through this one instance.
     */
    private static org.apache.log4j.Logger logger = null;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        LogConfig.configure(context);
        logger = org.apache.log4j.Logger.getLogger("Log");
        logger.trace("Log Init");
    }

    public static void v(String tag, String msg) {
        // log4j gets the tag prepended to the message, while Android Log keeps the two separate.
        // The "" + msg turns a null message into the text "null".
        if (LogConfig.level <= LogConfig.V) {
            logger.trace(tag + " " + msg);
            Log.v(tag, "" + msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (LogConfig.level <= LogConfig.V) {
            logger.trace(tag + " " + msg, tr);
            Log.v(tag, "" + msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (LogConfig.level <= LogConfig.D) {
            logger.debug(tag + " " + msg);
            Log.d(tag, "" + msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (LogConfig.level <= LogConfig.D) {
            // This overload, like the i and w overloads that take a throwable, passes the
            // throwable only to Android Log, so log4j receives the message alone.
            logger.debug(tag + " " + msg);
            Log.d(tag, "" + msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (LogConfig.level <= LogConfig.I) {
            logger.info(tag + " " + msg);
            Log.i(tag, "" + msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (LogConfig.level <= LogConfig.I) {
            logger.info(tag + " " + msg);
            Log.i(tag, "" + msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (LogConfig.level <= LogConfig.W) {
            logger.warn(tag + " " + msg);
            Log.w(tag, "" + msg);
        }

    }

    public static void w(String tag, String msg, Throwable t) {

        if (LogConfig.level <= LogConfig.W) {
            logger.warn(tag + " " + msg);
            Log.w(tag, "" + msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (LogConfig.level <= LogConfig.E) {
            logger.error(tag + " " + msg);
            Log.e(tag, "" + msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LogConfig.level <= LogConfig.E) {
            logger.error(tag + " " + msg, t);
            Log.e(tag, "" + msg, t);
        }
    }
}
