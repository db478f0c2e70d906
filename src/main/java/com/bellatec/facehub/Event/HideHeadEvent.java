/*
 * Two flags for showing and hiding the header; both start true.
 */
package com.bellatec.facehub.Event;

/**
 * personalfragment页面的隐藏和显示
 * personalfragment和像集页面下的head同步
 */
public class HideHeadEvent {
    public boolean showHead = true;
    public boolean hideHead = true;
}
