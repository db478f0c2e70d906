/*
 * Returns a share result for a list; sucess defaults to true and canShare to false.
 */
package com.bellatec.facehub.Event;

import com.bellatec.facehub.models.List;

/**
 * 分享的结果回调页面返回
 */
public class ShareTriggerEvent {

    public List list;
    public boolean sucess = true;
    public boolean canShare = false;

}
