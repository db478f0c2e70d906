/*
 * Builds the phone-number and password login form. Both fields are cleared, the show-password
 * toggle and the login button get listeners holding those fields, the agreement checkbox and link
 * are hooked up, and the back button defers to the activity's back handling. The reset-password
 * link uses a listener supplied through setGoResetPassword, which has to be set before the view is
 * created.
 */
package com.bellatec.facehub.Login.loginExtra;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.loginExtra.listeners.PasswordVisibleListener;
import com.bellatec.facehub.Login.loginExtra.listeners.PhoneLoginSignInClickListener;
import com.bellatec.facehub.R;
import com.bellatec.facehub.agreement.AgreementCheckClick;
import com.bellatec.facehub.agreement.CheckAgreementListener;

public class PhoneLoginFragment extends Fragment {
    private View backButton;
    private Context context;
    private View.OnClickListener goResetPassword;

    public PhoneLoginFragment(){

    }

    public static PhoneLoginFragment newInstance(){
        PhoneLoginFragment fragment=new PhoneLoginFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated unattached; the fragment manager adds the returned view to the container.
        View view= inflater.inflate(R.layout.fragment_login_phone_login,container,false);
        context=view.getContext();
        backButton=view.findViewById(R.id.phone_login_back);
        TextView loginTitle= (TextView) view.findViewById(R.id.phone_login_title);
        HelpMethods.stylizeTitle(loginTitle);
        EditText phoneNum= (EditText) view.findViewById(R.id.phone_num);
        EditText password= (EditText) view.findViewById(R.id.password);
        // Both fields start empty each time this method builds the view.
        phoneNum.setText("");
        password.setText("");
        View passwordVisible=view.findViewById(R.id.password_visible);
        View login=view.findViewById(R.id.phone_login);
        View resetPasswordView=view.findViewById(R.id.reset_password);
        ImageView agreementCheckBox= (ImageView) view.findViewById(R.id.agreement_checked_box);
        agreementCheckBox.setOnClickListener(new AgreementCheckClick());
        TextView agreementLink= (TextView) view.findViewById(R.id.agreement_link);
        agreementLink.setOnClickListener(new CheckAgreementListener());

        passwordVisible.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        // The toggle is given the password field it acts on.
        passwordVisible.setOnClickListener(new PasswordVisibleListener(password));

        login.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        // The same listener class serves the sign-up page, which also passes its verification code
        // field; here only phone and password are given.
        login.setOnClickListener(new PhoneLoginSignInClickListener(phoneNum,password));


        // The field is null unless setGoResetPassword ran earlier, in which case the link has no
        // click handler.
        resetPasswordView.setOnClickListener(goResetPassword);
        resetPasswordView.setOnTouchListener(new HelpMethods.OnTouchEffect3());

        backButton.setOnTouchListener(new HelpMethods.OnTouchEffect1(0.3f));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled by the activity's onBackPressed, so the host's back stack
                // decides which page comes next.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Only takes effect for views built after this call, because onCreateView copies the field
     * once.
     */
    public void setGoResetPassword(View.OnClickListener goResetPassword) {
        this.goResetPassword = goResetPassword;
    }


}
