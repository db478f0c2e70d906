/*
 * A confirmation dialog that shows the current cache size from FacehubApi. On confirm, it clears
 * the cache and shows a LoadingDialog for a time scaled from that size. A one-second Timer counts
 * the seconds down on the UI thread; at zero, close() shows a toast, sets the optional cacheText
 * label to "<1KB", stops the timer and dismisses the loading dialog. The context must be an
 * Activity, and a FragmentActivity for the loading dialog.
 */
package com.bellatec.facehub.settingActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.dialog.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ClearCacheDialog extends DialogFragment{

    private Context mContext;
    private TextView cacheText;
    private ClearCacheDialog thisDialog;
    private LoadingDialog loading;
    private Timer timer;
    /**
     * Seconds left in the countdown; set to -1 once close() has run.
     */
    private long seconds;
    /**
     * Cache size read when the dialog is built; both the message and the countdown length use it.
     */
    private long size;

    public void setContext(Context context){
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        thisDialog = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_clear_cache,null);
        TextView content = (TextView)view.findViewById(R.id.content);
        // Without setContext, the hosting activity is used.
        if (mContext == null) mContext = getActivity();
        Resources resources = mContext.getResources();
        final String string1 = resources.getString(R.string.clear_cache_1);
        final String string2 = resources.getString(R.string.clear_cache_2);
        size = FacehubApi.getApi().getCacheSize();
        String sizeString = Utils.getFormatSize(size);
        String contentString = string1+sizeString+string2;
        content.setText(contentString);
        // The negative button does nothing itself; the AlertDialog closes on either button.
        builder.setView(view).setPositiveButton("立即清理", new PositiveOnClick())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        return builder.create();
    }

    public void setCacheText(TextView cacheText) {
        this.cacheText = cacheText;
    }

    class PositiveOnClick implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FacehubApi.getApi().clearCache();
            // Integer division by 10,000,000 with a floor of 4: 95,000,000 gives 9 seconds, and
            // 30,000,000 gives 3, which is raised to 4.
            long seconds = size/1000/1000/10;
            if(seconds<=4)seconds=4;
            loading = new LoadingDialog();
            // Requires mContext to be a FragmentActivity to reach the fragment manager.
            loading.show(((FragmentActivity)mContext).getSupportFragmentManager(),null);
            startCountDown(seconds);
            Log.v("hehe","size: "+size);
        }
    }

    private void startCountDown(long seconds) {
        this.seconds = seconds;
        // A daemon timer; the first tick comes after 10 ms, then one each second.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new CountDownTask(),10,1000);
    }

    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With 4 seconds, the ticks count 4 down to 0, and the fifth tick, about four
                    // seconds in, calls close(). A tick queued after close() sees -1 and only
                    // cancels the timer again rather than closing twice.
                    if (seconds < 0)timer.cancel();
                    if (seconds == 0) {
                        close();
                    }
                    else seconds--;
                }
            });
        }
    }

    private void close() {
        Toast.makeText(mContext,"缓存清理完毕！",Toast.LENGTH_SHORT).show();
        if (cacheText != null) cacheText.setText("<1KB");
        timer.cancel();
        seconds = -1;
        // Dismissing after the activity has saved its state throws IllegalStateException; it is
        // caught and logged so the end of the countdown does not crash.
        try{
            loading.dismiss();
        }
        catch (IllegalStateException e){
            e.getStackTrace();
            Logger.w("hehe","Clear Cache Dialog dissmiss with illegalStateException.\n" +
                    "Details: "+e.toString());
        }

    }
}
