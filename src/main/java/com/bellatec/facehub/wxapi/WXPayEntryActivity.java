/*
 * Receives WeChat SDK callback intents and passes them to the shared IWXAPI, which calls back
 * onResp or onReq. A pay response with code 0 posts a WechatPayEvent on the default EventBus, and
 * any other code shows a toast. The activity finishes after every response.
 */
package com.bellatec.facehub.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.WechatPayEvent;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacehubApi.getApi().wechat.getWXAPI(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest callback rather than the
        // one that first started the activity.
        setIntent(intent);
        FacehubApi.getApi().wechat.getWXAPI(this).handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d("hehe", "onPayFinish , errCode = " + resp.errCode + "\n"+
                "type : "+ resp.getType()
                +"\n"+ "Err string : "+ resp.errStr
                        );


        // 5: response to a WeChat pay request
        if (resp.getType() == 5) {
            Logger.d("hehe", "onPayFinish , errCode = " + resp.errCode + "\n"+
                    "Err string : "+ resp.errStr);
            // 0 reports success and -1 an error; every other code falls through to the cancelled
            // message.
            if (resp.errCode == 0)
                EventBus.getDefault().post(new WechatPayEvent(resp.errCode));
            else if (resp.errCode == -1)
                Toast.makeText(this, R.string.wechat_pay_err, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.wechat_pay_canceled, Toast.LENGTH_SHORT).show();
        }
        // Runs for every response type, not just payments.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are only logged.
        Logger.d("hehe", ""+baseReq);
    }



}
