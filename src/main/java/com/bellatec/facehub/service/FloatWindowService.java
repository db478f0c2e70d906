/*
 * A started service that checks every 500 ms whether one of two listed chat packages is in the
 * foreground, and shows, updates or removes the floating windows through MyWindowManager to match.
 * A Timer thread runs RefreshTask, which decides what to do and posts the window work to a Handler
 * on the thread that created the service. isInChatApp picks a detection method by API level and,
 * along the way, records the detected package in currentAppName and passes it to MyWindowManager.
 * The timer starts with the first start command and ends in onDestroy.
 */
package com.bellatec.facehub.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.floatingWindow.MyWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    /**
     * Created together with the service, so it is bound to the main looper; window calls are
     * posted here rather than made on the Timer thread.
     */
    private Handler handler = new Handler();

    private Timer timer;
    /**
     * Last detected package name; written both by the Timer thread in the detection methods and by
     * the posted window-creation runnable.
     */
    private String currentAppName="";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HelpMethods.fastLog("onStartCommand");
        // Only the first start command creates a timer, so repeated starts while running do not
        // add more polling loops.
        if (timer == null) {
            timer = new Timer();
            // First run is immediate, then one run every 500 ms at a fixed rate.
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling and clears the field so a later start builds a fresh timer.
        timer.cancel();
        timer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HelpMethods.fastLog("onBind.");
        // Returning null means the service cannot be bound; it only runs as a started service.
        return null;
    }

    // 定时器task
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Each condition calls isInChatApp again, so one tick can query the system up to three
            // times, and each call may update currentAppName. Chat in front with no window creates
            // one, no chat with a window removes both windows, chat with a window updates it, and
            // the fourth case does nothing.
            if (isInChatApp() && !MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyWindowManager.createSmallWindow(getApplicationContext());
                        HelpMethods.fastLog("创建悬浮窗");
                        // Clears the recorded package once the window exists, so the next
                        // detection starts from an empty name.
                        currentAppName="";
                    }
                });
            } else if (!isInChatApp() && MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Both windows are removed on leaving the chat package, whichever of them
                        // is open.
                        MyWindowManager.removeSmallWindow(getApplicationContext());
                        MyWindowManager.removeBigWindow(getApplicationContext());
                        HelpMethods.fastLog("移除悬浮窗");
                    }
                });
            } else if (isInChatApp() && MyWindowManager.isWindowShowing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyWindowManager.updateUsedPercent(getApplicationContext());
                    }
                });
            }
        }

    }

    private boolean isInChatApp5(){
        // HashSet order is not defined, so when both packages are in the foreground either one may
        // be picked.
        String[] apps=getActivePackagesCompat();
        for(String app:apps){
            boolean isInChat=(app.equals("com.tencent.mobileqq")||
                    app.equals("com.tencent.mm"));
            if(isInChat){
                // Only a match updates the recorded name and MyWindowManager; with no match, both
                // keep their earlier values.
                currentAppName = app;
                MyWindowManager.setTopApp(currentAppName);
                MyWindowManager.setCurrentAppName(currentAppName);
                return true;
            }
        }
        return false;
    }
    private String[] getActivePackagesCompat() {
        // A set, because several foreground processes can list the same package and each package
        // should appear once.
        final Set<String> activePackages = new HashSet<String>();
        final ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Keeps only processes at foreground importance and collects every package each of
            // them hosts.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }

    private boolean isHome(){
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        boolean flag = getHomes().contains(rti.get(0).topActivity.getPackageName());
        flag = flag || currentAppName.equals("com.tencent.mobileqq")
                || currentAppName.equals("com.tencent.mm")
                ||currentAppName.equals("com.sina.weibo");
        if(!currentAppName.equals(rti.get(0).topActivity.getPackageName())){
            currentAppName = rti.get(0).topActivity.getPackageName();
            HelpMethods.fastLog("isHome ? getPackageName : "+currentAppName);
        }

        MyWindowManager.setTopApp(currentAppName);
        MyWindowManager.setCurrentAppName(currentAppName);
        return flag;
    }

    private boolean isInChatApp(){//判断是否是微信或QQ，如果是，返回TRUE
        boolean isInChat=false;
        // Lollipop and later use the foreground-process scan; older releases read the top activity
        // of the most recent task.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            isInChat=isInChatApp5();
        }else {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
            // This is tested before currentAppName is refreshed below, so this branch answers with
            // the package seen on the previous call. When the top app becomes a chat package, the
            // first call returns false and stores the name, and the next call returns true.
            isInChat = currentAppName.equals("com.tencent.mobileqq") || currentAppName.equals("com.tencent.mm");
            if (!currentAppName.equals(rti.get(0).topActivity.getPackageName())) {
                currentAppName = rti.get(0).topActivity.getPackageName();
                HelpMethods.fastLog("isHome ? getPackageName : " + currentAppName);
            }
            MyWindowManager.setTopApp(currentAppName);
            MyWindowManager.setCurrentAppName(currentAppName);
        }
        return isInChat;
    }


    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

}
