/*
 * Prompt telling the user that login is needed. "登录" starts LoginActivity from the hosting
 * activity. "取消" records a cancel event and closes the dialog. Only the cancel choice is recorded
 * for analytics.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.activitiy.LoginActivity;
import com.bellatec.facehub.utils.RecordOperation;

public class LoginConfirmDialog extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The body comes from the login_dialog layout. The builder supplies only the two buttons.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null))
                // Add action buttons
                .setPositiveButton("登录", new PositiveLoginOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The return only ends the handler. AlertDialog closes the dialog by
                        // itself.
                        RecordOperation.recordEvent(getActivity(), "提示登录-取消");
                        return;
                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The hosting activity starts LoginActivity. The dialog itself closes through
            // AlertDialog's default button handling.
            FragmentActivity activity = getActivity();
            Intent i = new Intent(activity, LoginActivity.class);
            activity.startActivity(i);
        }
    }
}
