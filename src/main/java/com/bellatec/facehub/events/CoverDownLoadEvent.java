/*
 * Carries the List whose cover finished downloading; null until set.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.models.List;

/**
 * 第一次进入顶部显示包时可能封面均未下载，故下载完后发出事件更新ui，仅在此下载
 */
public class CoverDownLoadEvent {
    public List list;
}
