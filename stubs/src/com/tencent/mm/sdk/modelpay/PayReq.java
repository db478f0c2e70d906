// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a WeChat Pay request, filled from the
// order the app's server returns. The stand-in IWXAPI.sendReq answers it with a PayResp.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
