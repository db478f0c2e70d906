/*
 * Two network flags, both false by default: on Wi-Fi, and no connection.
 */
package com.bellatec.facehub.Event;

/**
 * 网络模式改变
 */
public class NetChangeEvent {
    public boolean isWifi = false;
    public boolean isNone = false;
}
