/*
 * Shows a confirm dialog that asks the user to log in, with a login button and a cancel button.
 * Login hands off to the host activity's showLoginPage when that activity implements
 * ToLoginInterface. Cancel always records an analytics event, while login records one only when
 * the hand-off happens. As with any AlertDialog button, either click also dismisses the dialog.
 */
package com.bellatec.facehub.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.ToLoginInterface;
import com.bellatec.facehub.R;
import com.bellatec.facehub.operationRecord.RecordOperation;

/**
 * 分享和收藏时的登录提示
 */
public class LoginConfirmDialog extends DialogFragment {
    private FacehubApi api;
    private Context mContext;

    public void setmContext(Context context) {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with a null parent because the AlertDialog supplies its own
        // window.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null))
                // Add action buttons
                .setPositiveButton("登录", new PositiveLoginOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only records the event; the dismissal comes from the AlertDialog
                    // button itself.
                    public void onClick(DialogInterface dialog, int id) {
                        RecordOperation.recordEvent(getActivity(), "提示登录-取消");
                    }
                });
        return builder.create();
    }

    class PositiveLoginOnClick implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentActivity activity = getActivity();
            // If the host activity does not implement ToLoginInterface, the click only dismisses
            // the dialog, and no page opens and no event is recorded.
            if (activity instanceof ToLoginInterface) {
                ((ToLoginInterface) activity).showLoginPage();
                RecordOperation.recordEvent(activity, "提示登录-登录");
            }
        }


    }


}
