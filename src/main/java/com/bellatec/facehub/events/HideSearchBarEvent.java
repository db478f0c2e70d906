/*
 * By default it asks to hide, with duration 250; senders may overwrite both fields.
 */
package com.bellatec.facehub.events;

/* 控制搜索条下拉上滑的事件*/
public class HideSearchBarEvent {
    public boolean doHide = true;
    public int duration = 250;
}
