/*
 * Shows a screen for sharing an app recommendation link to several social targets. On creation it
 * writes the app icon as a PNG into the app's external files directory. Each share button later
 * passes that file's path as the thumbnail, so onAnliClick relies on saveAppIconFile having run
 * first. The chat and timeline buttons go through jump2plugin, which hands the link to a separate
 * plugin app by intent and offers a download dialog if nothing answers. The QQ, Qzone and Weibo
 * buttons call the FacehubApi share helpers directly.
 */
package com.bellatec.facehub.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.ui.dialog.PluginWechatDialog;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnliActivity extends BaseSwipeActivity {
    /**
     * activityThis and context both alias this, so the anonymous callbacks below can reach the
     * activity without qualifying this.
     */
    private Activity activityThis = this;
    private Context context = this;
    /**
     * File name written by saveAppIconFile and read back by onAnliClick. Both build the path from
     * getExternalFilesDir(null), so the two must stay in step.
     */
    private final String ICON_NAME = "app_icon";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anli);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getResources().getString(R.string.title_anli));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Written on every creation so the thumbnail path handed out in onAnliClick points to an
        // existing file. A failure here is only logged, so sharing still goes ahead with the image
        // missing.
        saveAppIconFile();
    }

    /**
     * Click handler shared by all share buttons and dispatched on view id. view is final because
     * the QQ failure callback uses its context for the toast.
     */
    public void onAnliClick(final View view){
        RecordOperation.recordEvent(context, "个人页按键-安利-安利发送");

        String anli_url = getResources().getString(R.string.anli_url);
        String anli_title = getResources().getString(R.string.anli_title);
        String anli_des = getResources().getString(R.string.anli_des);
        // Same file saveAppIconFile writes, but the path is joined by hand with a slash instead of
        // through File.
        String imagePath = getExternalFilesDir(null).getAbsolutePath() + "/" + ICON_NAME;
        // Label for the log line at the end; it stays empty for an id that matches no case.
        String anli_to = "";
        switch (view.getId()){
            case R.id.anli_wechat_btn :
                anli_to = "微信";
                jump2plugin(view.getContext(),anli_url,anli_title,anli_des,imagePath,"wechat");
                break;
            case R.id.anli_timeline_btn :
                anli_to = "朋友圈";
                jump2plugin(view.getContext(),anli_url,anli_title,anli_des,imagePath,"timeline");
                break;
            case R.id.anli_qq_btn :
                anli_to = "qq";
                FacehubApi.getApi().qq.shareURL(activityThis, anli_url, anli_title, anli_des, imagePath, new QQSendInterface() {
                    @Override
                    public void onSend() {

                    }

                    @Override
                    public void onFail() {
                        ViewUtils.toast(view.getContext(), "未安装QQ客户端！", Gravity.CENTER);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.anli_qzone_btn :
                anli_to = "QQ空间";
                FacehubApi.getApi().qq.shareURLToQzone(activityThis, anli_url, anli_title, anli_des, imagePath);
                break;
            case R.id.anli_weibo_btn :
                anli_to = "微博";
                // shareContent takes no URL argument, so the link is appended to the description
                // text.
                anli_des += getResources().getString(R.string.anli_url);
                try {
                    FacehubApi.getApi().weibo.shareContent(view.getContext(),imagePath,anli_des);
                } catch (IOException e) {
                    ViewUtils.toast(view.getContext(), "分享出错，请稍后重试！");
                    Logger.e("emo",getClass().getName() + " 安利到微博出错" + e);
                    e.printStackTrace();
                }
                break;
            case R.id.anli_qq_weibo_btn :
                anli_to = "腾讯微博";
                break;
        }

        // Logged for every click, including when the share call failed.
        LogEx.fastLog("安利到 : " + anli_to);

    }

    /**
     * Decodes the app_icon drawable and writes it as a PNG at quality 100, overwriting any earlier
     * copy. Any exception is logged and swallowed, and the stream is closed in finally even on
     * failure.
     */
    private void saveAppIconFile(){
        FileOutputStream fos = null;
        File file = new File(getExternalFilesDir(null) ,ICON_NAME);
        try {
            Logger.v("emo","Save app icon : " + ICON_NAME);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("emo","保存应用图标到文件失败 : " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the plugin through an implicit intent action, with the link, title, description and
     * image path as extras. A type of "timeline" selects the timeline target and any other value
     * falls back to friends. If no activity handles the action, a non-cancelable download dialog
     * is shown; this needs context to be a FragmentActivity or the cast throws.
     */
    private void jump2plugin(Context context, String url, String title, String des, String imagePath,String type){
        Intent intent = new Intent();
        intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_URL");
        intent.putExtra("wechat_send_url",url);
        intent.putExtra("wechat_send_title",title);
        intent.putExtra("wechat_send_description",des);
        if (type.equals("timeline")){
            intent.putExtra("wechat_send_type","timeline");
        }else{
            intent.putExtra("wechat_send_type","friends");
        }
        // NO_HISTORY keeps the plugin's screen out of the back stack, and NEW_TASK allows starting
        // it from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("emoticon_path_facehub", imagePath);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("emo","跳转到微信插件失败 : " + e);
            PluginWechatDialog dialog = new PluginWechatDialog();
            dialog.setCancelable(false);
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "download_plugin");
        }
    }
}
