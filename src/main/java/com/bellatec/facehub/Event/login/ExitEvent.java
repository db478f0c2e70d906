/*
 * Two flags, both false by default: log out, and exit the screen.
 */
package com.bellatec.facehub.Event.login;

/**
 * 分享成功后退出Activity
 */
public class ExitEvent {
    public boolean doLogout = false;
    public boolean doExit = false;
}
