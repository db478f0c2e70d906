/*
 * Listens for connectivity broadcasts, stores the current network kind (Wifi, Mobile or None) in
 * FacehubApi.NetworkType and posts a NetChangeEvent on the default EventBus so subscribers can
 * react.
 */
package com.bellatec.facehub.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellatec.facehub.events.NetChangeEvent;

import de.greenrobot.event.EventBus;

public class NetworkTypeDetector extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other broadcast action leaves the stored type unchanged and posts nothing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            // A null active network, or one that is not connected, counts as no connection; the
            // event then has only isNone set.
            if (info != null && info.isConnected()) {
                NetChangeEvent ce = new NetChangeEvent();
                // Only the type name "WIFI" maps to Wifi; any other connected type name is
                // recorded as Mobile.
                if (info.getTypeName().equals("WIFI")) {
                    FacehubApi.NetworkType = FacehubApi.NetworkType.Wifi;
                    ce.isWifi = true;
                } else {
                    FacehubApi.NetworkType = FacehubApi.NetworkType.Mobile;
                    ce.isWifi = false;

                }
                EventBus.getDefault().post(ce);
                Logger.d("test", "Network type: " + info.getTypeName() + " Network subtype: " + info.getSubtypeName());
            } else {
                FacehubApi.NetworkType = FacehubApi.NetworkType.None;
                NetChangeEvent ce = new NetChangeEvent();
                ce.isNone = true;
                EventBus.getDefault().post(ce);
                Logger.e("test", "Network connection lost");
            }
        }
    }
}
