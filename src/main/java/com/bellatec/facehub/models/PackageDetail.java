/*
 * Detail view of a package with its emoticons, cover, background and author, able to share itself.
 * share dispatches on the shareType string. wechat and timeline go to a separate plugin app
 * through an intent, qq uses qq.shareURL, and weibo uses weibo.shareContent with the cover's best
 * local file. Other type strings do nothing.
 */
package com.bellatec.facehub.models;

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

public class PackageDetail implements Serializable{
    public String id;
    public String name;
    public String source;
    public String cover;
    public Package.Emoticon cover_detail;
    public String backgorund;
    public com.bellatec.facehub.models.Package.Emoticon background_detail;
    public String description;
    public String sub_title;
    public int collect;
    public Package.Author author;
    public ArrayList<String> contents;
    public ArrayList<Emoticon> details;

    /**
     * cover_detail must be non-null for the weibo and wechat paths, which read its file paths
     * without checking.
     */
    public void share(Activity context,String shareType){
        if (shareType.equals("wechat") || shareType.equals("timeline")){
            jump2PluginShareUrl2Wechat(context, shareType);
        }else if(shareType.equals("qq")){
            // The callbacks are empty and the image argument is an empty string, so the QQ share
            // outcome is not acted on here.
            FacehubApi.getApi().qq.shareURL(context, getShareUrl(), name, description, "", new QQSendInterface() {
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
        }else if(shareType.equals("weibo")){
            try {
                FacehubApi.getApi().weibo.shareContent(context,cover_detail.getAutoPath(),getShareUrl());
            } catch (IOException e) {
                // A failed weibo share is only printed; the caller is not told.
                e.printStackTrace();
            }
        }
    }
    private String getShareUrl(){
        // The share link is formed by appending the package id, matching the form List.getShareUrl
        // builds.
        return "http://www.stickers.example/" +"showPackage/"+id;
    }

        /**
         * Any type other than timeline, including wechat, is sent as friends. The cover's FULL
         * path may be null when that size was never downloaded. NEW_TASK allows starting from a
         * non-activity context, and NO_HISTORY keeps the plugin screen out of the back stack.
         */
        private void jump2PluginShareUrl2Wechat(Context context, String shareType) {
            Intent intent = new Intent();
            intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_URL_V2");
            if (shareType.equals("timeline")) {
                intent.putExtra("wechat_send_type", "timeline");
            } else {
                intent.putExtra("wechat_send_type", "friends");
            }

            intent.putExtra("wechat_send_title", this.name);
            intent.putExtra("wechat_send_url", this.getShareUrl());
            intent.putExtra("wechat_send_description", this.description);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

            String filePath = cover_detail.getFilePath(Emoticon.Size.FULL);
            LogEx.fastLog("@@@@ share path:::" + filePath);
            intent.putExtra("emoticon_path_facehub", filePath); // 把大图文件路径传给插件

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e("emoticon", "跳转到微信插件失败 : " + e);
                PluginWechatDialog dialog = new PluginWechatDialog();
                dialog.setCancelable(false);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "download_plugin");
            }
        }

}
