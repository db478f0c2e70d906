/*
 * Toggles the login agreement checkbox image on each click and mirrors its state into
 * LoginFragment.isAgreed.
 */
package com.bellatec.facehub.view;

import android.view.View;
import android.widget.ImageView;

import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;

public class AgreementCheckClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        ImageView agreementCheckBox = (ImageView) v;
        // A "Y" tag marks the box as unchecked; checking flips it to "N", and any other tag leads
        // to unchecking.
        if (agreementCheckBox.getTag() == "Y") {
            agreementCheckBox.setImageResource(R.drawable.agreement_checked);
            agreementCheckBox.setTag("N");
            LoginFragment.isAgreed = true;
        } else {
            agreementCheckBox.setImageResource(R.color.transparent);
            agreementCheckBox.setTag("Y");
            LoginFragment.isAgreed = false;
        }
    }
}
