/*
 * Builds the phone sign-up form, which is reused as the password-reset form when
 * setResetPassword(true) is called before the view is created. The phone length, minimum password
 * length and countdown length come from integer resources. Two text watchers enable the get-code
 * button only when the phone number has exactly the configured length and the password reaches the
 * minimum, and they keep it disabled while a countdown runs. Tapping get-code requests a
 * verification code for the number. A one-second Timer then counts timeCount down on the UI thread
 * and re-enables the button when it finishes.
 */
package com.bellatec.facehub.Login.loginExtra;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.loginExtra.listeners.PasswordVisibleListener;
import com.bellatec.facehub.Login.loginExtra.listeners.PhoneLoginSignInClickListener;
import com.bellatec.facehub.R;
import com.bellatec.facehub.agreement.AgreementCheckClick;
import com.bellatec.facehub.agreement.CheckAgreementListener;
import com.bellatec.facehub.utils.RecordOperation;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneSigninFragment extends Fragment {
    private View backButton;
    private EditText phoneNum;
    private EditText password;
    private TextView getCode;
    private EditText signinCodeView;
    private View.OnClickListener cancelSigninClick;
    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    private boolean resetPassword=false;
    private Context context;
    /**
     * Static, so each countdown replaces the shared reference; CountDownTask cancels through this
     * field, while onDestroy cancels through countDownTimer, which holds this fragment's own
     * Timer.
     */
    private static Timer timer;
    private Timer countDownTimer;
    private OnGetCodeClick onGetCodeClick;
    private Resources resources;
    private int PHONE_NUM_COUNT;
    private int PASSWORD_LENGTH_MIN;
    private int REGET_CODE_TIME;
    /**
     * 0 means no countdown; a positive value is the number still to be shown; -1 marks a finished
     * countdown.
     */
    private int timeCount=0;
    private String GET_CODE;
    /**
     * Set to 3 in reset mode and to 1 otherwise.
     */
    private int thisPage;

    public PhoneSigninFragment(){

    }

    public static PhoneSigninFragment newInstance(){
        PhoneSigninFragment fragment=new PhoneSigninFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword=resetPassword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View phoneSigninView=inflater.inflate(R.layout.fragment_login_phone_signin,container,false);
        context=phoneSigninView.getContext();
        // The limits and the label prefix are loaded here, before any watcher or countdown can
        // read them.
        resources=getResources();
        PHONE_NUM_COUNT=resources.getInteger(R.integer.phone_num_length);
        PASSWORD_LENGTH_MIN =resources.getInteger(R.integer.password_length_min);
        REGET_CODE_TIME =resources.getInteger(R.integer.reget_code_time);
        GET_CODE =resources.getString(R.string.get_code);
        ImageView agreementCheckBox= (ImageView) phoneSigninView.findViewById(R.id.agreement_checked_box);
        agreementCheckBox.setOnClickListener(new AgreementCheckClick());
        TextView agreementLink= (TextView) phoneSigninView.findViewById(R.id.agreement_link);
        agreementLink.setOnClickListener(new CheckAgreementListener());
        backButton=phoneSigninView.findViewById(R.id.phone_login_back);
        TextView title = (TextView) phoneSigninView.findViewById(R.id.signin_title);
        HelpMethods.stylizeTitle(title);
        phoneNum= (EditText) phoneSigninView.findViewById(R.id.phone_num);
        password= (EditText) phoneSigninView.findViewById(R.id.password);
        phoneNum.setText("");
        password.setText("");
        View passwordVisible=phoneSigninView.findViewById(R.id.password_visible);
        getCode= (TextView) phoneSigninView.findViewById(R.id.get_code);
        signinCodeView= (EditText) phoneSigninView.findViewById(R.id.signin_code);
        ImageView signIn= (ImageView) phoneSigninView.findViewById(R.id.phone_signin);
        View cancelSignIn=phoneSigninView.findViewById(R.id.cancel_signin);
        View cancelSignInText=cancelSignIn.findViewById(R.id.cancel_signin_text);
        onGetCodeClick = new OnGetCodeClick();



        passwordVisible.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        passwordVisible.setOnClickListener(new PasswordVisibleListener(password));

        signIn.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        signIn.setOnClickListener(new PhoneLoginSignInClickListener(phoneNum,password,signinCodeView));

        // Reset mode reuses this layout with a different title, a hidden cancel link and a confirm
        // image on the sign-in button.
        if (resetPassword){
            title.setText(resources.getString(R.string.reset_password));
            cancelSignIn.setVisibility(View.GONE);
            signIn.setImageResource(R.drawable.confirm_belt_phone);
            thisPage=3;
        }else {
            thisPage=1;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //关键代码,监听输入框!
        phoneNum.addTextChangedListener(new PhoneNumWatcher());
        // The two watchers make the get-code button follow both fields; until the first edit, the
        // button keeps whatever state the layout gives it.
        password.addTextChangedListener(new PasswordWatcher());
        // Null unless setCancelSigninClick ran before the view was built.
        cancelSignInText.setOnClickListener(cancelSigninClick);
        cancelSignInText.setOnTouchListener(new HelpMethods.OnTouchEffect3());

        return phoneSigninView;
    }

    public void setCancelSigninClick(View.OnClickListener cancelSigninClick) {
        this.cancelSigninClick = cancelSigninClick;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the fragment is destroyed; the field is null if get-code was
        // never tapped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Timer(true) runs on a daemon thread. The first tick comes after 10 ms, then one every 1000
     * ms; with a countdown of 60, the ticks show 60 down to 0, and the next tick restores the
     * label, so it lasts about 61 seconds.
     */
    private void startGetCodeCountDown(){
        timer=new Timer(true);
        countDownTimer=timer;
        timer.scheduleAtFixedRate(new CountDownTask(), 10, 1000);
    }

    //激活获取验证码按钮
    private void enableGetCode(){
        // Enabling swaps in the coloured background and attaches the click listener; disabling
        // below uses the grey background and removes the listener, so a grey button ignores taps.
        getCode.setBackgroundResource(R.drawable.radius_rectangle_color);
        getCode.setOnClickListener(onGetCodeClick);
    }
    //禁用获取验证码按钮
    private void disableGetCode(){
        getCode.setBackgroundResource(R.drawable.radius_rectangle_grey);
        getCode.setOnClickListener(null);
    }
    //监听输入框
    class PasswordWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown is running, any edit keeps the button disabled, whatever the field
            // contents.
            if (timeCount>0){
                disableGetCode();
                return;
            }
            // The phone length must match exactly while the password only needs the minimum; if
            // the lengths were 11 and 6, "1381234567" (10 digits) keeps the button grey even with
            // a long password.
            if (s.toString().length()>=PASSWORD_LENGTH_MIN && phoneNum.getText().toString().length()==PHONE_NUM_COUNT){
                enableGetCode();
            }else{
                disableGetCode();
            }
        }
    }

    class PhoneNumWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (timeCount>0){
                disableGetCode();
                return;
            }
            // Mirrors the password watcher; each watcher checks the other field's current text so
            // that editing either field re-evaluates both rules.
            if (s.toString().length()==PHONE_NUM_COUNT && password.getText().toString().length()>=PASSWORD_LENGTH_MIN){
                enableGetCode();
            }else{
                disableGetCode();
            }
        }
    }

    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            try {
                // The task runs on the timer thread, so view changes are posted to the UI thread;
                // if the fragment is detached, getActivity() returns null and the resulting
                // exception is caught and logged.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached on the tick after the one that showed 0; restores the plain
                        // label, re-enables the button and stops the shared timer.
                        if (timeCount == -1) {
                            getCode.setText(resources.getString(R.string.get_code));
                            enableGetCode();
                            timer.cancel();
                        } else {
                            // The post-decrement shows the current value first, so the count goes
                            // from the configured time down to 0.
                            getCode.setText(GET_CODE + "(" + timeCount-- + ")");
                        }
                    }
                });
            }catch (Exception e){
                Logger.v("hehe","注册页 验证码倒计时 异常："+e.toString());
            }
        }
    }

    class OnGetCodeClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The code is requested for the number as typed, without any check here.
            FacehubApi.getApi().getUser().getVerifyCode(phoneNum.getText().toString());
            // Set before the timer starts, so watchers that fire from now on see a running
            // countdown and keep the button disabled.
            timeCount= REGET_CODE_TIME;
            getCode.setBackgroundResource(R.drawable.radius_rectangle_grey);
            getCode.setOnClickListener(null);
            startGetCodeCountDown();
            RecordOperation.recordEvent(v.getContext(), "登录-手机-获取验证码");
        }
    }

}
