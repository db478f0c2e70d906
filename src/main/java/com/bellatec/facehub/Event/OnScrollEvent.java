/*
 * Callback interface with a single no-argument method, called while scrolling.
 */
package com.bellatec.facehub.Event;

/**
 * 滑动时的状态更新
 */
public interface OnScrollEvent {
    void onScroll();
}
