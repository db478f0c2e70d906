/*
 * Transparent, titleless spinner dialog that by default can only be closed from code. While its
 * view exists it is subscribed to the default EventBus. It closes on any LoginEvent, and on an
 * add_emotion ResultEvent, where it also shows a toast if the status is not ok. Callers can make
 * it cancelable after a delay with setCancelableIn, or close it after a countdown with
 * closeInTime. The countdown ticks on a daemon Timer but runs its work on the main thread. A
 * dismiss listener sets isDismissed, and the countdown checks that flag before calling dismiss.
 */
package com.bellatec.facehub.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.Logger;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 转圈圈的Dialog.
 */
public class LoadingDialog extends BaseDialogFragment {

    /**
     * Only the ResultEvent handler checks this flag. LoginEvent dismisses the dialog regardless.
     */
    private boolean doReactWithEvent = true; //若为false，则收到对应事件时，不做处理

    /**
     * Stays "tag" until a show call succeeds through the normal path. It is used only in the click
     * log.
     */
    private String tag = "tag";

    /**
     * onCreateDialog reads this and outCancelable, so values set before show take effect when the
     * dialog is built.
     */
    private boolean cancelable = false;//在处理未完成前，不允许dismiss,只能通过代码dismiss
    private boolean outCancelable = false;//点到外面时不可dismiss

    public void setReactWithEvent(boolean b) {
        doReactWithEvent = b;
    }

    /**
     * Assigned in onCreateView and used for the failure toast. It is null until the view is
     * created.
     */
    private Context mContext = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.clear_cache_loading, container, false);
        mContext = v.getContext();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v("hehe", "loading tag : " + tag);
            }
        });
        // The window background is cleared so only the inflated spinner layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Registered on every view creation; onDestroyView unregisters it.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            // A failed register is only logged. The dialog then does not react to events, and the
            // unregister in onDestroyView still runs.
            Logger.e("hehe", "LoadingDialog 注册EventBus出错 : " + e.toString());
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView so the destroyed view stops receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both cancel settings come from the fields, so by default neither back nor an outside tap
        // closes the dialog.
        dialog.setCanceledOnTouchOutside(outCancelable);
        setCancelable(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Lets close() skip dismiss() when the dialog has already gone by any route.
                isDismissed = true;
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
            // The tag is recorded only when the normal show succeeds, not on the fallback path.
            this.tag = tag;
        } catch (Exception e) {
            Logger.e("hehe", "LoadingDialog show()出错 : " + e);

            try {//两种方法都试一下.
                // Fallback when show throws. The add is committed with commitAllowingStateLoss,
                // which permits a commit after the activity has saved its state.
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception ee) {
                Logger.e("hehe", "LoadingDialog show()出错 : " + ee);
            }
        }
    }

    /**
     * 是否可取消.
     */
    public void setIsCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Changes only back-button cancellation. The outside-touch setting is left as it was.
        super.setCancelable(this.cancelable);
    }

    /**
     * 外面是否可点击.
     */
    public void setOutCancelable(boolean cancelable) {
        this.outCancelable = cancelable;
        // Turning outside cancel on or off also turns normal cancel on or off, keeping the two
        // settings in step.
        this.cancelable = cancelable;
        super.setCancelable(this.cancelable);
        // The dialog exists only after onCreateDialog, so before show only the fields change and
        // onCreateDialog applies them later.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * EventBus calls this for each posted LoginEvent, whatever its contents, and the dialog
     * closes. Exceptions from dismiss, for example after the state is saved, are only logged.
     */
    public void onEvent(LoginEvent event) {
        try {
            dismiss();
        } catch (Exception e) {
            e.getStackTrace();
            Logger.e("hehe", this.getClass().getName() + " : Login loading dialog error : " + e.toString());
        }
    }

    public void onEvent(ResultEvent event) {
        if (!doReactWithEvent) return;
        // Other ResultEvent types are ignored. For add_emotion the dialog closes whether the
        // result was ok or not, and only a non-ok status shows the toast.
        if (event.type == ResultEvent.Type.add_emotion) {
            if (!event.status.type.equals(Status.Type.ok)) {
                Toast.makeText(mContext, "表情添加失败,请重试!", Toast.LENGTH_SHORT).show();
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe", "Loading dialog error : ", e);
            }
        }
    }

    /**
     * 一段时间后才可被取消.
     */
    public void setCancelableIn(long delayMillis) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.v("hehe", "SetCancelable");
                try {
                    LoadingDialog.this.setIsCancelable(true);
                } catch (Exception e) {
                    Logger.e("hehe", "loadingDialog.setCancelableIn()出错!\n详情 : " + e.toString());
                }
            }
        };
        // After delayMillis, setIsCancelable(true) makes the back button work. Outside taps keep
        // their earlier setting.
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Countdown ticks left for closeInTime. close() sets it to -1 as a finished marker.
     */
    private long seconds;
    private Timer timer;

    public void closeInTime(long seconds) {
        this.seconds = seconds;

        // Starts a daemon timer whose first tick comes after 10 ms, then one tick every second.
        // For example, closeInTime(3) takes seconds 3→2→1→0 on ticks one to three, and the fourth
        // tick, about 3 s after the call, finds 0 and calls close().
        this.timer = new Timer(true);

        //开始计时
        timer.scheduleAtFixedRate(new CountDownTask(), 10, 1000);
    }

    class CountDownTask extends TimerTask {

        @Override
        public void run() {
            // The Runnable is posted to the main looper, so the body executes on the UI thread,
            // not the Timer's daemon thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // A negative count means close() has already run. Any tick still queued only
                    // cancels the timer again.
                    if (seconds < 0) {
                        timer.cancel();
                    }
                    // The check against zero comes before the decrement, so N seconds take N+1
                    // ticks.
                    if (seconds == 0) {
                        close();
                    } else {
                        seconds--;
                    }
                }
            });
        }

    }

    private void close() {
        // The timer is stopped and seconds marked -1 before dismissing, so later queued ticks
        // cannot reach close() again.
        timer.cancel();
        seconds = -1;
        // Skipped when the dismiss listener has already seen the dialog close.
        if (!isDismissed) {
            try {
                dismiss();
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe", "Close loading :" + e.toString());
            }
        }
    }

    /**
     * Set only by the dismiss listener in onCreateDialog and read by close().
     */
    private boolean isDismissed = false;
}
