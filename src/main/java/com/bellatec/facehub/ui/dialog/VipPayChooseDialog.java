package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bellatec.facehub.R;

/**
 * 开通会员时选择支付方式。arguments 里的 "duration"(月数) 和 "price"(元) 只用于显示；
 * 选中的方式以 "WECHAT_PAY" 或 "ALI_PAY" 交给 TypeSelectListener，然后关闭。
 */
public class VipPayChooseDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vip_pay_choose, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = getArguments();
        int duration = bundle == null ? 0 : bundle.getInt("duration");
        int price = bundle == null ? 0 : bundle.getInt("price");
        TextView info = (TextView) view.findViewById(R.id.vip_pay_info);
        info.setText(String.format(getString(R.string.vip_pay_info), duration, price));

        view.findViewById(R.id.vip_pay_wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeSelectListener.onTypeSelected("WECHAT_PAY");
                dismiss();
            }
        });
        view.findViewById(R.id.vip_pay_ali_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeSelectListener.onTypeSelected("ALI_PAY");
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    /**
     * A no-op default so clicks never hit a null listener when none is set.
     */
    private TypeSelectListener mTypeSelectListener = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String type) {
        }
    };

    public void setTypeSelectListener(TypeSelectListener t) {
        mTypeSelectListener = t;
    }
}
