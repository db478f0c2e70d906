/*
 * Shows a transparent, title-less dialog with a success icon and a login or logout message, chosen
 * by the flag given to showDialog. closeThis dismisses it at once. close dismisses it after a
 * countdown run by a daemon Timer, whose ticks move onto the UI thread, count timeCount down and
 * dismiss at zero. onDestroyView cancels any running timer.
 */
package com.bellatec.facehub.Login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginResultDialog extends DialogFragment{
    private FragmentManager manager;
    private Timer timer;
    /**
     * Ticks left before dismissal; it is read and changed only inside the UI-thread runnable of
     * CountDownTask.
     */
    private int timeCount = 1;
    //true登录成功 false退出成功
    private boolean doLogin = true;
    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public LoginResultDialog(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog_view, container, false);
        this.thisDialog = this;
        ImageView resultImage = (ImageView)view.findViewById(R.id.result_image);
        TextView successTextView = (TextView)view.findViewById(R.id.result_text);
        String successText;
        if(this.doLogin){
            successText = "登录成功";
        }else{
            successText = "登出成功";
        }
        successTextView.setText(successText);
        resultImage.setImageResource(R.drawable.success);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题框
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag,boolean doLogin){
        // doLogin must be set before show, because onCreateView reads it when the dialog view is
        // created.
        this.doLogin = doLogin;
        this.manager = manager;
        show(manager,tag);
    }

    public void close(){
        startCloseCount();
    }

    public void closeThis(){
        this.dismiss();
    }
    private void startCloseCount(){
        // A daemon timer so it does not keep the process alive. The timer is cancelled when the
        // dialog's view is destroyed.
        timer = new Timer(true);
        // The first tick comes after 10 ms and later ticks every 1000 ms. Starting from timeCount
        // 1, the first tick lowers it to 0 and the second tick, about one second later, dismisses.
        timer.scheduleAtFixedRate(new CountDownTask(), 10, 1000);
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private LoginResultDialog thisDialog;
    class CountDownTask extends TimerTask{
        @Override
        public void run() {
            // TimerTask runs on the timer thread, so the dismissal and the counter update are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timeCount == 0) {

                        closeThis();
                        // Resets to 1 so a later close() counts down from the start.
                        timeCount = 1;
                    } else {
                        timeCount -= 1;
                    }
                }
            });
        }

    }
}
