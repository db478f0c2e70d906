/*
 * Requests showing or hiding the bottom buttons; type stays null until set.
 */
package com.bellatec.facehub.Event;

/**
 * 下拉刷新
 * personalfragment里列表页的隐藏显示底部按钮
 */
public class HideChinEvent {
    public enum ChinOperationType {
        SHOW_CHIN, HIDE_CHIN
    }

    public ChinOperationType type;
}
