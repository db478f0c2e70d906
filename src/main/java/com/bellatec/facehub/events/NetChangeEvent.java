/*
 * Both flags default to false; senders set isWifi or isNone before posting.
 */
package com.bellatec.facehub.events;

/* 网络环境发生变化的事件，必须先修改MineGridView中isWifi变量再发出此事件*/
public class NetChangeEvent {
    public boolean isWifi = false;
    public boolean isNone = false;


}
