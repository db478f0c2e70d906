/*
 * Rating prompt drawn from a custom layout rather than an AlertDialog: onCreateDialog makes a
 * plain untitled dialog that cannot be cancelled, and onCreateView fills it with one of three
 * image and button-text sets picked at random. The positive button opens the store page through
 * UtilMethods.goMarket, and both buttons close the dialog through close().
 */
package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.UtilMethods;

/**
 *<pre>
 *说明: 去评分的弹框
 *注意: 文字与图片之间的关系, 不可以越过界限, 要不会出现图片与文字不一致的情况
 *</pre>
 */

public class LeadGradeDialog extends BaseDialogFragment {


    private Context context;
    /**
     * Set by the dismiss listener added in onCreateDialog; close() reads it so dismiss() is not
     * called a second time.
     */
    private boolean isDismissed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_grade_dialog, container, false);
        context = view.getContext();
        // Math.random() is in [0,1), so num is 0, 1 or 2; for example 0.7 × 3 = 2.1 casts to 2 and
        // selects mark3 with "给"/"不给".
        int num = (int) (Math.random() * 3);
        LogEx.fastLog("Random : " + num);
        int drawableId = R.drawable.mark1;
        String posStr = "去评分";
        String nagStr = "取消";


        // Each case sets the image and both labels together, so the text always matches the
        // picture shown.
        switch (num) {
            case 0:
                drawableId = R.drawable.mark1;
                posStr = "去评分";
                nagStr = "懒得去";
                break;
            case 1:
                drawableId = R.drawable.mark2;
                posStr = "打高分";
                nagStr = "就不打";
                break;
            case 2:
                drawableId = R.drawable.mark3;
                posStr = "给";
                nagStr = "不给";
                break;
        }


        SpImageView imageView = (SpImageView) view.findViewById(R.id.image);
        imageView.setImageResource(drawableId);

        TextView posBtn = (TextView) view.findViewById(R.id.pos_btn);
        TextView nagBtn = (TextView) view.findViewById(R.id.nag_btn);

        posBtn.setText(posStr);
        nagBtn.setText(nagStr);


        //监听
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.goMarket(v.getContext());
                // The prompt closes right after the store page is requested.
                close();
            }
        });

        nagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        //去除系统窗口背景
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, and setCancelable(false) also blocks the back key, so only
        // the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDismissed = true;
            }
        });
        return dialog;
    }

    /**
     * Dismisses at most once; any exception from dismiss(), such as one raised after the host
     * saved its state, is logged rather than thrown.
     */
    private void close(){
        if(!isDismissed){
            try{
                this.dismiss();
            }catch (Exception e){
                e.getStackTrace();
                Logger.e("hehe","Close loading :" +e.toString());
            }
        }
    }

}
