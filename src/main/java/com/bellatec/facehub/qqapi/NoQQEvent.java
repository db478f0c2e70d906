/*
 * Event object carrying whether QQ was detected and an activity reference.
 */
package com.bellatec.facehub.qqapi;

import android.app.Activity;

public class NoQQEvent {
    //检测到没有QQ的事件
    public boolean hasQQ = true;//查询结果
    public Activity activity;
}
