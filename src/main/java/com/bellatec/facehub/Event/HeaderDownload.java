/*
 * Reports a header image download, either as a saved path or as a status; in the status form path
 * stays null.
 */
package com.bellatec.facehub.Event;

import com.bellatec.facehub.events.BaseEvent;
import com.bellatec.facehub.events.Status;

/**
 * Header头像下载状态
 */
public class HeaderDownload extends BaseEvent{
    public String path;

    public HeaderDownload(String p){
        this.path = p;
    }

    public HeaderDownload(Status s){
        super(s);
    }
}
