/*
 * Offers three ways to add emoticons (scanning a QR code, picking from the device gallery, or
 * going to the yard screen) plus a cancel button, and each choice is recorded through
 * RecordOperation. The two pick flows start activities from the host activity with request codes
 * 34 for the QR scan and 35 for the gallery, so their results arrive in the host's
 * onActivityResult rather than in this fragment. The yard choice only works when setContext was
 * given a MainActivity.
 */
package com.bellatec.facehub.mineField.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.utils.RecordOperation;

public class AddEmoticonDialog extends DialogFragment {
    private FacehubApi api;
    private Context mContext;
    /**
     * Reference to this fragment that the inner listener classes use to dismiss it.
     */
    private AddEmoticonDialog dialog = this;
    public void setContext(Context context){
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.add_emoticon_dialog, null);
        view.findViewById(R.id.add_from_pc).setOnClickListener(new AddFromPc());
        view.findViewById(R.id.add_from_local).setOnClickListener(new AddFromLocal());

        view.findViewById(R.id.add_from_yard).setOnClickListener(new AddFromYard());

        builder.setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only records the event; AlertDialog closes the dialog on its own after a
                // button click.
                RecordOperation.recordEvent(view.getContext(),"我的列表-添加表情-取消");
            }
        });


        return builder.create();
    }

    /*
    到广场找表情
     */
    class AddFromYard implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // If setContext was not given a MainActivity, the dialog still closes, but nothing
            // jumps and no event is recorded.
            if(mContext instanceof MainActivity){
                ((MainActivity)mContext).jumpToYard();
                RecordOperation.recordEvent(v.getContext(),"我的列表-添加表情-去广场");
            }
        }
    }

    /*
    从本地媒体库选择添加
     */
    class AddFromLocal implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"我的列表-添加表情-从手机导入");
            final Intent gallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Started from the host activity, so the picked image comes back to the host under
            // request code 35.
            getActivity().startActivityForResult(gallery, 35);
            dialog.dismiss();
        }
    }

    /*
    扫码添加
     */
    class AddFromPc implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"我的列表-添加表情-从电脑导入");
            // Uses the host activity as the intent's context.
            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
            // CLEAR_TOP clears any activities stacked above an existing QrCodeActivity in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scan result returns to the host activity under request code 34.
            getActivity().startActivityForResult(intent, 34);
            dialog.dismiss();
        }
    }
}
