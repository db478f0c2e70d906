package com.bellatec.facehub.http.api;

import android.content.Context;

import org.apache.log4j.BasicConfigurator;

/**
 * Log levels for Logger and the log4j set-up behind it.
 */
public class LogConfig {
    public static final int V = 2, D = 3, I = 4, W = 5, E = 6;
    public static int level = V;

    public static void configure(Context context) {
        // Reset first, so a second call does not add another console appender to the root logger.
        BasicConfigurator.resetConfiguration();
        BasicConfigurator.configure();
    }
}
