package com.bellatec.facehub.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bellatec.facehub.events.AuthEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * The screen WeChat answers a sign-in request (Wechat.getAuth) through: the code it hands over
 * goes out as an AuthEvent of type weixin, which User turns into the app's own login.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat starts this screen with its answer in the intent; handleIntent passes that answer
        // to onResp or onReq below.
        FacehubApi.getApi().wechat.getWXAPI(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent() return this newer answer instead of the intent the
        // screen was first started with.
        setIntent(intent);
        FacehubApi.getApi().wechat.getWXAPI(this).handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d("hehe", "WeChat response, type : " + resp.getType() + " errCode : " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            // As with Weibo, a refused or cancelled sign-in still reaches User, which reports the
            // failed login.
            if (resp.errCode == 0)
                EventBus.getDefault().post(new AuthEvent(AuthEvent.WEIXIN, ((SendAuth.Resp) resp).code, ""));
            else
                EventBus.getDefault().post(new AuthEvent(new Status(Status.Type.fail, Status.Message.user_cancel), AuthEvent.WEIXIN));
        }
        // Finishes after every response, whatever its type, so this screen never stays open over
        // the app.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d("hehe", "" + baseReq);
    }
}
