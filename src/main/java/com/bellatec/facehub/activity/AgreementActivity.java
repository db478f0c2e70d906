/*
 * Shows the user agreement page in a WebView with a back control, and closes itself when any
 * FinishActivityEvent is posted on the default EventBus. onCreate builds the view and registers
 * with the bus only if not already registered; onDestroy unregisters, so the subscription lasts
 * for the activity's life.
 */
package com.bellatec.facehub.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellatec.facehub.events.FinishActivityEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;

import de.greenrobot.event.EventBus;

public class AgreementActivity extends BaseActivity{
    private View.OnClickListener onAgreementFragmentBackClick;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_agreement);

        //返回
        View back=findViewById(R.id.agreement_back);
        back.setOnTouchListener(new HelpMethods.OnTouchEffect3());
        // The back control goes through onBackPressed so that tapping it behaves the same as the
        // system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        HelpMethods.stylizeTitle((TextView)findViewById(R.id.agreement_title_text));

        WebView webView=(WebView)findViewById(R.id.agreement_webview);
        // JavaScript is on for the page loaded from the agreement_url string resource; the lint
        // warning this raises is suppressed on onCreate.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.agreement_url));
        webView.getSettings().setBuiltInZoomControls(false);//不显示缩放按钮

        //接收FinishActivityEvent
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }



    /**
     * EventBus finds this handler by its onEvent name and FinishActivityEvent parameter; a failure
     * in finish is logged at error level instead of reaching the poster.
     */
    public void onEvent(FinishActivityEvent e){
        try{
            finish();
        }catch(Exception err){
            HelpMethods.fastLog("打开浮窗关闭主activity出错 : "+err.toString(), HelpMethods.LogType.E);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this finished instance
        // and lets the bus drop its reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
