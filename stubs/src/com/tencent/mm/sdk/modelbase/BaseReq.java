// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): base class of every request the app hands
// to IWXAPI.sendReq. Only the member the app uses (transaction) is kept.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller-chosen id of the request. */
    public String transaction;
}
