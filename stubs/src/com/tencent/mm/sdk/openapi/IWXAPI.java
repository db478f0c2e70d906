// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the API object the app gets from
// WXAPIFactory. The working implementation (and the test hooks) live in WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when the WeChat app (package com.tencent.mm) is installed on this device. */
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Turns an intent started by this stand-in back into a response for the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
