package com.bellatec.facehub.Event;

/**
 * 数据加载失败事件
 * 加载我的的List失败
 * 加载发现的List失败
 * 加载已下列表的List失败等
 * 显示加载失败页面
 */
public class ErrorEvent {
}
