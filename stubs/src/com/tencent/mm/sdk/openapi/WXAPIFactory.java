// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): creates the IWXAPI the app uses.
// What it does here:
//  - every request given to sendReq (share, sign-in, pay) is recorded in the static list `sent`;
//  - a PayReq is answered unpaid: sendReq starts the app's <package>.wxapi.WXPayEntryActivity with
//    extras that handleIntent turns back into a PayResp (errCode -2 = not paid) for the app's
//    IWXAPIEventHandler. Only a test calling setPaidForTest(true) makes the answer errCode 0.
//  - a SendAuth.Req (sign-in) is answered signed in: sendReq starts the app's
//    <package>.wxapi.WXEntryActivity with extras that handleIntent turns back into a SendAuth.Resp
//    (errCode 0) carrying an authorisation code made on this machine, the same one for the whole
//    process, and the request's state.
//  - isWXAppInstalled asks the PackageManager whether com.tencent.mm is installed.
// No network is used.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    /** Test hook: every request passed to IWXAPI.sendReq, in order. */
    public static final List<BaseReq> sent = new CopyOnWriteArrayList<>();

    private static volatile boolean paidForTest = false;

    /** Test hook: make later pay requests answer paid (errCode 0) instead of unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    static final String EXTRA_RESP_TYPE = "wxapi_stub_resp_type";
    static final String EXTRA_ERR_CODE = "wxapi_stub_err_code";
    static final String EXTRA_ERR_STR = "wxapi_stub_err_str";
    static final String EXTRA_PREPAY_ID = "wxapi_stub_prepay_id";
    static final String EXTRA_CODE = "wxapi_stub_code";
    static final String EXTRA_STATE = "wxapi_stub_state";

    /** The sign-in code this stand-in hands out, one per process (the server maps it to one user). */
    static final String AUTH_CODE = "wx" + UUID.randomUUID().toString().replace("-", "");

    /**
     * checkSignature is ignored; WeChat's SDK uses it to check the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (id == null || id.isEmpty()) {
                return false;
            }
            appId = id;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                if (isEmpty(pay.appId) || isEmpty(pay.partnerId) || isEmpty(pay.prepayId)
                        || isEmpty(pay.packageValue) || isEmpty(pay.nonceStr)
                        || isEmpty(pay.timeStamp) || isEmpty(pay.sign)) {
                    return false;
                }
                sent.add(req);
                deliverPayResult(pay);
                return true;
            }
            sent.add(req);
            if (req instanceof SendAuth.Req) {
                deliverAuthResult((SendAuth.Req) req);
            }
            return true;
        }

        private void deliverAuthResult(SendAuth.Req auth) {
            Context base = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String pkg = base.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.putExtra(EXTRA_RESP_TYPE, SendAuth.Resp.TYPE);
            intent.putExtra(EXTRA_ERR_CODE, 0);
            intent.putExtra(EXTRA_CODE, AUTH_CODE);
            intent.putExtra(EXTRA_STATE, auth.state);
            if (!(base instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            base.startActivity(intent);
        }

        private void deliverPayResult(PayReq pay) {
            boolean paid = paidForTest;
            Context base = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String pkg = base.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.putExtra(EXTRA_RESP_TYPE, PayResp.TYPE);
            // -2 is WeChat's user-cancelled code, given here for every unpaid answer.
            intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
            intent.putExtra(EXTRA_ERR_STR, paid ? "" : "not paid");
            intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            if (!(base instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            base.startActivity(intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            if (intent.getIntExtra(EXTRA_RESP_TYPE, -1) == SendAuth.Resp.TYPE) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
            if (intent.getIntExtra(EXTRA_RESP_TYPE, -1) != PayResp.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }

        private static boolean isEmpty(String s) {
            return s == null || s.isEmpty();
        }
    }
}
