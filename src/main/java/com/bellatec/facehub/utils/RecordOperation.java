/*
 * Thin wrappers that record user events through the MobclickAgent analytics call.
 */
package com.bellatec.facehub.utils;

import android.content.Context;

import com.bellatec.facehub.LogEx;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RecordOperation {
    public enum MainActivityScene {
        DEFAULT,HOT_PREVIEW,HOT_FAST,RANDOM,MINE_NOT_COPY,MINE_COPY,SEARCH
    }


    /**
     * These static fields aren't final, so other code can change the defaults used by
     * recordEvent(Context, String).
     */
    public static String UMENG_EVENT_ID = "click";

    public static String UMENG_EVENT_NAME = "事件名称";

    public static String UMENG_EVENT_KEY = "功能统计";

    public static int UMENG_DEFAULT_VALUE = 0;

    public static void recordEvent(Context context,String id,HashMap<String,String> m,int value){
        MobclickAgent.onEventValue(context, id, m, value);
    }

    /**
     * Logs actionValue, then records it under the UMENG_EVENT_ID event as the value of the
     * UMENG_EVENT_KEY entry, with value UMENG_DEFAULT_VALUE.
     */
    public static void recordEvent(Context context,String actionValue){
            LogEx.fastLog(actionValue);
            HashMap<String,String> actionMap=new HashMap<String,String>();
            actionMap.put(UMENG_EVENT_KEY, actionValue);
            MobclickAgent.onEventValue(context, UMENG_EVENT_ID, actionMap, UMENG_DEFAULT_VALUE);
    }

}
