/*
 * Toggles an image view used as the login agreement checkbox: its tag holds the state the next
 * click produces, the drawable shows the current state, and LoginFragment.isAgreed is set to
 * match, while only unchecking records an event.
 */
package com.bellatec.facehub.agreement;

import android.view.View;
import android.widget.ImageView;

import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

public class AgreementCheckClick implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		ImageView agreementCheckBox = (ImageView) v;

		if (agreementCheckBox.getTag() == "Y") {

			agreementCheckBox.setImageResource(R.drawable.agreement_checked);
			agreementCheckBox.setTag("N");
			LoginFragment.isAgreed = true;

		} else {
			agreementCheckBox.setImageResource( R.color.transparent );
			agreementCheckBox.setTag("Y");
			LoginFragment.isAgreed = false;
			RecordOperation.recordEvent(v.getContext(),"登录-用户协议-取消勾选");
		}
	}
}
