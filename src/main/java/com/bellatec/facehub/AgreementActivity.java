/*
 * Shows the agreement screen: a styled title, a back control that acts like the system back key,
 * and a WebView that loads the agreement page from a string resource with JavaScript enabled.
 */
package com.bellatec.facehub;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class AgreementActivity extends FragmentActivity {

    private View.OnClickListener onAgreementFragmentBackClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_agreement);


        View back = findViewById(R.id.agreement_back);
        // The touch listener gives press feedback; the click listener below does the actual
        // navigation.
        back.setOnTouchListener(new HelpMotheds.OnTouchEffect3());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the tap and the hardware key take the same path.
                onBackPressed();
            }
        });

        TextView agreementTitle = (TextView) findViewById(R.id.agreement_title_text);
        HelpMotheds.stylizeTitle(agreementTitle);

        WebView w = (WebView) findViewById(R.id.agreement_webview);

        // Load page
        w.getSettings().setJavaScriptEnabled(true);
        w.loadUrl(getResources().getString(R.string.agreement_url));
        w.getSettings().setBuiltInZoomControls(false);   // Don't need to zoom

    }

    @Override
    public void onBackPressed() {
        // Only delegates, so back closes this activity as usual.
        super.onBackPressed();

    }
}
