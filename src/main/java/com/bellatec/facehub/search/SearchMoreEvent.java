package com.bellatec.facehub.search;

/**
 * 跳转到搜索更多入口activity的通知
 */
public class SearchMoreEvent {
}
