/*
 * Reports a status for one list, identified by its id, and hands the status to the base class.
 */
package com.bellatec.facehub.Event;

import com.bellatec.facehub.events.BaseEvent;
import com.bellatec.facehub.events.Status;

/**
 * 当某个List的下载状态改变时
 */
public class DownloadEvent extends BaseEvent{
    public final String id;

    /**
     * @param _id list id
     * */
    public DownloadEvent(Status status, String _id){
        super(status);
        this.id = _id;
    }
}
