/*
 * Toggles whether an EditText masks its password, and swaps the clicked ImageView's icon to match
 * the current state.
 */
package com.bellatec.facehub.Login.loginExtra.listeners;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellatec.facehub.R;

public class PasswordVisibleListener implements View.OnClickListener {

    private EditText passwordView;

    public PasswordVisibleListener(EditText passwordView) {
        this.passwordView = passwordView;
    }


    @Override
    public void onClick(View v) {
            // A PasswordTransformationMethod means the text is masked, so clearing it reveals the
            // text; otherwise a fresh one masks it again. The clicked view must be an ImageView,
            // or the cast throws.
            if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                passwordView.setTransformationMethod(null);
                ((ImageView)v)
                        .setImageResource(R.drawable.password_visible_true);

            } else {
                passwordView.setTransformationMethod(new PasswordTransformationMethod());
                ((ImageView)v)
                        .setImageResource(R.drawable.password_visible_false);
            }
    }
}
