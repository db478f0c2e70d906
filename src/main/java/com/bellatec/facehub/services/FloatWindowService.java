/*
 * Shows a small floating window while a chat app is in front and removes it otherwise. A Timer
 * polls once a second on its own thread; each tick asks isInChatApp, which picks a detection
 * method by API level and records the matching package with MyWindowManager, then posts the actual
 * create or remove to a Handler so window changes run on the main thread. The timer starts on the
 * first onStartCommand and stops in onDestroy.
 */
package com.bellatec.facehub.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.floatingWindow.FloatUtilsEx;
import com.bellatec.facehub.floatingWindow.MyWindowManager;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.ProcessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    private Context mContext = this;
    /**
     * Created while the service is constructed on the main thread, so posted window work runs
     * there.
     */
    private Handler handler = new Handler();
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogEx.fastLog("onStartCommand");
        // Repeated start commands reuse the running timer instead of adding a second polling task.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 1000); // 立即执行，每1000ms执行一次
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogEx.fastLog("onBind.");
        return null;
    }

    // 定时器
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // 当前界面是聊天应用，且没有悬浮窗显示，则创建悬浮窗。
            if (FloatUtilsEx.isFloatSet2Show(mContext)) {
                // On API 21+ with the advanced setting on, a tick neither creates nor removes the
                // window.
                if (Build.VERSION.SDK_INT > 20 && FloatUtilsEx.isAdvanced(mContext)) {

                } else if (isInChatApp()
                        && !MyWindowManager.isWindowShowing()) {
                    // Window changes are handed from the timer thread to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager
                                    .createSmallWindow(getApplicationContext());
                            LogEx.fastLog("创建悬浮窗");
                        }
                    });
                }
                // 当前界面不是聊天应用，且有悬浮窗显示，则移除悬浮窗。
                else if (!isInChatApp() && MyWindowManager.isWindowShowing()) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyWindowManager.removeSmallWindow(getApplicationContext());
                            LogEx.fastLog("移除悬浮窗");
                        }
                    });
                }
            }
        }
    }

    // 判断当前界面是否为聊天应用界面
    private boolean isInChatApp() {
        boolean isChatApp = false;
        // Above API 20 the top task is not used; foreground process importance decides instead.
        if (Build.VERSION.SDK_INT > 20) {
            isChatApp = isInChatApp5();
        } else {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the top task's package is checked; a match becomes the current app name for the
            // window.
            String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            Log.d("float", "getPackageName : " + packageName);
            isChatApp = FloatUtilsEx.isChatAppName(packageName);
            if (isChatApp) {
                // 设置当前包名
                MyWindowManager.setCurrentAppName(packageName);
            }
        }
        return isChatApp;
    }

    // 5.0系统判断当前是否在聊天应用界面
    private boolean isInChatApp5() {
        boolean isChatApp;
        String[] names = getActivePackagesCompat();
        // 如果没有正在运行的Activity显示，则显示悬浮窗
        if (Constants.FLOAT_ACTIVITY_RESUMED) {
            // While FLOAT_ACTIVITY_RESUMED is set, no window is wanted whatever is in front.
            isChatApp = false;
        } else if (names.length == 0) {
            // An empty foreground set counts as a chat app, so the window is shown.
            isChatApp = true;
        } else {
            isChatApp = false;
            // Stops at the first chat package found and records it; with several, which one wins
            // depends on HashSet order.
            for (String name : names) {
                isChatApp = FloatUtilsEx.isChatAppName(name);
                if (isChatApp) {
                    // 设置当前包名
                    MyWindowManager.setCurrentAppName(name);
                    Log.d("float", "5.0系统 : " + name);
                    return true;
                }
            }
        }
        return isChatApp;
    }

    // 5.1.1系统判断当前是否在聊天应用界面
    private boolean isInChatApp5_1() {
        boolean isChatApp = false;
        String packageName = ProcessManager.getForegroundApp();
        // With no foreground app, the result follows FLOAT_ACTIVITY_RESUMED alone.
        if (packageName == null) {
            Logger.v("hehe", "5.1.1+系统 getPackageName : null");
            // 如果没有正在运行的Activity显示，则显示悬浮窗
            isChatApp = !Constants.FLOAT_ACTIVITY_RESUMED;
        } else {
            // Keeps the text before the first whitespace, so "com.x.app extra" yields "com.x.app".
            packageName = packageName.split("\\s")[0];
            packageName=packageName.trim();
            Log.d("float", "5.1.1+系统 getPackageName : " + packageName.trim());

            isChatApp = FloatUtilsEx.isChatAppName(packageName);
            if (isChatApp) {
                // 设置当前包名
                MyWindowManager.setCurrentAppName(packageName);
            }
        }
        return isChatApp;
    }

    private String[] getActivePackagesCompat() {
        // A set, since several foreground processes can list the same package; the result holds
        // each once and may be empty.
        final Set<String> activePackages = new HashSet<String>();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos != null)
            for (int i = 0; i < processInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo processInfo = processInfos.get(i);
                if (processInfo != null) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        activePackages.addAll(Arrays.asList(processInfo.pkgList));

                    }
                }
            }
        String[] s = activePackages.toArray(new String[activePackages.size()]);
        return s;
    }

    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Collects package names of all activities answering the HOME intent with the default
        // category, i.e. installed launchers.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
}
