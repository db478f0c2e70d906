/*
 * Sends usage events to Umeng analytics through MobclickAgent.onEventValue, either with a map the
 * caller builds or as a single action string.
 */
package com.bellatec.facehub.operationRecord;

import android.content.Context;

import com.bellatec.facehub.HelpMethods;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RecordOperation {

    public enum MainActivityScene {
        DEFAULT,HOT_PREVIEW,HOT_FAST,RANDOM,MINE_NOT_COPY,MINE_COPY,SEARCH
    }

    public static String UMENG_EVENT_ID="click";
    public static String UMENG_EVENT_NAME="事件名称";
    public static String UMENG_EVENT_KEY="功能统计";
    public static int UMENG_DEFAULT_VALUE=0;
	
	public static void recordEvent(Context context,String ENV_ID,HashMap<String,String> m,int value){
        MobclickAgent.onEventValue(context, ENV_ID, m, value);
	}

    /**
     * Logs the action, then sends it as the single entry under UMENG_EVENT_KEY in event
     * UMENG_EVENT_ID with value UMENG_DEFAULT_VALUE. These fields are mutable statics, so changing
     * them alters every later call.
     */
    public static void recordEvent(Context context,String actionValue){
        HelpMethods.fastLog(actionValue);
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put(UMENG_EVENT_KEY, actionValue);
        MobclickAgent.onEventValue(context, UMENG_EVENT_ID, actionMap, UMENG_DEFAULT_VALUE);
    }

}
