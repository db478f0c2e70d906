/*
 * Builds the about screen. It inflates the layout, styles the title and makes the root swallow
 * touches. The two contact views and the back button get a touch-effect listener, and no click
 * action is wired to them here.
 */
package com.bellatec.facehub.settingActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.OnTouchDoNothing;

/**
 * 关于相关
 */
public class AboutFragment extends BaseFragment {

    private Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View aboutView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView title_text = (TextView) aboutView.findViewById(R.id.about_title_text);

        HelpMethods.stylizeTitle(title_text);
        this.fragment = this;
        // Uses the OnTouchDoNothing from the utils package, not the same-named class in this
        // package.
        aboutView.setOnTouchListener(new OnTouchDoNothing());
        View contact_email = aboutView.findViewById(R.id.contact_email);
        View contact_weibo = aboutView.findViewById(R.id.contact_weibo);

        // Only HelpMethods touch-effect listeners are attached; this method sets no click handler
        // on these views.
        contact_email.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        contact_weibo.setOnTouchListener(new HelpMethods.OnTouchEffect1());

        View backBtn = aboutView.findViewById(R.id.about_back);
        backBtn.setOnTouchListener(new HelpMethods.OnTouchEffect1());

        return aboutView;
    }
}
