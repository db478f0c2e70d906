// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the WeChat sign-in request and its
// answer. The stand-in IWXAPI.sendReq records the request in WXAPIFactory.sent and answers it
// through the app's WXEntryActivity, where IWXAPI.handleIntent turns it into a Resp.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** Kind of request a sign-in answer is for. */
        public static final int TYPE = 1;

        /** The authorisation code the app hands to its server. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
