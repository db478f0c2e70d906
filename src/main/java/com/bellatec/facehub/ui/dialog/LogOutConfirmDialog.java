/*
 * Confirmation dialog for logging out. On confirm it calls the API's logout and then posts an
 * ExitEvent with doLogout set to true on the default EventBus, so subscribers can react to the
 * exit. Cancel only closes the dialog.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.http.api.FacehubApi;

import de.greenrobot.event.EventBus;

/**
 * Dialog提示用户退出登陆~
 */
public class LogOutConfirmDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The message and title are set directly on the builder, so no custom layout is used.
        builder.setMessage("是否确认退出登录")
                .setTitle("提示")
                .setPositiveButton("确认", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The API logout runs first, then the event is posted, so subscribers see
                        // the event after logout has been called.
                        FacehubApi.getApi().logout();
                        ExitEvent exitEvent=new ExitEvent();
                        exitEvent.doLogout=true;
                        EventBus.getDefault().post(exitEvent);
                    }

                }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        return builder.create();
    }

    private Context mContext;

    public void setmContext(Context c) {
        mContext = c;
    }
}
