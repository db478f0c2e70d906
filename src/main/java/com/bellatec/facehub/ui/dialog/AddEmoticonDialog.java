/*
 * Shows the add-emoticon choice dialog with three options: scan a code to import from a computer,
 * pick a gallery image, or just close. The first two start an activity for result on the host
 * activity, so results reach that activity's onActivityResult under their request codes, not this
 * fragment. setContext should run before show, since the cancel event and the AddFromYard check
 * read that context.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;

/**
 * 弹框询问：添加新表情
 */

public class AddEmoticonDialog extends BaseDialogFragment {
    /**
     * Stays null if setContext was never called; it is read only by the cancel event and the
     * MainActivity check in AddFromYard.
     */
    private Context mContext;
    /**
     * Self-reference that lets the inner click listeners dismiss the fragment.
     */
    private AddEmoticonDialog dialog = this;

    /**
     * Must be called before showing; the negative button uses this context
     * and it is not restored after recreation.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.add_emoticon_dialog, null);
        view.findViewById(R.id.add_from_pc).setOnClickListener(new AddFromPc());
        view.findViewById(R.id.add_from_local).setOnClickListener(new AddFromLocal());
        view.findViewById(R.id.add_from_yard).setOnClickListener(new AddFromYard());
        // Only cancel is a real dialog button; the three choices are plain views, so each listener
        // below must dismiss the dialog itself.
        builder.setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        RecordOperation.recordEvent(mContext, "收藏-添加表情-取消");
                    }
                });
        return builder.create();
    }


    class AddFromPc implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "收藏-添加表情-从电脑导入");
            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
            // CLEAR_TOP: if a QrCodeActivity is already in the task, the activities above it are
            // finished and it is brought to the front instead of a second one stacking up.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started on the activity, so the scan result goes to the host activity's
            // onActivityResult with SCANNING_REQUEST_CODE.
            getActivity().startActivityForResult(intent, MainActivity.SCANNING_REQUEST_CODE);
            dialog.dismiss();
        }
    }

    class AddFromLocal implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "收藏-添加表情-从手机导入");
            Intent intent = new Intent();
            // ACTION_PICK on the external images URI opens a picker that returns the chosen
            // image's content URI as the result data.
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // RESULT_LOAD_IMAGE marks the gallery pick result, so it must differ from
            // SCANNING_REQUEST_CODE.
            getActivity().startActivityForResult(intent, Constants.RESULT_LOAD_IMAGE);
            dialog.dismiss();
        }
    }

    class AddFromYard implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // With a null or non-MainActivity context the dialog still closes, but no event is
            // recorded.
            if (mContext instanceof MainActivity) {
                RecordOperation.recordEvent(v.getContext(), "收藏-点击添加表情-去广场逛逛");
            }
        }
    }
}
