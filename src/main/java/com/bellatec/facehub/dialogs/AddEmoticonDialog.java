/*
 * Shows a dialog of ways to add emoticons: import from a PC through the QR code screen, pick an
 * image from the phone's gallery, or simply close, plus a cancel button. Each option is an inner
 * click listener that logs an event through RecordOperation and dismisses the dialog. The two
 * import options start another activity through the host activity's startActivityForResult, so
 * their results arrive in that activity's onActivityResult, not here. Call setContext before
 * showing, because the cancel button and the third option read mContext.
 */
package com.bellatec.facehub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.Main2Activity;
import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.utils.RecordOperation;

/**
 * 添加表情弹窗
 */

public class AddEmoticonDialog extends BaseDialogFragment {

    private Context mContext;
    /**
     * The inner listener classes use this handle to dismiss the fragment.
     */
    private AddEmoticonDialog dialog = this;

    /**
     * Must be called before the dialog is shown; the cancel event uses this context, and a null
     * one reaches it unchecked.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.add_emoticon_dialog, null);
        v.findViewById(R.id.add_from_pc).setOnClickListener(new AddFromPc());
        v.findViewById(R.id.add_from_local).setOnClickListener(new AddFromLocal());
        v.findViewById(R.id.add_from_yard).setOnClickListener(new AddFromYard());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Logs with the context given to setContext, not with the dialog's own
                        // context.
                        RecordOperation.recordEvent(mContext, "收藏-添加表情-取消");
                    }
                });
        return builder.create();
    }


    class AddFromYard implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // Logs only when the context given to setContext is a Main2Activity; from any other
            // host the click just closes the dialog.
            if(mContext instanceof Main2Activity)
                RecordOperation.recordEvent(view.getContext(),"收藏-点击添加表情-去广场逛逛");
        }
    }

    class AddFromLocal implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RecordOperation.recordEvent(view.getContext(), "收藏-添加表情-从手机导入");
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The host activity starts the pick, so the chosen image's URI comes back in that
            // activity's onActivityResult under request code 35, not in this fragment.
            getActivity().startActivityForResult(i, 35);
            dialog.dismiss();
        }
    }

    class AddFromPc implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RecordOperation.recordEvent(view.getContext(), "收藏-添加表情-从电脑导入");
            Intent it = new Intent(getActivity(), QrCodeActivity.class);
            // With CLEAR_TOP, if a QrCodeActivity is already in the task, the activities above it
            // are finished and that instance is brought forward instead of a new one being
            // stacked.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 34 lets the host's onActivityResult tell this result apart from the
            // gallery pick, which uses 35.
            getActivity().startActivityForResult(it, 34);
            dialog.dismiss();
        }
    }


}
