/*
 * Carries the id of the fetched theme; null until the sender sets it.
 */
package com.bellatec.facehub.events;

/**
 * 主题包获取的事件
 */
public class ThemeGetEvent {
    public String themeId;
}
