/*
 * Shows the change-name screen: it inflates its layout, sets the action bar title from a string
 * resource and makes the back button act like the system back key.
 */
package com.bellatec.facehub.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseSwipeActivity;

public class ChangeNameActivity extends BaseSwipeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getResources().getString(R.string.title_change_name));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
