/*
 * Tracks connectivity changes: on each CONNECTIVITY_ACTION broadcast it reads the active network,
 * records its kind in the static FacehubApi.NetworkType_2 and posts a NetChangeEvent on the
 * default EventBus so subscribers can react. Broadcasts with any other action are ignored.
 */
package com.bellatec.facehub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellatec.facehub.events.NetChangeEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;

import de.greenrobot.event.EventBus;

public class NetworkTypeDetector extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = conn.getActiveNetworkInfo();
                // A network that exists but is not connected is treated as lost.
                if (network != null && network.isConnected()) {
                    NetChangeEvent event = new NetChangeEvent();
                    //WIFI
                    if (network.getTypeName().equals("WIFI")) {
                        FacehubApi.NetworkType_2 = FacehubApi.NetworkType.Wifi;
                        event.isWifi = true;
                    }
                    //MOBILE
                    else {
                        FacehubApi.NetworkType_2 = FacehubApi.NetworkType.Mobile;
                        event.isWifi = false;
                    }
                    EventBus.getDefault().post(event);
                    Logger.d("test", "Network type: " + network.getTypeName() + " Network subtype: " + network.getSubtypeName());
                } else {
                    FacehubApi.NetworkType_2 = FacehubApi.NetworkType.None;
                    NetChangeEvent event = new NetChangeEvent();
                    // Only isNone is set on this event, so subscribers tell a lost connection from
                    // Mobile by that flag.
                    event.isNone = true;
                    EventBus.getDefault().post(event);
                    Logger.e("test", "Network connection lost");
                }

        }
    }

}
