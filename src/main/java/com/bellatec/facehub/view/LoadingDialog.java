package com.bellatec.facehub.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.Event.login.LoginEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带计时功能的转圈等待框
 * <p>
 * 利用setOutCancelable方法设置点击外部是否可以取消**(会取消弹窗,而不是定时器)**
 * 利用closeInTime方法设置经过多久后自动取消
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Both flags are read in onCreateDialog, so they must be set before the dialog is shown.
     */
    private boolean cancelable = false;
    private boolean outCancelable = false;
    /**
     * Set by the dismiss listener; close() checks it so that dismiss is not called twice.
     */
    private boolean isDismissed = false;

    private Context mContext;

    public LoadingDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clear_cache_loading, container, false);
        mContext = view.getContext();
        DynamicHeightDraweeView gifLoader = (DynamicHeightDraweeView) view.findViewById(R.id.clear_loader);
        gifLoader.setGifResourceImage(R.drawable.clear_loader_final);
        // A transparent window leaves only the spinner animation visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Registered on every view creation; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Balances the register call in onCreateView, so the fragment stops receiving events once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(outCancelable);
        // This is the fragment's own flag, which controls the back key and overrides what the
        // dialog was given.
        setCancelable(cancelable);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDismissed = true;
            }
        });
        return dialog;
    }

    public void setIsCancelable(boolean c) {
        this.cancelable = c;
    }

    public void setOutCancelable(boolean c) {
        this.outCancelable = c;
    }

    /**
     * Any login result closes the dialog. An exception from dismiss is logged instead of thrown,
     * so the event handler keeps running.
     */
    public void onEvent(LoginEvent ev) {
        try {
            dismiss();
        } catch (Exception e) {
            e.getStackTrace();
            HelpMethods.fastLogE("Login loading dialog error : ", e);
        }
    }

    public void onEvent(ResultEvent ev) {
        // Only add-emotion results are handled. A failed status shows a toast, and the dialog
        // closes whether or not the add worked.
        if (ev.type == ResultEvent.Type.add_emotion) {
            if (!ev.status.type.equals(Status.Type.ok)){
                Toast.makeText(mContext,"表情添加失败,请重试!",Toast.LENGTH_SHORT).show();
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.getStackTrace();
                HelpMethods.fastLogE("Login loading dialog error : ", e);
            }
        }
    }

    private long seconds;
    private Timer timer;

    /**
     * A daemon timer ticks after 10 ms and then every second. With closeInTime(3), the ticks count
     * 3, 2, 1, 0, and the fourth tick closes the dialog about three seconds after the start.
     */
    public void closeInTime(long seconds){
        this.seconds = seconds;
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new CountDownTask(), 10, 1000);
    }

    private void close(){
        timer.cancel();
        // -1 makes any tick already posted cancel the timer instead of closing a second time.
        seconds = -1;

        // Skipped when the dialog was already dismissed by an event or by the user.
        if (!isDismissed) {
            try {
                dismiss();
            } catch (Exception e) {
                e.getStackTrace();
                HelpMethods.fastLog("Close loading :" + e.toString(), HelpMethods.LogType.E);
            }
        }
    }

    class CountDownTask extends TimerTask{
        @Override
        public void run() {
            // The Runnable is posted to the main looper, so it executes on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    // Reading and changing seconds happens on the main thread, the same thread
                    // that close() and the event handlers use.
                    if (seconds < 0)
                        timer.cancel();
                    if (seconds== 0)
                        close();
                    else
                        seconds--;
                }
            });
        }
    }
}
