/*
 * Shows question-and-answer rows from two parallel lists, where the entry at index i of each list
 * forms row i.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.R;

import java.util.ArrayList;

/**
 * Rows of the Q&A screen: a question and its answer, matched by index.
 */
public class QaAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<String> questions = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();

    public QaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are kept by reference. The row count comes from questions alone, so answers needs
     * at least as many entries or getView fails on the missing index.
     */
    public void setQuestions(ArrayList<String> questions, ArrayList<String> answers) {
        this.questions = questions;
        this.answers = answers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a new row is inflated; both texts are set on every
        // call, so no old row's text stays on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qa, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.qa_question)).setText(questions.get(position));
        ((TextView) convertView.findViewById(R.id.qa_answer)).setText(answers.get(position));
        return convertView;
    }
}
