/*
 * The status constructor gives no path; the path constructor leaves status at BaseEvent's default
 * ok.
 */
package com.bellatec.facehub.events;

/* 头像下载事件 */
public class HeadDownloadEvent extends BaseEvent {
    public String path;

    public HeadDownloadEvent(Status status) {
        super(status);

    }

    public HeadDownloadEvent(String _path) {
        path = _path;
    }


}
