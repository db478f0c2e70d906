// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the WeChat sign-in request. The stand-in
// IWXAPI.sendReq records it in WXAPIFactory.sent.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
