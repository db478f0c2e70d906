// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the share request (chat or Moments).
// The stand-in IWXAPI.sendReq records it in WXAPIFactory.sent.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Share into a chat. */
        public static final int WXSceneSession = 0;
        /** Share to Moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
