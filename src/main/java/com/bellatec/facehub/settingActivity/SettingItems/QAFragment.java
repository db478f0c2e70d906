/*
 * Shows the question-and-answer screen: onCreateView inflates the layout, styles its title, wires
 * the back button and fills the ListView with a QAAdapter. Pressing back posts a
 * BackToSettingEvent on the default EventBus rather than navigating directly. hideQaFragment plays
 * a slide animation on the list, using a listener supplied earlier through setListener.
 */
package com.bellatec.facehub.settingActivity.SettingItems;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Event.settingActivity.BackToSettingEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;

import de.greenrobot.event.EventBus;

public class QAFragment extends BaseFragment{
    private Context mContext;
    ListView qaList;
    public static QAFragment newInstance() {
        QAFragment fragment = new QAFragment();
        // The arguments are set to an empty Bundle, and no values are read from them anywhere in
        // this class.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.q_a, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.qa_title_text);
        HelpMethods.stylizeTitle(titleText);
        mContext = view.getContext();
        View backToSetting = view.findViewById(R.id.back_to_setting);
        backToSetting.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        backToSetting.setOnClickListener(new BackOnClick());
        qaList= (ListView) view.findViewById(R.id.q_a_list);
        QAAdapter adapter=new QAAdapter(mContext);
        qaList.setAdapter(adapter);
        return view;
    }

    class BackOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BackToSettingEvent e = new BackToSettingEvent();
            EventBus.getDefault().post(e);
        }
    }
    /**
     * Stays null until setListener is called; hideQaFragment passes it on as is.
     */
    private Animation.AnimationListener listener;
    public void setListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }
    /**
     * Only valid after onCreateView, since qaList is assigned there; call setListener first so the
     * animation reports to a listener.
     */
    public void hideQaFragment(){
        MySlideFadeInAnimation.startSlideAnimation(qaList, 7, listener);
    }
}
