/*
 * Shows one of four secondary screens in a single container, picked by the launching intent's
 * "viewId" extra. While alive it listens on the default EventBus, finishing on an exit event and
 * treating a back-to-setting event like the back key.
 */
package com.bellatec.facehub.settingActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bellatec.facehub.Event.login.ExitEvent;
import com.bellatec.facehub.Event.settingActivity.BackToSettingEvent;
import com.bellatec.facehub.R;

import de.greenrobot.event.EventBus;

public class SettingActivity extends FragmentActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // getExtras() is read without a check, so callers must start this activity with a "viewId"
        // extra.
        int viewId = getIntent().getExtras().getInt("viewId");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // If viewId matches none of the cases, this empty Fragment is what gets shown.
        fragment = new Fragment();
        switch(viewId){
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
        fragmentTransaction.replace(R.id.setting_fragment_container, fragment);
        fragmentTransaction.commit();
        // Paired with the unregister in onDestroy so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public void onEvent(ExitEvent exitEvent){
        finish();
    }
    public void onEvent(BackToSettingEvent event){
        onBackPressed();
    }
    public void backToMain(View view){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Default back handling is skipped only when the current fragment is a SettingFragment
        // whose innerBackPressed returns true.
        if (!(fragment instanceof SettingFragment && ((SettingFragment) fragment).innerBackPressed())){
            super.onBackPressed();
        }
    }
    /**
     * Any view other than contact_email opens a fixed web link through an app chooser.
     */
    public void OnContactClick(View v){
        if (v.getId() != R.id.contact_email){
            Intent it = new Intent(Intent.ACTION_VIEW);

            it.setData(Uri.parse("http://m.weibo.cn/d/exampleapp"));
            it = Intent.createChooser(it,null);
            startActivity(it);
        }
    }
}
