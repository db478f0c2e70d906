/*
 * Asks whether to sync emoticons that are not yet downloaded, showing their count and a size
 * formatted by Utils.getFormatSize, and hands both buttons to listeners supplied by the caller.
 * setParams must run before the dialog is created, because onCreateDialog reads these fields only
 * once.
 */
package com.bellatec.facehub.mineField.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.R;

public class Mine3GDialog extends DialogFragment {
    private FacehubApi api;
    private Context mContext;

    private DialogInterface.OnClickListener listener;
    private DialogInterface.OnClickListener nListener;
    private int count = 0;
    private long size = 0;

    public Mine3GDialog(){

    }

    /**
     * Without this call the message shows a count of 0. Both buttons then only dismiss the dialog,
     * since their listeners stay null.
     */
    public void setParams(int i , long s , DialogInterface.OnClickListener Listener,DialogInterface.OnClickListener NListener){
        count = i;
        size = s;
        listener = Listener;
        nListener = NListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_mine3g, null);

        ((TextView)view.findViewById(R.id.content)).setText("检测到有"+count+"个表情未下载("+ Utils.getFormatSize(size)+")是否同步表情？");

        builder.setView(view).setPositiveButton("确认", listener)
                .setNegativeButton("取消", nListener);
        return builder.create();
    }
}
