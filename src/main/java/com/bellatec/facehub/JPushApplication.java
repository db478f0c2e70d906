/*
 * Application startup: moves an old external "cache" folder into the app's external files folder,
 * starts JPush in debug mode, and sets up the Logger. It then logs a JSON device summary built by
 * getDeviceInfo.
 */
package com.bellatec.facehub;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.http.api.Logger;

import java.io.File;

public class JPushApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        migrateCache();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Logger.init(this);
        Logger.v("Application","Application init");
        Logger.v("test", getDeviceInfo(this));
    }

    /**
     * Does nothing if external storage isn't available (null files dir). If a sibling "cache"
     * folder exists, it empties and deletes the files folder and renames "cache" to take its
     * place.
     */
    public void migrateCache(){
        File files=this.getExternalFilesDir(null);
        if(null==files)
        {
            Log.e("hehe","files is null");
            return;
        }
        if(null==files.getParent()){
            Log.e("hehe","files.getParent is null.");
            return;
        }
        File cache = new File(files.getParent() + File.separator+"cache");
        if(cache.exists()) {
            Log.v("hehe", "Cache file exists.");

            try{
                if(files.exists()) {
                    Log.v("hehe", "File fold in sdCard exists.");
                    File[] logs = files.listFiles();
                    // Deletes one level only; File.delete doesn't remove a non-empty subdirectory.
                    for(int i=0; i< logs.length; i++)
                        logs[i].delete();
                    files.delete();
                }
            }
            catch(Exception ex){
                Log.e("hehe","File fold files delete FAIL!",ex);
            }
            // Runs even when the delete step above threw, since the catch only logs.
            cache.renameTo(files);
        }
    }

    /**
     * Returns JSON with "mac" and "device_id". device_id falls back from the telephony id to the
     * MAC address, then to ANDROID_ID when each is empty. Returns null if any call throws, for
     * example on a missing permission.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = null;

            mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
