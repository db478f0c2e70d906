/*
 * Carries the chosen hot tag, empty by default, and an isInFloat flag.
 */
package com.bellatec.facehub.events;

/* 搜索条目的事件 */
public class SearchHotTagEvent {
    public boolean isInFloat = false;
    public String hotTag = "";
}
