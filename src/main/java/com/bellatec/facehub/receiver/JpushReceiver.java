/*
 * Turns a JPush broadcast's extra JSON into activity launches. Unparsable JSON stops everything;
 * after that, the keys "package_id", "url" and "page" are each tried on their own, a missing key
 * throwing a JSONException that is swallowed so the next key is still checked. A push carrying
 * several keys therefore starts several activities, for example MainActivity twice when both
 * "package_id" and "page" are present.
 */
package com.bellatec.facehub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.activitiy.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    /**
     * Extra name under which MainActivity receives the push's "page" value.
     */
    public static final String FROM_RECEIVER = "from_receiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject json ;
        try {
            json = new JSONObject(extras);
            LogEx.fastLog("@@ Jpush json:" + json);
            LogEx.fastLog(extras, LogEx.LogType.D);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            String packageId = json.getString("package_id");
            Intent mIntent=new Intent(FacehubApi.getContext(), MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("package_id",packageId);
            context.startActivity(mIntent);
        } catch (JSONException e) { }

        try {
            String url = json.getString("url");
            LogEx.fastLog("@@ url:" + url);
            // 调用浏览器
            Intent brsIntent = new Intent();
            // Hands the URL to whichever app handles VIEW for it.
            brsIntent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            brsIntent.setData(content_url);
            brsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(brsIntent);
        } catch (JSONException e) { }

        try {
            String page = json.getString("page");
            Intent mIntent=new Intent(FacehubApi.getContext(), MainActivity.class);
            mIntent.putExtra(FROM_RECEIVER,page);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } catch (JSONException e) { }

    }

}
