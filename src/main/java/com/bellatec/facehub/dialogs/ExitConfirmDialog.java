/*
 * Shows a confirm dialog asking whether to quit the app. The positive button posts an ExitEvent
 * with doExit set on the default EventBus, and the negative button only closes the dialog. What
 * exiting does is left to ExitEvent's subscribers.
 */
package com.bellatec.facehub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.ui.dialog.BaseDialogFragment;

import de.greenrobot.event.EventBus;

/**
 * Dialog提示用户退出应用。确认后发出 doExit 的 ExitEvent，由收到它的界面关闭自己并结束程序。
 */
public class ExitConfirmDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the light device-default theme whatever the app's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Unlike LogOutConfirmDialog this keeps the login: only doExit is set.
        builder.setMessage("是否确认退出应用")
                .setTitle("提示")
                .setPositiveButton("确认", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ExitEvent exitEvent = new ExitEvent();
                        exitEvent.doExit = true;
                        EventBus.getDefault().post(exitEvent);
                    }
                }).setNegativeButton("取消", new OnClickListener() {
            // The empty listener still shows the button; AlertDialog dismisses itself after any
            // button click, so cancelling needs no code.
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        return builder.create();
    }
}
