/*
 * Untitled share-target picker with two choices. A tap on either group reports "timeline" or
 * "weibo" to the TypeSelectListener and then closes the dialog. A no-op default listener stands in
 * until setTypeSelectListener is called. The dialog also closes on an outside tap or the back
 * button.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bellatec.facehub.R;

public class ShareMoreDialog extends BaseDialogFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.dialog_share_more, container, false);
        // The window background is cleared so only the dialog_share_more layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.timeline_btn_group).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The listener is called before dismiss, so the callback runs while the dialog is
                // still showing.
                mTypeSelectListener.onTypeSelected("timeline");
                dismiss();
            }
        });
        view.findViewById(R.id.weibo_btn_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeSelectListener.onTypeSelected("weibo");
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other dialogs here, this one can be closed by an outside tap or the back
        // button.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    /**
     * The no-op default lets the buttons work even when no listener was set.
     */
    private TypeSelectListener mTypeSelectListener = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String type) {
        }
    };

    /**
     * Replaces the default. Pass a non-null listener, because the click handlers call it directly.
     */
    public void setTypeSelectListener(TypeSelectListener t){
        mTypeSelectListener = t;
    }
}
