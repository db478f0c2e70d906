/*
 * Tells the user to turn on the floating-window permission under the phone manager's notification
 * management, and on confirm tries up to three settings screens in turn. The first is the system
 * manager's notification management activity, named by package and class; the second is this app's
 * details page; the last is the general list of applications. Each later screen is tried only when
 * the startActivity before it threw ActivityNotFoundException. The screens are launched with the
 * context given through setContext, and if none was set the confirm button does nothing.
 */
package com.bellatec.facehub.dialogs;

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
import com.bellatec.facehub.http.api.Logger;

/**
 * 去打开华为悬浮窗权限的弹窗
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
        builder.setMessage("请在【手机管家>通知管理】 中打开悬浮窗")
                .setTitle("提示")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (context != null) {
                            String packgeName = context.getApplicationContext().getPackageName();
                            try {
                                Intent intent = new Intent();
                                // This is an explicit component, so when that package or class is
                                // not installed startActivity throws ActivityNotFoundException and
                                // control moves to the fallback.
                                intent.setClassName("com.huawei.systemmanager","com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                                LogEx.fastLog("华为:直接跳转到权限设置");
                            } catch (ActivityNotFoundException e) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package: URI points the details page at this app, using
                                    // the package name read from the application context above.
                                    intent.setData(Uri.parse("package:" + packgeName));
                                    context.startActivity(intent);
                                    LogEx.fastLog("华为:跳转到应用详情");
                                } catch (ActivityNotFoundException e1) {
                                    e1.printStackTrace();
                                    // Last resort, sent with no data, so it does not depend on the
                                    // package name.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    context.startActivity(intent);
                                    LogEx.fastLog("华为:跳转到随机设置");
                                }
                                // Runs after whichever fallback succeeded and logs the first
                                // failure.
                                e.printStackTrace();
                                Logger.e("hehe",""+e);
                            }
                        }
                    }
                })
                .setNegativeButton("我已设置", new DialogInterface.OnClickListener() {
                    // This button only closes the dialog; nothing checks whether the permission
                    // was really granted.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
