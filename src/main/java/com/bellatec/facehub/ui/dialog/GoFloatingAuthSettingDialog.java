/*
 * Shown when the floating-emoticon permission is missing. Confirm opens this app's system details
 * screen and falls back to the general app list in Settings when no activity handles the first
 * intent; with no context set it does nothing. Back and outside touches don't close it, and show
 * logs any error instead of passing it to the caller.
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
 *<pre>
 *说明: 当检测到没有悬浮表情的权限的时候, 弹出弹框.
 点击确认, 直接跳转到本App的设置界面, (不同机型不太一致, 最差的情况下跳转到权限设置列表界面)
 *</pre>
 */

public class GoFloatingAuthSettingDialog extends BaseDialogFragment {

    /**
     * Builds the package URI and starts the settings activities; must be set before the user taps
     * confirm.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewUtils.getDialogThemeLight());
        builder.setMessage(R.string.float_auth_dialog_content)
                .setTitle(R.string.float_auth_dialog_title)
                .setPositiveButton(R.string.float_auth_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (context != null) {
                            final String pkgName = context.getApplicationContext().getPackageName();
                            try {
                                //直接跳转到本App的设置界面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: URI picks which app's details page opens, here the
                                // package of this app's application context.
                                intent.setData(Uri.parse("package:" + pkgName));
                                context.startActivity(intent);

                                LogEx.fastLog("跳转到应用详情");


                            } catch (android.content.ActivityNotFoundException e) {
                                //如果上面的跳转到本App设置界面不成功 , 直接跳到权限设置列表那里
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                // Reached only when the details intent has no handler; this intent
                                // carries no data and opens the general app list.
                                context.startActivity(intent);
                                LogEx.fastLog("跳转到随机设置");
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
        // Fragment-level flag that DialogFragment applies to its dialog, so neither back nor an
        // outside touch closes it.
        this.setCancelable(false);

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // FragmentManager can throw IllegalStateException when showing after the host saved its
        // state; the error is logged and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            Logger.e("float", "显示提示权限弹窗出错 : " + e);
        }
    }
}
