/*
 * Receives share intents and forwards them to MainActivity, then finishes at once. Every path
 * starts MainActivity in a new task; ACTION_SEND and ACTION_SEND_MULTIPLE carry their action over,
 * and any other action or a missing extras bundle is only logged.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.Logger;

/**
 * 用于处理分享选项（发送至面馆）的Activity.
 */
public class UploadActivity extends BaseSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swipe-back is turned off; the screen finishes inside onCreate and never stays visible.
        setSwipeBackEnable(false);

        Intent intentOrg = getIntent();
        Bundle extras = intentOrg.getExtras();

        String action = intentOrg.getAction();

        Intent intent = new Intent(this, MainActivity.class);

        // NEW_TASK starts MainActivity as its own task. This screen finishes itself afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (extras != null && action != null) {
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                Logger.i("upload", getClass().getName() + " Action : " + intentOrg.getAction());
                // Copying the action lets MainActivity tell a single shared item from several.
                intent.setAction(intentOrg.getAction());

                // The extras go along only with an EXTRA_STREAM. Every path opens MainActivity.
                if (extras.containsKey(Intent.EXTRA_STREAM))
                {
                    intent.putExtras(extras);
                }
                startActivity(intent);
            } else {
                startActivity(intent);
                Logger.i("upload", getClass().getName() + " 不是 ACTION_SEND 且不是 ACTION_SEND_MULTIPLE.");
            }
        } else {
            Logger.i("upload", getClass().getName() + " extras 或 action 为空.");
            startActivity(intent);
        }
        // Finishing after startActivity takes this screen off the back stack, so back from
        // MainActivity does not return here.
        finish();
    }
}
