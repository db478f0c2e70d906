/*
 * Builds the settings screen and handles its rows. onCreateView inflates the layout and restores
 * the floating-window toggle from the "float" preferences file. It hooks most rows to one shared
 * click dispatcher, posts a cache-size measurement one second later, and shows the app name with
 * its version. The toggle's state is simply which of its two ball views is visible. Turning it on
 * or off flips those views, starts or stops FloatWindowService and saves the flag. The Q&A row
 * pushes a QAFragment onto the back stack. innerBackPressed and hideFragmentListener let the host
 * activity and an animation end take it back down.
 */
package com.bellatec.facehub.settingActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.agreement.CheckAgreementListener;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.services.FloatWindowService;
import com.bellatec.facehub.settingActivity.SettingItems.QAFragment;
import com.bellatec.facehub.dialogs.ExitConfirmDialog;
import com.bellatec.facehub.ui.dialog.GoFloatingSettingDialogXiaomi;
import com.bellatec.facehub.ui.dialog.LogOutConfirmDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseFragment {

    /**
     * The activity's support fragment manager, set in onCreateView; the Q&A transactions and
     * popBackStackImmediate both go through it.
     */
    private FragmentManager fragmentManager = null;
    /**
     * The most recently opened Q&A page; it stays null until the Q&A row is first clicked, and
     * innerBackPressed checks it.
     */
    QAFragment qaFragment = null;
    private Context context;

    /**
     * A single instance is shared by several rows, because onClick dispatches on the clicked
     * view's id.
     */
    private OnSettingItemClick onSettingItemClick = new OnSettingItemClick();

    private TextView cacheSize;
    /**
     * Start timestamp written by setCache so the elapsed milliseconds of the measurement can be
     * logged.
     */
    private long time = 0 ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_setting , container , false);
        context = vw.getContext();
        View backToSettingsButton = vw.findViewById(R.id.settings_back);
        backToSettingsButton.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        HelpMethods.stylizeTitle((TextView) vw.findViewById(R.id.setting_title_text));
        fragmentManager = getActivity().getSupportFragmentManager();

        View wifiSetting = vw.findViewById(R.id.wifi_setting);
        // These three toggle views must be found before the triggerOn/triggerOff call just below,
        // which dereferences them.
        wifiSettingHole = wifiSetting.findViewById(R.id.wifi_setting_hole);
        wifiSetttingBallOff = wifiSetting.findViewById(R.id.wifi_setting_ball_off);
        wifiSetttingBallOn = wifiSetting.findViewById(R.id.wifi_setting_ball_on);

        //根据保存的标志显示悬浮窗开关状态
        SharedPreferences sharedPref = getActivity().getSharedPreferences("float" , Context.MODE_PRIVATE);
        // A missing key reads as false, so the toggle shows off until showFloat has saved true
        // once.
        Boolean showFloat = sharedPref.getBoolean("showFloat" ,false);
        if(showFloat){
            triggerOn();
        }else{
            triggerOff();
        }

        View qa = vw.findViewById(R.id.q_a);
        View agreement = vw.findViewById(R.id.agreement);
        View checkUpdate = vw.findViewById(R.id.check_update);
        View clear_cache = vw.findViewById(R.id.clear_cache);
        cacheSize = (TextView) vw.findViewById(R.id.cacheSize);
        View logout = vw.findViewById(R.id.logout);
        View exit = vw.findViewById(R.id.exit);

        //设置点击事件
        wifiSetting.setOnClickListener(onSettingItemClick);
        qa.setOnClickListener(onSettingItemClick);
        // Agreement gets its own listener flagged as coming from navigation; the shared dispatcher
        // has no case for its id.
        CheckAgreementListener listener = new CheckAgreementListener();
        listener.setFromNav(true);
        agreement.setOnClickListener(listener);
        clear_cache.setOnClickListener(onSettingItemClick);
        checkUpdate.setOnClickListener(new OnSettingItemClick());
        logout.setOnClickListener(onSettingItemClick);
        exit.setOnClickListener(onSettingItemClick);

        //触摸反馈监听器
        qa.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        agreement.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        checkUpdate.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        clear_cache.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        logout.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        exit.setOnTouchListener(new HelpMethods.OnTouchEffect2());

        // The measurement is posted 1000 ms later on a Handler bound to the calling thread, so the
        // view is returned first; the catch only covers building and posting the Runnable, and
        // falls back to "<1KB".
        try{
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    setCache();
                }
            };
            handler.postDelayed(run,1000);
        }catch (Exception e){
            e.getStackTrace();
            HelpMethods.fastLog("后台计算缓存大小出错 : " + e.toString());
            cacheSize.setText("<1KB");
        }

        String appName = "";
        try{
            // The version string is appended straight after the name; if Utils.getAppVersion
            // throws, only the name is shown.
            appName = this.context.getString(R.string.app_name) + Utils.getAppVersion(this.context);
        }catch (Exception e){
            e.printStackTrace();
            appName = this.context.getString(R.string.app_name);
        }
        TextView appVersion = (TextView) vw.findViewById(R.id.app_version);
        appVersion.setText(appName);

        return vw;
    }

    /**
     * Reads the cache size from FacehubApi and writes a label into cacheSize: under 1000 bytes
     * shows "<1KB" (e.g. 500 gives "<1KB"), otherwise Utils.getFormatSize formats it; the elapsed
     * time is logged afterwards.
     */
    private void setCache() {
        time = System.currentTimeMillis();
        Runnable calcCache = new Runnable() {
            @Override
            public void run() {
                String cache = "";
                long size = FacehubApi.getApi().getCacheSize();
                if (FacehubApi.getApi().getCacheSize() < 1000L) {
                    cache = "<1KB";
                } else {
                    cache += Utils.getFormatSize(size);
                }
                cacheSize.setText(cache);
                HelpMethods.fastLog("计算缓存所花时间 : "+(System.currentTimeMillis() - time));
            }
        };

        // Calling run() directly executes the measurement synchronously on the thread that called
        // setCache, here the Handler's thread.
        calcCache.run();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    //每次点击返回键之前调用这个方法，如果返回值为true，那么Activity的返回键则不会生效
    public boolean innerBackPressed(){
        // The Q&A page is hidden through hideQaFragment rather than removed here; false is
        // returned when it was never opened (null) or is not visible, leaving back handling to the
        // activity.
        if(qaFragment != null && qaFragment.isVisible()){
            qaFragment.hideQaFragment();
            return true;
        }else{
            return false;
        }
    }


    /**
     * Routes clicks by view id; an id without a case does nothing.
     */
    class OnSettingItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.wifi_setting:
                    // The current state is taken from which ball is visible; if neither is,
                    // nothing happens. The views flip first, the event is recorded, then the
                    // service and saved flag change.
                    if(wifiSetttingBallOff.getVisibility() == View.VISIBLE){
                        triggerOn();
                        RecordOperation.recordEvent(v.getContext(),"设置-悬浮窗开关-开");
                        showFloat();
                    }else if(wifiSetttingBallOn.getVisibility() == View.VISIBLE){
                        triggerOff();
                        RecordOperation.recordEvent(v.getContext(),"设置-悬浮窗开关-关");
                        turnOffFloat();
                    }
                    break;
                case R.id.q_a:


                    // Every click creates a fresh QAFragment, which replaces whatever occupies
                    // setting_item_page. addToBackStack lets a later pop restore the previous
                    // content. qaFragment always points to the newest one.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    qaFragment = new QAFragment();

                    qaFragment.setListener(new hideFragmentListener());
                    fragmentTransaction.replace(R.id.setting_item_page, qaFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


                    RecordOperation.recordEvent(v.getContext(),"设置-常见问题");
                    break;
                case R.id.check_update:

                    // The listener is registered statically before forceUpdate so that this
                    // check's result reaches it; status values outside 0–3 are ignored.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                                    break;
                                case 1: // has no update
                                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2: // none wifi
                                    Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: // time out
                                    Toast.makeText(context, "连接超时，请重试", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    UmengUpdateAgent.forceUpdate(v.getContext());
                    break;
                case R.id.clear_cache:
                    RecordOperation.recordEvent(v.getContext(),"设置-清除缓存");
                    // The live size is checked rather than the label; zero or below gives a toast,
                    // otherwise the dialog receives the cacheSize TextView and a context.
                    if(FacehubApi.getApi().getCacheSize() <= 0){
                        Toast.makeText(v.getContext(), "没有缓存可清理咯!", Toast.LENGTH_SHORT).show();
                    }else{
                        ClearCacheDialog dialog = new ClearCacheDialog();
                        dialog.setCacheText(cacheSize);
                        dialog.setContext(v.getContext());
                        dialog.show(SettingFragment.this.getActivity().getSupportFragmentManager() , null);
                    }
                    break;
                case R.id.logout:
                    LogOutConfirmDialog logOutConfirmDialog = new LogOutConfirmDialog();
                    logOutConfirmDialog.show(SettingFragment.this.getActivity().getSupportFragmentManager() , "hehe");
                    break;
                case R.id.exit:
                    ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
                    exitConfirmDialog.show(SettingFragment.this.getActivity().getSupportFragmentManager(),"hehe");
                    break;
            }

        }
    }


    /**
     * Removes qaFragment in a new transaction that is not added to the back stack.
     */
    class BackToSettingClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(qaFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Logs Build.BRAND and compares it case-sensitively with three exact spellings of one brand;
     * only a match shows the floating-setting dialog, any other brand or capitalization does
     * nothing.
     */
    private void autoGoSetting() {
        HelpMethods.fastLog("品牌 : " + Build.BRAND);
        final String target = Build.BRAND;
        if(target.equals("Xiaomi") || target.equals("xiaomi") || target.equals("xiaoMi")){
            GoFloatingSettingDialogXiaomi dialog = new GoFloatingSettingDialogXiaomi();
            dialog.setContext(context);
            dialog.show(this.getActivity().getSupportFragmentManager() , "hehe");
        }
    }

    /**
     * The brand dialog is shown first, then FloatWindowService is started, then true is saved with
     * apply(), which writes asynchronously, so the next onCreateView restores the toggle as on.
     */
    private void showFloat() {
        autoGoSetting();
        Intent intent = new Intent(getActivity(), FloatWindowService.class);
        getActivity().startService(intent);
        //保存开启标志到SharedPerference
        SharedPreferences sharedPref = getActivity().getSharedPreferences("float" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("showFloat",true);
        editor.apply();
    }

    /**
     * Stops FloatWindowService through the context captured in onCreateView, then saves false so
     * the toggle is restored as off.
     */
    private void turnOffFloat() {
        Intent intent = new Intent(getActivity(), FloatWindowService.class);
        context.stopService(intent);
        //保存关闭标志到SharedPerference
        SharedPreferences sharedPref = getActivity().getSharedPreferences("float" , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("showFloat",false);
        editor.apply();
    }

    /**
     * Changes only the views, not the service or preferences, which is why onCreateView can use it
     * to restore state without starting anything.
     */
    private void triggerOn() {
        wifiSetttingBallOff.setVisibility(View.GONE);
        wifiSetttingBallOn.setVisibility(View.VISIBLE);
        wifiSettingHole.setBackgroundResource(R.drawable.radius_rectangle_color);
    }

    private void triggerOff() {
        wifiSetttingBallOn.setVisibility(View.GONE);
        wifiSetttingBallOff.setVisibility(View.VISIBLE);
        wifiSettingHole.setBackgroundResource(R.drawable.radius_rectangle_grey);
    }

    /**
     * Only the end callback acts: it pops the back stack immediately, undoing the Q&A transaction
     * that was added with addToBackStack.
     */
    private class hideFragmentListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            fragmentManager.popBackStackImmediate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
    /**
     * Toggle views assigned in onCreateView; they are null before that, so triggerOn and
     * triggerOff must not run earlier.
     */
    private View wifiSettingHole;

    private View wifiSetttingBallOff;
    private View wifiSetttingBallOn;

    private int startMargin;
    private int endMargin;
    private int offset;
    private float startX;
    private float startY;
    private int offsetMax;

}
