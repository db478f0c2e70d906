// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): an emoji (animated image) to share, by path.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
}
