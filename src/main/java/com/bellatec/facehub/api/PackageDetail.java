/*
 * Holds a package's detail, including its emoticon list, and shares a link to the package page.
 * "wechat" and "timeline" hand off to a separate plugin through an implicit intent. "qq" and
 * "weibo" use share objects held by FacehubApi. Any other platform value does nothing.
 */
package com.bellatec.facehub.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bellatec.facehub.dialogs.PluginWechatDialog;
import com.bellatec.facehub.interfaces.QQSendInterface;

import java.io.IOException;
import java.util.ArrayList;

public class PackageDetail {

    public String id;
    public String cover;
    public int collect;
    public String name;
    public Package.Emoticon background_detail;
    public String backgorund;
    public String description;
    public ArrayList<String> contents;
    public String sub_title;
    public Package.Emoticon cover_detail;
    public Package.Author author;
    public String source;


    /**
     * Uses the top-level Emoticon type, unlike the cover and background fields, which are
     * Package.Emoticon.
     */
    public ArrayList<Emoticon> details;

    //分享
    public void share(Activity context, String platform ){//platform wechat ,qq ,weibo ...

        // Both values go to the plugin; jump2PluginShareUrl2Wechat tells them apart with the
        // "wechat_send_type" extra.
        if (platform.equals("wechat")||platform.equals("timeline")){

            jump2PluginShareUrl2Wechat( context , platform) ;

        } else if (platform.equals("qq")) {

            // The callbacks are empty, so whether the share succeeds, fails or is cancelled makes
            // no difference here.
            FacehubApi.getApi().qq.shareURL(context, getShareUrl(), name, description ,"", new QQSendInterface() {
                @Override
                public void onSend() {

                }

                @Override
                public void onFail() {

                }

                @Override
                public void onCancel() {

                }
            });


        } else if (platform.equals("weibo")) {
            try {
                // Shares the cover's largest stored image path, which also bumps the fake cache
                // size. An IOException is only printed.
                FacehubApi.getApi().weibo.shareContent(context, cover_detail.getAutoPath() , getShareUrl());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private String getShareUrl(){
        // Appends the package id to a fixed page prefix, so every platform shares the same link.
        String url = "http://www.emoji-host.example/showPackage/" + this.id;
        return url;
    }

    private void jump2PluginShareUrl2Wechat(Context context , String platform){
        Intent intent = new Intent();
        // Implicit action, so any installed app that declares it can handle the intent.
        intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_URL");

        if (platform.equals("timeline")) {
            intent.putExtra("wechat_send_type", "timeline");
        } else {
            intent.putExtra("wechat_send_type", "friends");
        }

        intent.putExtra("wechat_send_title", name);
        intent.putExtra("wechat_send_url", getShareUrl());
        intent.putExtra("wechat_send_description", description);
        // NEW_TASK lets a non-activity context start it, and NO_HISTORY keeps it out of the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Passes only the FULL-size path, which is null if that size was never stored.
        intent.putExtra("emoticon_path_facehub", cover_detail.getFilePath(Emoticon.Size.FULL));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("emoticon", "跳转到微信插件失败 : " + e);
            PluginWechatDialog wechatDialog = new PluginWechatDialog();
            wechatDialog.setCancelable(false);
            wechatDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "download_plugin");
        }
    }


}
