package com.bellatec.facehub.api;

/**
 * 需要登录时用于显示和关闭登录页面的接口
 */
public interface ToLoginInterface {
    /**
     * 显示登录页面
     */
    void showLoginPage();

    /**
     * 关闭登录页面
     */
    void closeLoginPage();

    /**
     * 当前页面是否确定处于resumed状态
     */
    boolean isSureResumed();
}
