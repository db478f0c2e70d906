/*
 * Holds one banner's id, URL, local file path, name, type and content as public fields, plus a
 * download status that starts at NONE and reuses the DownloadStatus enum nested in Emoticon.
 */
package com.bellatec.facehub.models;

public class Banners {
    public String banner_id;
    public String banner_url;
    public String file_path;
    public String banner_name;

    public String type;
    public String content;
    private Emoticon.DownloadStatus downloadStatus = Emoticon.DownloadStatus.NONE;

    public void setDownloadStatus(Emoticon.DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Emoticon.DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public String getFilePath() {
        return file_path;
    }

    public void setFilePath(String path) {
        file_path = path;
    }
}
