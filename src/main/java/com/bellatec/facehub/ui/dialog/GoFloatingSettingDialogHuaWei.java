/*
 * Permission prompt whose confirm button tries three settings screens in turn, stopping at the
 * first that starts: a vendor permission-management activity named by explicit component, then
 * this app's details page, then the general app list. Each later step runs only when the one
 * before threw ActivityNotFoundException. With no context set, confirm does nothing; back and
 * outside touches never close the dialog.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.Logger;

/**
 * 打开华为的提示弹框
 */

public class GoFloatingSettingDialogHuaWei extends BaseDialogFragment {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.float_auth_dialog_content_huawei)
                .setTitle(R.string.float_auth_dialog_title)
                .setPositiveButton(R.string.float_auth_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (context != null) {
                            // Package name of the application context, used in the package: URI of
                            // the second step.
                            final String pkgName = context.getApplicationContext().getPackageName();
                            try {
                                //直接跳转到华为手机管家的权限设置界面
                                Intent intent = new Intent();
                                // Explicit component: if that package or activity is absent,
                                // startActivity throws ActivityNotFoundException and the
                                // app-details step runs.
                                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                                intent.setAction("android.intent.action.VIEW");
                                context.startActivity(intent);
                                LogEx.fastLog("华为:直接跳转到权限设置");
                            } catch (android.content.ActivityNotFoundException e) {
                                try {
                                    //如果上面的跳转不成功 , 直接跳到应用详情
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + pkgName));
                                    context.startActivity(intent);
                                    LogEx.fastLog("华为:跳转到应用详情");
                                } catch (android.content.ActivityNotFoundException e1) {
                                    //权限设置界面和应用详情都跳转失败时, 跳转到权限设置列表那里
                                    e1.printStackTrace();
                                    // Last step, reached only when both earlier intents failed; it
                                    // needs no package data.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    context.startActivity(intent);
                                    LogEx.fastLog("华为:跳转到随机设置");
                                }
                                // The first failure is logged whichever fallback then succeeded.
                                e.printStackTrace();
                                Logger.e("hehe", "" + e);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.float_auth_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //取消按钮
                    }
                });
        // DialogFragment applies this to the created dialog, so only the two buttons dismiss it.
        this.setCancelable(false);

        return builder.create();

    }
}
