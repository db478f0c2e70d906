/*
 * Event carrying the clicked keyword and whether it came from the floating window.
 */
package com.bellatec.facehub.search;

/**
 *点击热门关键词，触发查找表情包的事件
 */
public class SearchHotTagEvent {
    public String hotTag="";//点击了哪个热门关键词，传过来存着
    public boolean isInFloat = false;//是否从floatWindow中调用通知接口
}
