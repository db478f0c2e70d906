/*
 * Accessibility service that shows the small floating window while events come from one of the
 * listed packages, and removes it when events come from any other package. On connect it publishes
 * itself in a static field and clears that field on unbind, and FloatUtilsEx uses the field to
 * tell whether the service is running. Window creation and removal run inside Runnables passed to
 * ViewUtils.post.
 */
package com.bellatec.facehub.floatingWindow;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.utils.ViewUtils;

public class WatchingAccessibilityService extends AccessibilityService {

    private static WatchingAccessibilityService sInstance;

    @SuppressLint("NewApi")
	@Override
	public void onAccessibilityEvent(final AccessibilityEvent event) {
	    LogEx.tLog("float",event.getPackageName() + "===" +"\n" + event.getClassName());
        // The preference is read on each event, so a write by turnOffFloat takes effect at the
        // next event without restarting the service.
        if(FloatUtilsEx.isFloatSet2Show(this)){

            // The "" + concatenation turns a null package name into "null", which matches no
            // listed name, so such events are handled as coming from an unlisted package.
            if(FloatUtilsEx.isChatAppName("" + event.getPackageName()) && !MyWindowManager.isWindowShowing()){
                MyWindowManager.setCurrentAppName(""+event.getPackageName());
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.createSmallWindow(getApplicationContext());
                        LogEx.fastLog("onAccessibilityEvent : 创建悬浮窗");
                    }
                });
            }else if(!FloatUtilsEx.isChatAppName("" + event.getPackageName()) && MyWindowManager.isWindowShowing()){
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                        LogEx.fastLog("onAccessibilityEvent : 移除悬浮窗");
                    }
                });
            }
        }
	}

	@Override
	public void onInterrupt() {

	}

    @Override
    protected void onServiceConnected() {
        LogEx.tLog("float","onServiceConnected . ");
        // Published here and cleared in onUnbind, so getInstance is null whenever the service is
        // not connected.
        sInstance = this;

        super.onServiceConnected();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogEx.tLog("float", "onUnbind . ");
        sInstance = null;

        // The window is removed on unbind so that it does not stay on screen after the service is
        // gone.
        ViewUtils.post(new Runnable() {
            @Override
            public void run() {
                MyWindowManager.removeSmallWindow(getApplicationContext());
                LogEx.fastLog("onUnbind : 移除悬浮窗");
            }
        });

        return super.onUnbind(intent);
    }

    public static WatchingAccessibilityService getInstance(){
        return sInstance;
    }
}
