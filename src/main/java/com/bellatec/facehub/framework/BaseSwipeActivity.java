/*
 * Base for swipe-back activities that strips the saved fragment state before creation, reports
 * resume and pause to MobclickAgent and JPushInterface, and sends a verbose Logger line for each
 * lifecycle callback and activity launch. Each override calls the superclass before logging,
 * except onDestroy, which logs first. As a QQTailActivity, setFakePackageManager sets a one-shot
 * flag that makes the next getApplicationInfo call return a blank ApplicationInfo.
 */
package com.bellatec.facehub.framework;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.ui.activitiy.QQTailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Set;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseSwipeActivity extends SwipeBackActivity implements QQTailActivity{

    /**
     * Runs the inherited back handling directly, so a subclass that overrides onBackPressed can
     * still close through this method without re-entering its own override.
     */
    public void exitThis(){super.onBackPressed();}

    /**
     * Edits the bundle in place. It logs every key and value and removes the support library's
     * saved fragment entry, so the superclass onCreate has no fragments to recreate. A null
     * bundle, as on a first launch, is only logged.
     */
    protected void removeFragmentState(Bundle savedInstanceState){
        if (savedInstanceState != null)
        {
            Set<String> keys = savedInstanceState.keySet();
            Iterator<String> it = keys.iterator();

            LogEx.fastLog("==================================\nDumping Intent start");
            while (it.hasNext())
            {
                String key = it.next();
                LogEx.fastLog("["+ key + "=" + savedInstanceState.get(key)+"]");
                if(key.equals("android:support:fragments")){
                    savedInstanceState.remove(key);
                }
            }
            LogEx.fastLog("==================================\nDumping Intent end");
        }else
        {
            LogEx.fastLog(this.getClass().getName() + " : savedInstanceState is null.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // If the cleanup throws, super.onCreate gets null instead of a partly edited bundle, so
        // the activity starts as if it were new.
        try{
            removeFragmentState(savedInstanceState);
        }catch (Exception e){
            e.getStackTrace();
            Logger.e("activity_facehub","清除Fragment的状态时出错 : " + e);
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        mFastLog(this.getClass().getName(),"onCreate");
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        mFastLog(this.getClass().getName(),"onPostCreate1");
    }
    @Override
    protected void onStart(){
        super.onStart();

        mFastLog(this.getClass().getName(),"onStart");
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        mFastLog(this.getClass().getName(),"onRestart");
    }
    @Override
    protected void onResume(){
        super.onResume();
        // MobclickAgent and JPushInterface are notified here and again in onPause, so each resume
        // call is matched by a pause call.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        mFastLog(this.getClass().getName(),"onResume");
    }
    @Override
    protected void onPostResume(){
        super.onPostResume();
        mFastLog(this.getClass().getName(),"onPostResume");
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        mFastLog(this.getClass().getName(),"onNewIntent");
    }
    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        mFastLog(this.getClass().getName(),"onPause");
    }
    @Override
    public void finish(){
        super.finish();
        mFastLog(this.getClass().getName(),"finish");
    }
    @Override
    protected void onStop(){
        super.onStop();
        mFastLog(this.getClass().getName(),"onStop");
    }
    @Override
    protected void onDestroy(){
        mFastLog(this.getClass().getName(),"onDestroy");
        super.onDestroy();

        // This is only a hint, and the runtime may skip the collection.
        System.gc();
    }
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        mFastLog(this.getClass().getName(),"onLowMemory");
    }
    @Override
    public void onAttachFragment(Fragment fragment){
        super.onAttachFragment(fragment);
        mFastLog(this.getClass().getName(),"onAttachFragment");
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
        // The numeric suffixes 1 to 4 tell the four result-launching overloads apart in the log.
        // The IntentSender overloads reuse the startActivityForResult name, and both startActivity
        // overloads share one label.
        mFastLog(this.getClass().getName(),"startActivityForResult1");
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options){
        super.startActivityForResult(intent, requestCode, options);
        mFastLog(this.getClass().getName(),"startActivityForResult2");
    }
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException{
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        mFastLog(this.getClass().getName(),"startActivityForResult3");
    }
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException{
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        mFastLog(this.getClass().getName(),"startActivityForResult4");
    }
    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
        mFastLog(this.getClass().getName(),"startActivity");
    }
    @Override
    public void startActivity(Intent intent, Bundle options){
        super.startActivity(intent, options);
        mFastLog(this.getClass().getName(),"startActivity");
    }
    @Override
    public void startActivities(Intent[] intents){
        super.startActivities(intents);
        mFastLog(this.getClass().getName(),"startActivities");
    }
    @Override
    public void startActivities(Intent[] intents, Bundle options){
        super.startActivities(intents, options);
        mFastLog(this.getClass().getName(),"startActivities");
    }

    /**
     * Every lifecycle line goes out under the tag activity_facehub, with the class name and the
     * event on separate lines. Logger.v drops it unless the configured level allows verbose
     * output.
     */
    private void mFastLog(String className,String event){Logger.v("activity_facehub",className+"\n"+event);}

    boolean fake = false;
    @Override
    public void setFakePackageManager() {
        fake = true;
    }

    @Override
    public ApplicationInfo getApplicationInfo(){
        // The real info is fetched first and then discarded when the flag is set, and the flag
        // clears on use. For example, after setFakePackageManager() the first getApplicationInfo()
        // returns an empty ApplicationInfo and the next one returns the real info again.
        ApplicationInfo ret = super.getApplicationInfo();
        if(fake){
            fake = false;
            ret = new ApplicationInfo();
            return ret;
        }
        return ret;
    }
}
