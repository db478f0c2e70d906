package com.bellatec.facehub.Event;

/**
 * 清除缓存
 */
public class ClearCacheEvent {
}
