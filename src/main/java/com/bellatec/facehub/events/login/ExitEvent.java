package com.bellatec.facehub.events.login;

/*
* doLogout 令该账户logout 并退回登录界面
* doExit 直接退出程序
* */
public class ExitEvent {
    /**
     * Both flags default to false, so a receiver does nothing unless the sender sets one.
     */
    public boolean doLogout = false;
    public boolean doExit = false;
}
