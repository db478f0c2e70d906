/*
 * Hosts one page of the settings area, chosen by the viewId intent extra, and places it in the
 * fragment container. While it exists, it listens on the EventBus for finish, exit and
 * back-to-setting events. When the hosted page is a SettingFragment, that fragment gets each back
 * press first, before the activity closes.
 */
package com.bellatec.facehub.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bellatec.facehub.events.FinishActivityEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.Event.settingActivity.BackToSettingEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.settingActivity.AboutFragment;
import com.bellatec.facehub.settingActivity.MessagesFragment;
import com.bellatec.facehub.settingActivity.SettingFragment;
import com.bellatec.facehub.settingActivity.TucaoFragment;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        Bundle bundle = getIntent().getExtras();
        // Ids other than the four cases below leave a plain empty Fragment in the container.
        int viewId = bundle.getInt("viewId");//被点击的id

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        fragment = new Fragment();

        switch (viewId) {

            case R.id.messages:
                fragment = new MessagesFragment();
                break;
            case R.id.tucao:
                fragment = new TucaoFragment();
                break;
            case R.id.settings:
                fragment = new SettingFragment();
                break;
            case R.id.about:
                fragment = new AboutFragment();
                break;
        }

        ft.replace(R.id.setting_fragment_container, fragment);
        ft.commit();
        // Registered after the fragment commit and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(FinishActivityEvent event) {
        try {
            SettingActivity.this.finish();
        } catch (Exception e) {
            HelpMethods.fastLog("打开浮窗关闭主activity出错 : " + e.toString(), HelpMethods.LogType.E);
        }
    }

    /**
     * Finishes at once; when doExit is set, the process ends 500 ms later through a callback
     * posted on the content view.
     */
    public void onEvent(ExitEvent exitEvent) {
        final View v = findViewById(android.R.id.content);
        finish();
        if(exitEvent.doExit)
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    /**
     * Lets a page request the same back handling as the back key, including the SettingFragment
     * check.
     */
    public void onEvent(BackToSettingEvent event) {
        onBackPressed();
    }

    /**
     * 返回主界面
     */
    public void backToMain(View view) {
        // Called from a layout click; it goes through onBackPressed so a SettingFragment can
        // handle the press first.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When innerBackPressed returns true, the fragment has used the press and the activity
        // stays open.
        if (fragment instanceof SettingFragment) {
            if (((SettingFragment) fragment).innerBackPressed())
                return;
        }
        super.onBackPressed();
    }

    public void OnContactClick(View v) {
        // Any view other than contact_email records the event and opens the Weibo page through an
        // app chooser; a tap on contact_email does nothing here.
        if (v.getId() != R.id.contact_email) {
            RecordOperation.recordEvent(v.getContext(), "关于我们-微博");
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("http://weibo.example/d/sample-account"));
            it = Intent.createChooser(it, null);
            startActivity(it);
        }
    }

}
