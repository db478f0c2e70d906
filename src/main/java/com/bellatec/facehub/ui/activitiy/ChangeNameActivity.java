package com.bellatec.facehub.ui.activitiy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseSwipeActivity;

/**
 * Screen for changing the user's name. Only the title and back button are set up here.
 */
public class ChangeNameActivity extends BaseSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        TextView barTitle = (TextView) findViewById(R.id.action_bar_title);
        barTitle.setText(getResources().getString(R.string.title_change_name));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
