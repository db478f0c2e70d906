/*
 * Checks the phone number and password when a button is clicked, then sends one request through
 * the shared API user object. Which request depends on the clicked button: registration with a
 * verification code, or a plain login. The checks run in order (phone length, password length,
 * then per-button checks), the first failure shows a toast, and an analytics event is recorded
 * after each request.
 */
package com.bellatec.facehub.Login.loginExtra.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

public class PhoneLoginSignInClickListener implements View.OnClickListener {

    private EditText phoneNumView;
    private EditText passwordView;
    private EditText codeView;

    public PhoneLoginSignInClickListener(EditText phoneNumView, EditText passwordView, EditText codeView) {
        this.phoneNumView = phoneNumView;
        this.passwordView = passwordView;
        this.codeView = codeView;
    }

    /**
     * Leaves codeView unset; only the phone_signin branch reads it.
     */
    public PhoneLoginSignInClickListener(EditText phoneNumView, EditText passwordView) {
        this.phoneNumView = phoneNumView;
        this.passwordView = passwordView;
    }

    @Override
    public void onClick(View v) {
        String phoneNum = phoneNumView.getText().toString();
        String password = passwordView.getText().toString();
        // Only the length is checked, which must be exactly 11 characters of any kind.
        if (phoneNum.length() != 11) {
            Toast.makeText(v.getContext(), "手机号码格式错误，请重试！" + phoneNum, Toast.LENGTH_LONG).show();
        } else if (password.length() < 6) {
            Toast.makeText(v.getContext(), "密码过短，请重试！", Toast.LENGTH_LONG).show();
        } else {
            // Dispatches on the clicked view's id; a view with any other id passes validation and
            // does nothing.
            if (v.getId() == R.id.phone_signin) {
                String code = codeView.getText().toString();
                if (code.length() != 4) {
                    Toast.makeText(v.getContext(), "验证码格式错误，请重试！", Toast.LENGTH_LONG).show();
                } else {
                    // Registration sends mode "register" with the 4-character code, while login
                    // below sends "login" with null.
                    FacehubApi.getApi().getUser().Login(phoneNum, password, "register", code, v.getContext());
                    // 记录统计数据
                    RecordOperation.recordEvent(v.getContext(), "登录-手机-注册");
                }
            } else if(v.getId() == R.id.phone_login) {
                // Login waits for the static agreement flag on LoginFragment; registration does
                // not check it.
                if (!LoginFragment.isAgreed) {
                    Toast.makeText(v.getContext(), "请阅读并同意用户协议 !", Toast.LENGTH_SHORT).show();
                }else {
                    FacehubApi.getApi().getUser().Login(phoneNum, password, "login", null, v.getContext());
                    // 记录统计数据
                    RecordOperation.recordEvent(v.getContext(), "登录-手机-登录");
                }
            }
        }
    }
}
