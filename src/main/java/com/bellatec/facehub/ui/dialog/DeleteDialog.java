/*
 * Confirmation dialog for a delete: the confirm button forwards to an OnDeletePositiveListener set
 * by the caller, and cancel only records an analytics event.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

/**
 * 删除
 */

public class DeleteDialog extends BaseDialogFragment {

    DeleteDialog.OnDeletePositiveListener mOnDeletePositiveListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.delete_dialog,null);
        // setCancelable(false) keeps the back key from closing the dialog, so the user has to pick
        // one of the two buttons.
        builder.setView(view).setCancelable(false)
                .setPositiveButton("确认", new PositivDeleteOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        RecordOperation.recordEvent(getContext(), "收藏编辑-编辑-删除-取消");
                    }
                });
        return builder.create();
    }

    @Override
    public void show(Context context) {
        super.show(context);
    }

    public void setOnDeletePositiveListener( OnDeletePositiveListener listener) {
        this.mOnDeletePositiveListener = listener;
    }

    class PositivDeleteOnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The listener must be set before the user taps confirm; the field has no default
            // value.
            mOnDeletePositiveListener.onDelete();
        }
    }


    /**
     * Callback run when the user confirms; the dialog itself deletes nothing.
     */
    public interface OnDeletePositiveListener{
        void onDelete();
    }
}
