/*
 * Permission prompt whose confirm button opens a vendor security-center permission editor for this
 * app, then falls back to this app's details page, then to the general app list, moving on only
 * when a step throws ActivityNotFoundException. Nothing happens if setContext was not called.
 * Cancellation is turned off on both the builder and the fragment, and show logs any error instead
 * of passing it to the caller.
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
import android.support.v4.app.FragmentManager;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.ViewUtils;

/**
 * 打开小米的提示弹框
 */

public class GoFloatingSettingDialogXiaomi extends BaseDialogFragment {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewUtils.getDialogThemeLight());
        // Builder-level flag; the fragment-level setCancelable below is the one DialogFragment
        // finally applies to the dialog.
        builder.setCancelable(false)
                .setMessage(R.string.float_auth_dialog_content)
                .setTitle(R.string.float_auth_dialog_title)
                .setPositiveButton(R.string.float_auth_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (context != null) {
                            final String pkgName = context.getApplicationContext().getPackageName();
                            try {
                                //直接跳转到MIUI安全中心的权限设置界面
                                Intent intent = new Intent(
                                        "miui.intent.action.APP_PERM_EDITOR");
                                // Custom action plus explicit component: both must match an
                                // installed activity, or ActivityNotFoundException moves control
                                // to the details-page fallback.
                                intent.setClassName("com.miui.securitycenter",
                                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                // The extra tells the editor whose permissions to show;
                                // context.getPackageName() and the application context's package
                                // name both give this app's package.
                                intent.putExtra("extra_pkgname", context.getPackageName());
                                context.startActivity(intent);
                                LogEx.fastLog("直接跳转到权限设置");
                            } catch (android.content.ActivityNotFoundException e) {
                                try {
                                    //如果上面的跳转不成功 , 直接跳到应用详情
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package: URI opens the details page of this app
                                    // specifically.
                                    intent.setData(Uri.parse("package:" + pkgName));
                                    context.startActivity(intent);
                                    LogEx.fastLog("跳转到应用详情");
                                } catch (android.content.ActivityNotFoundException e2) {
                                    //权限设置界面和应用详情都跳转失败时, 跳转到权限设置列表那里
                                    e2.printStackTrace();
                                    // Final step, reached only when both earlier intents had no
                                    // handler; it carries no package data.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    context.startActivity(intent);
                                    LogEx.fastLog("跳转到随机设置");
                                }
                                // The first failure is logged whichever fallback ran.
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
        // Applied by DialogFragment to the created dialog, so back and outside touches don't close
        // it.
        this.setCancelable(false);

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing after the host saved its state can throw IllegalStateException; it is logged
            // and the prompt is skipped.
            super.show(manager, tag);
        } catch (Exception e) {
            Logger.e("float", "显示提示权限弹窗出错 : " + e);
        }
    }
}
