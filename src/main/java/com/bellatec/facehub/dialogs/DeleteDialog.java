/*
 * Confirmation dialog for deleting: the confirm button hands off to the OnDeletePositiveListener
 * registered through setOnDeletePositiveListener, and the cancel button only logs an event. The
 * dialog deletes nothing itself; the caller's onDelete does the work.
 */
package com.bellatec.facehub.dialogs;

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
 * 删除弹窗
 */

public class DeleteDialog extends BaseDialogFragment {
    /**
     * Set this before confirm can be pressed, because the confirm handler calls it with no null
     * check.
     */
    OnDeletePositiveListener mOnDeletePositiveListener;

    public interface OnDeletePositiveListener {
        void onDelete();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.delete_dialog, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                .setPositiveButton("确认", new PositivDeleteOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getContext() is the fragment's host context, which is present while the
                        // dialog is on screen.
                        RecordOperation.recordEvent(getContext(), "收藏编辑-编辑-删除-取消");
                    }
                });
        return builder.create();
    }

    /**
     * Passes the call to BaseDialogFragment's show(Context) with nothing added.
     */
    public void show(Context context) {
        super.show(context);
    }

    public void setOnDeletePositiveListener(OnDeletePositiveListener onDeletePositiveListener) {
        this.mOnDeletePositiveListener = onDeletePositiveListener;
    }

    class PositivDeleteOnClick implements DialogInterface.OnClickListener{

        public void onClick(DialogInterface dialog, int which) {
            mOnDeletePositiveListener.onDelete();
        }
    }

}
