// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): base class of the responses that
// IWXAPI.handleIntent delivers to the app's IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = success; non-zero = failed or not completed. */
    public int errCode;
    public String errStr;

    /** Kind of request this answers (5 = pay, see PayResp). */
    public abstract int getType();
}
