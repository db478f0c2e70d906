/*
 * Routes log calls to http.api.Logger at a chosen level, under the fixed tag "hehe" unless a tag
 * is passed. dumpReq logs a request as the url and its params joined by "?".
 */
package com.bellatec.facehub;

import com.bellatec.facehub.http.api.Logger;
import com.loopj.android.http.RequestParams;

/**
 * Short logging calls over http.api.Logger.
 */
public class LogEx {
    public enum LogType {V, D, W, E, I}

    public static void fastLog(String content) {
        fastLog(content, LogType.V);
    }

    /**
     * Any level not named in a case falls to verbose, which is also the level the one-argument
     * overload passes.
     */
    public static void fastLog(String content, LogType type) {
        switch (type) {
            case D: Logger.d("hehe", content); break;
            case W: Logger.w("hehe", content); break;
            case E: Logger.e("hehe", content); break;
            case I: Logger.i("hehe", content); break;
            default: Logger.v("hehe", content);
        }
    }

    /**
     * A call with exactly two String arguments binds to fastLog(tag, content), not to this varargs
     * form, so it is not formatted.
     */
    public static void fastLog(String format, Object... args) {
        fastLog(String.format(format, args));
    }

    public static void fastLog(String tag, String content) {
        Logger.v(tag, content);
    }

    public static void tLog(String tag, String content) {
        Logger.v(tag, content);
    }

    public static void dumpReq(String url, RequestParams params) {
        Logger.d("request", url + "?" + params);
    }
}
