/*
 * Base activity for the app's screens. It strips saved fragment state before the restore, logs
 * each lifecycle and start call under the "debug" tag, reports resume and pause to Umeng and
 * JPush, and wires a SwipeBackActivityHelper for swipe-to-finish. It also implements
 * setFakePackageManager with a one-shot flag that getApplicationInfo reads. Subclasses that
 * override these methods must call super for the logging, reporting and swipe-back setup to run.
 */
package com.bellatec.facehub.framework;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.ui.activitiy.QQTailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Set;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class BaseActivity extends AppCompatActivity implements SwipeBackActivityBase, QQTailActivity{

    private SwipeBackActivityHelper mHelper;

    /**
     * Logs every key and value, and removes only "android:support:fragments" so that
     * super.onCreate does not recreate support fragments from the saved state; every other key
     * stays.
     */
    protected void removeFragmentState(Bundle bundle){
        if(bundle!=null) {
            Set<String> v = bundle.keySet();
            Iterator<String> ivr = v.iterator();

            LogEx.fastLog("==================================\nDumping Intent start");
            while (ivr.hasNext()) {
                String key = ivr.next();
                LogEx.fastLog("[" + key + "=" + bundle.get(key) + "]");
                if (key.equals("android:support:fragments")) {
                    bundle.remove(key);
                }
            }
            LogEx.fastLog("==================================\nDumping Intent end");
        }else{
            LogEx.fastLog(this.getClass().getName() + " : savedInstanceState is null.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If stripping throws, the whole saved state is dropped and the activity starts as if
        // fresh.
        try{
            removeFragmentState(savedInstanceState);
        }catch (Exception e){
            e.getStackTrace();
            Log.e("hehe", "清除Fragment的状态时出错 : " + e.toString());
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        mFastLog(this.getClass().getName(),"onCreate");
        // The helper is created only after super.onCreate; findViewById checks it for null because
        // it can be called before this point.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFastLog(this.getClass().getName(), "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mFastLog(this.getClass().getName(), "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Paired with the MobclickAgent and JPushInterface calls in onPause.
        JPushInterface.onResume(this);

        mFastLog(this.getClass().getName(), "onResume");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFastLog(this.getClass().getName(), "onPostResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mFastLog(this.getClass().getName(), "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

        mFastLog(this.getClass().getName(), "onPause");
    }

    @Override
    public void finish() {
        super.finish();
        mFastLog(this.getClass().getName(),"finish");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFastLog(this.getClass().getName(), "onStop");
    }

    @Override
    protected void onDestroy() {
	    // Logged before super.onDestroy, unlike the other hooks, which log after super. System.gc
	    // below only requests a collection.
	    mFastLog(this.getClass().getName(), "onDestroy");
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFastLog(this.getClass().getName(),"onLowMemory");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        mFastLog(this.getClass().getName(),"onAttachFragment");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        mFastLog(this.getClass().getName(),"startActivityForResult1");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        mFastLog(this.getClass().getName(),"startActivityForResult2");
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        mFastLog(this.getClass().getName(),"startActivityForResult3");
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        mFastLog(this.getClass().getName(),"startActivityForResult4");
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        mFastLog(this.getClass().getName(),"startActivity");
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        mFastLog(this.getClass().getName(),"startActivity");
    }

    @Override
    public void startActivities(Intent[] intents) {
        super.startActivities(intents);
        mFastLog(this.getClass().getName(),"startActivities");
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        mFastLog(this.getClass().getName(),"startActivities");
    }

    @Override
    public void onTrimMemory(int level) {
        LogEx.fastLog(this.getClass().getName() + "onTrimMemory !! \nLevel : " + level);
        super.onTrimMemory(level);
    }

    /**
     * Writes a verbose log with tag "debug": the class name, a newline, then the method label.
     */
    private void mFastLog(String tag, String method){
        Log.v("debug",tag+"\n"+method);
    }

    ///// For swipe back.

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's post-create step runs after the framework's own onPostCreate.
        mHelper.onPostCreate();
        mFastLog(this.getClass().getName(),"onPostCreate1");
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Falls back to the swipe-back helper's lookup when the content view has no such id;
        // before onCreate mHelper is null and the plain result is returned.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Valid only after onCreate, because mHelper is null until then.
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first so the activity beneath can show while this one
        // scrolls away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    // After setFakePackageManager, the next getApplicationInfo call returns a blank ApplicationInfo once.
    boolean fake = false;
    @Override
    public void setFakePackageManager(){
        fake = true;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo applicationInfo = super.getApplicationInfo();
        if(fake){
            fake = false;
            // A newly constructed ApplicationInfo, so its fields are defaults, e.g. flags 0 and
            // null names.
            applicationInfo = new ApplicationInfo();
        }
        return applicationInfo;
    }
}
