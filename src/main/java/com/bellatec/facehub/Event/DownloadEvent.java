package com.bellatec.facehub.Event;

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
