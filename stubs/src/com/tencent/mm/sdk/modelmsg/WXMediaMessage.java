// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the message carried by a share request;
// it just holds what the app puts in it so a test can read it back from WXAPIFactory.sent.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** Common type of the media objects (image, emoji, web page). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }
}
