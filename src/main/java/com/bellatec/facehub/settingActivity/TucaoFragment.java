/*
 * Shows a feedback form with a content field and a contact-number field, plus a success shade
 * shown after submitting. Submit hides the keyboard and rejects empty content with a toast.
 * Otherwise it hides the submit button, gives the content field a do-nothing touch listener, and
 * slides the shade in. It then sends both strings through FacehubApi.sendFeedback and records the
 * event. The shade's back button delegates to the activity's onBackPressed.
 */
package com.bellatec.facehub.settingActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;

public class TucaoFragment extends BaseFragment {

    private Context mContext = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_tucao , container , false);
        mContext = vw.getContext();

        HelpMethods.stylizeTitle((TextView) vw.findViewById(R.id.tucao_title_text));
        vw.setOnTouchListener(new HelpMethods.OnTouchEffect3());

        final EditText tucaoContentView = (EditText) vw.findViewById(R.id.tucao_content_view);
        final EditText tucaoQQNumView = (EditText) vw.findViewById(R.id.tucao_qq_num_view);
        final View tucaoSuccessShade = vw.findViewById(R.id.tucao_success_shade);
        tucaoSuccessShade.setOnTouchListener(new OnTouchDoNothing());
        // The shade starts hidden and only becomes visible through the slide animation after a
        // non-empty submit.
        tucaoSuccessShade.setVisibility(View.GONE);

        final View tucaoSubmitButton = vw.findViewById(R.id.tucao_submit);
        tucaoSubmitButton.setVisibility(View.VISIBLE);
        tucaoSubmitButton.setOnTouchListener(new HelpMethods.OnTouchEffect3());
        tucaoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes whether or not anything
                // is sent.
                HelpMethods.hideInputMethod(v);
                Tucao tucao = new Tucao();
                tucao.tucaoContent = tucaoContentView.getText().toString();
                tucao.tucaoQQ = tucaoQQNumView.getText().toString();
                // Length is not trimmed, so whitespace-only text counts as content: a single space
                // has length 1 and is submitted.
                if(tucao.tucaoContent.length() == 0){
                    Toast.makeText(TucaoFragment.this.mContext , "啥都没写嘛~讨厌" , Toast.LENGTH_SHORT).show();
                }

                if(tucao.tucaoContent.length() != 0){
                    // With the button gone, this screen offers no second submit; the number field
                    // may be empty and is then sent as an empty string.
                    v.setVisibility(View.GONE);
                    tucaoContentView.setOnTouchListener(new OnTouchDoNothing());
                    MySlideFadeInAnimation.startSlideAnimation(tucaoSuccessShade ,250 ,0 );
                    FacehubApi.getApi().sendFeedback(tucao.tucaoContent , tucao.tucaoQQ);
                    RecordOperation.recordEvent(v.getContext(),"我要吐槽-提交");
                }
            }
        });

        View back2 = vw.findViewById(R.id.tucao_shade_back);
        back2.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return vw;
    }

    /**
     * Plain holder pairing the two field strings that are handed to sendFeedback.
     */
    class Tucao{
        String tucaoContent;
        String tucaoQQ;
    }
}
