/*
 * Sends each message to both a log4j logger and Android's Log, filtered by a threshold in
 * LogConfig. init must run before any logging call, because the log4j logger stays null until init
 * configures LogConfig with the context and fetches the logger named "Log". Each method logs only
 * when LogConfig.level is at or below that method's level constant, so raising the threshold
 * silences the lower levels in both sinks together.
 */
package com.bellatec.facehub.api;

import android.content.Context;
import android.util.Log;

public class Logger{
    private static org.apache.log4j.Logger logger = null;

    public static void init(Context ac){
        LogConfig.configure(ac);
        logger=org.apache.log4j.Logger.getLogger("Log");
        logger.trace("Log Init");
    }

    /**
     * log4j gets the tag as a prefix of the message, while Android gets it as its own tag;
     * prepending "" turns a null msg into the text "null".
     */
    public static void v(String TAG,String msg){
        if(LogConfig.level<=LogConfig.V){
            logger.trace(TAG+" "+msg);
            Log.v(TAG,""+msg);
        }
    }
    public static void v(String TAG,String msg,Throwable tr){
        if(LogConfig.level<=LogConfig.V){
            logger.trace(TAG+" "+msg,tr);
            Log.v(TAG,""+msg,tr);
        }
    }

    public static void d(String TAG,String msg){
        if(LogConfig.level<=LogConfig.D){
            logger.debug(TAG+" "+msg);
            Log.d(TAG,""+msg);
        }
    }
    /**
     * In the d, i and w overloads the throwable goes only to Android's Log; the v and e overloads
     * pass it to log4j as well.
     */
    public static void d(String TAG,String msg,Throwable t){
        if(LogConfig.level<=LogConfig.D){
            logger.debug(TAG+" "+msg);
            Log.d(TAG,""+msg,t);
        }
    }
    public static void i(String TAG,String msg){
        if(LogConfig.level<=LogConfig.I){
            logger.info(TAG+" "+msg);
            Log.i(TAG,""+msg);
        }
    }
    public static void i(String TAG,String msg,Throwable t){
        if(LogConfig.level<=LogConfig.I){
            logger.info(TAG+" "+msg);
            Log.i(TAG,""+msg,t);
        }
    }
    public static void w(String TAG,String msg){
        if(LogConfig.level<=LogConfig.W){
            logger.warn(TAG+" "+msg);
            Log.w(TAG,""+msg);
        }
    }
    public static void w(String TAG,String msg,Throwable t){
        if(LogConfig.level<=LogConfig.W){
            logger.warn(TAG+" "+msg);
            Log.w(TAG,""+msg,t);
        }
    }
    public static void e(String TAG,String msg){
        if(LogConfig.level<=LogConfig.E){
            logger.error(TAG+" "+msg);
            Log.e(TAG,""+msg);
        }
    }
    public static void e(String TAG,String msg,Throwable t){
        if(LogConfig.level<=LogConfig.E){
            logger.error(TAG+" "+msg,t);
            Log.e(TAG,""+msg,t);
        }
    }
}
