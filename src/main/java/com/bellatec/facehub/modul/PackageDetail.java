/*
 * Serializable detail of a package, with a share() method that sends it to a social target. wechat
 * and timeline go to an external plugin through an implicit intent, qq uses the API's qq helper
 * with callbacks that ignore the result, and weibo uses the weibo helper with the cover's local
 * image path. Any other type does nothing.
 */
package com.bellatec.facehub.modul;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.ui.dialog.PluginWechatDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class PackageDetail implements Serializable {
    public String id;
    public String name;
    public String cover;
    public Package.Emoticon cover_detail;
    public Package.Emoticon background_detail;
    public String backgorund;
    public String description;
    public String sub_title;
    public int collect;
    public Package.Author author;
    public String source;
    /**
     * Uses the app's main Emoticon model, unlike cover_detail, which is a Package.Emoticon.
     */
    public ArrayList<Emoticon> details;
    public ArrayList<String> contents;



    public void share(final Activity context,final String type){
        if(type.equals("wechat")||type.equals("timeline"))
            jump2PluginShareUrl2Wechat(context,type);
        else if(type.equals("qq")){
            // An empty string is passed as the fourth argument, and all three callbacks ignore the
            // outcome.
            FacehubApi.getApi().qq.shareURL(context, getShareUrl(), name, description, "", new QQSendInterface() {
                @Override
                public void onSend() {}

                @Override
                public void onFail() {}

                @Override
                public void onCancel() {}
            });
        }else if(type.equals("weibo")){
            try {
                // cover_detail must be non-null; an IOException is only printed.
                FacehubApi.getApi().weibo.shareContent(context, cover_detail.getAutoPath(),getShareUrl());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getShareUrl(){
        return "http://www.sharehost.example/showPackage/"+ id;
    }


    //share url 2 wechat
    private void jump2PluginShareUrl2Wechat(Context context,String type){
        Intent intent = new Intent();
        intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_URL_V2");
        // Any type other than "timeline" is sent as "friends".
        if(type.equals("timeline"))
            intent.putExtra("wechat_send_type","timeline");
        else
            intent.putExtra("wechat_send_type","friends");

        intent.putExtra("wechat_send_title", name);
        intent.putExtra("wechat_send_url", getShareUrl());

        intent.putExtra("wechat_send_description", description);

        // NEW_TASK is needed because context may not be an Activity; NO_HISTORY keeps the plugin
        // screen off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only the FULL path is sent, which is null when the cover has no full-size file.
        String thumbPath = cover_detail.getFilePath(Emoticon.Size.FULL);
        LogEx.fastLog("@@@@ share path:::"+thumbPath);
        intent.putExtra("emoticon_path_facehub", thumbPath);

        try{
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe) {
            // wechat plugin not installed: offer to download it
            Logger.e("emoticon","跳转到微信插件失败 : " + anfe);

            // Reached when no app handles the action. The dialog cannot be dismissed by
            // cancelling.
            PluginWechatDialog dialog=new PluginWechatDialog();
            dialog.setCancelable(false);
            // context must be a FragmentActivity here, or the cast throws.
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "download_plugin");
        }
    }


}
