/*
 * Lets the user recommend the app through WeChat, WeChat Moments, QQ, Qzone or Weibo. onCreate
 * writes the app icon as a PNG into the app's external files directory under ICON_NAME.
 * onAnliClick later passes that same path as the share image, so the icon file must exist before a
 * share runs. The two WeChat targets go through jump2plugin, which fires an intent at a separate
 * plugin and offers a download dialog when nothing handles it. The other targets call the share
 * helpers on FacehubApi.getApi().
 */
package com.bellatec.facehub.ui.activitiy;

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
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.ui.dialog.PluginWechatDialog;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
* 安利表情
* */
public class AnliActivity extends BaseSwipeActivity {

    /**
     * Both fields refer to this activity; activityThis is the one handed to the QQ share calls.
     */
    private Activity activityThis = AnliActivity.this;
    private Context context = this;

  /**
   * File name, with no extension, used both when writing the icon and when building the share
   * image path.
   */
  private  final  String  ICON_NAME="app_icon";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anli);

        TextView barTitle = (TextView) findViewById(R.id.action_bar_title);
        barTitle.setText(getResources().getString(R.string.title_anli));

        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

            // Runs on every creation, so the icon file is rewritten each time the screen opens.
            saveAppIconFile();
    }

    /**
     * Picks the share target from the id of the clicked view; every target gets the same URL,
     * title and description strings from resources. If the id matches no case, logTitle stays
     * empty and the log line ends right after the colon.
     */
    public void onAnliClick(View view) {
        RecordOperation.recordEvent(context, "个人页按键-安利-安利发送");
        String url = getResources().getString(R.string.anli_url);
        String title = getResources().getString(R.string.anli_title);
        String describe = getResources().getString(R.string.anli_des);
        // Must match the file written by saveAppIconFile, which uses the same directory and
        // ICON_NAME.
        String imagePath =getExternalFilesDir(null).getAbsolutePath()+"/"+ICON_NAME;

        String logTitle="";

        switch (view.getId()) {
            case R.id.anli_wechat_btn:
                logTitle="微信";
                jump2plugin(view.getContext(), url, title, describe, imagePath, "wechat");
                break;
            case R.id.anli_timeline_btn:
                logTitle="朋友圈";
                jump2plugin(view.getContext(), url, title, describe, imagePath, "timeline");
                break;
            case R.id.anli_qq_btn:
                logTitle="qq";
                // Only the failure callback does anything: it tells the user that the QQ client is
                // not installed.
                FacehubApi.getApi().qq.shareURL(activityThis, url, title, describe, imagePath, new QQSendInterface() {
                    @Override
                    public void onSend() {
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail() {
                        ViewUtils.toast(view.getContext(), "未安装QQ客户端！", Gravity.CENTER);
                    }
                });
                break;
            case R.id.anli_qzone_btn:
                logTitle="QQ空间";
                FacehubApi.getApi().qq.shareURLToQzone(activityThis, url, title, describe, imagePath);
                break;
            case R.id.anli_weibo_btn:
                logTitle="微博";
                // shareContent takes only an image path and a text, so the URL is appended to the
                // description to reach the post.
                describe+=getResources().getString(R.string.anli_url);
                try {
                    FacehubApi.getApi().weibo.shareContent(view.getContext(), imagePath, describe);
                } catch (IOException e) {
                    ViewUtils.toast(view.getContext(), "分享出错，请稍后重试！");
                    Logger.e("emo",getClass().getName()+" 安利到微博出错" + e);
                    e.printStackTrace();
                }

                break;
            // Only sets the log label; this button starts no share.
            case R.id.anli_qq_weibo_btn:
                logTitle="腾讯微博";
                break;
        }
        LogEx.fastLog("安利到 : "+logTitle);
    }

    /**
     * Decodes R.drawable.app_icon and writes it as PNG; the quality value 100 has no effect
     * because PNG is lossless. Any failure is caught and logged, so the screen still opens without
     * the file being written. The finally block closes the stream whether or not the write
     * succeeded.
     */
    private void saveAppIconFile() {


        File iconFile = new File(getExternalFilesDir(null), ICON_NAME);

        FileOutputStream  fos = null;
        try {
            Logger.v("emo","Save app icon : "+ICON_NAME);

            Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

            fos = new FileOutputStream(iconFile);
            appIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("emo","保存应用图标到文件失败 : " + e.toString());
        } finally {
            try {
                if(fos!=null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * A type of "timeline" sends to Moments; any other value, such as "wechat", is sent as
     * "friends". FLAG_ACTIVITY_NEW_TASK lets the start work from any Context, and
     * FLAG_ACTIVITY_NO_HISTORY keeps the plugin screen off the back stack once the user leaves it.
     */
    private void jump2plugin(Context context, String url, String title, String describe, String path,String type) {
        Intent i = new Intent();
        i.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_URL_V2");
        i.putExtra("wechat_send_url", url);
        i.putExtra("wechat_send_title", title);
        i.putExtra("wechat_send_description", describe);
        if(type.equals("timeline"))
            i.putExtra("wechat_send_type","timeline");
        else
            i.putExtra("wechat_send_type","friends");

        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("emoticon_path_facehub", path);

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Logger.e("emo","跳转到微信插件失败 : " + e);
            // Reached when no activity answers the plugin action; the dialog cannot be dismissed
            // by back, and the cast below requires the passed context to be a FragmentActivity.
            PluginWechatDialog dialog = new PluginWechatDialog();
            dialog.setCancelable(false);
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "download_plugin");
        }
    }
}
