/*
 * Static questions-and-answers screen. It sets the action bar title, routes the back button to
 * onBackPressed, and fills a ListView through QaAdapter from two string-array resources.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseSwipeActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class QaActivity extends BaseSwipeActivity {

    private Context context;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        TextView actionbarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionbarTitle.setText(getResources().getString(R.string.title_qa));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QaActivity.this.onBackPressed();
            }
        });
        context = this;

        listView = (ListView) findViewById(R.id.qa_list);
        QaAdapter adapter = new QaAdapter(context);
        listView.setAdapter(adapter);

        // Questions and answers are handed over as two separate lists, so each answer must sit at
        // the same index as its question in the resources.
        String[] questions = getResources().getStringArray(R.array.qa_questions);
        String[] answers = getResources().getStringArray(R.array.qa_answers);
        adapter.setQuestions(new ArrayList<>(Arrays.asList(questions)), new ArrayList<>(Arrays.asList(answers)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
