/*
 * Dialog that invites the user to rate the app. Each time its view is built it picks one of three
 * image and button-label sets at random. The positive button opens the store through
 * UtilMethods.goMarket, and both buttons close the dialog through close(). DialogFragment runs
 * onCreateDialog before onCreateView, so the dialog already has no title bar, ignores outside taps
 * and back, and exists when onCreateView changes its window background. A dismissed flag keeps
 * close() from calling dismiss after the dismiss listener has fired.
 */
package com.bellatec.facehub.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.ui.view.SpImageView;

/**
 * 引导用户去评分的弹窗
 */

public class LeadGradeDialog extends BaseDialogFragment{
    private Context context;
    /**
     * Set by the dismiss listener added in onCreateDialog, and read by close().
     */
    private boolean isDismissed = false;
    public LeadGradeDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_grade_dialog, container, false);
        context = view.getContext();
        // Math.random() lies in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2. For
        // example 0.7 gives 2.1 and then 2, which picks mark3 with the labels 给 and 不给.
        int random = (int) (Math.random() * 3);
        LogEx.fastLog("Random : " + random);
        String posStr = "去评分";
        String nagStr = "取消";
        int resId = R.drawable.mark1;
        switch (random) {
            case 0:
                resId = R.drawable.mark1;
                posStr = "去评分";
                nagStr = "懒得去";
                break;
            case 1:
                resId = R.drawable.mark2;
                posStr = "打高分";
                nagStr = "就不打";
                break;
            case 2:
                resId = R.drawable.mark3;
                posStr = "给";
                nagStr = "不给";
                break;
        }
        ((SpImageView) view.findViewById(R.id.image)).setImageResource(resId);
        TextView posBtn = (TextView) view.findViewById(R.id.pos_btn);
        TextView nagBtn = (TextView) view.findViewById(R.id.nag_btn);
        posBtn.setText(posStr);
        nagBtn.setText(nagStr);

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.goMarket(v.getContext());
                close();
            }
        });
        nagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // getDialog() is non-null here because the dialog is created before the view. This swaps
        // the default window background for a transparent one, so only the inflated layout is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        dialog.setCanceledOnTouchOutside(false); // 触摸窗口外侧不会取消
        // This is set on the fragment, and DialogFragment passes it to the dialog, so the back key
        // does not close it and only the two buttons do.
        setCancelable(false); // 设置为不可取消
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDismissed = true;
            }
        });
        return dialog;
    }

    private void close() {
        // Skips dismiss() once the flag is set. An exception thrown by dismiss() is logged and
        // does not propagate to the button's click handler.
        if (!isDismissed) {
            try {
                dismiss();
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe","Close loading :" + e.toString());
            }
        }
    }

}
