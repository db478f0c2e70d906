// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): an image to share, given by file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /** The file path the app handed over (readable by tests). */
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
