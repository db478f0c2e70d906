// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the answer to a PayReq, delivered to the
// app's WXPayEntryActivity through IWXAPI.handleIntent. Type 5 is what the app checks for.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE = 5;

    /** prepayId of the PayReq this answers. */
    public String prepayId;

    @Override
    public int getType() {
        return TYPE;
    }
}
