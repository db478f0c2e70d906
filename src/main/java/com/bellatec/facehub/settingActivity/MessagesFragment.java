/*
 * Builds the message-center screen. It inflates the layout, styles the title and keeps touches
 * from passing through. A ListView is filled with messages from FacehubApi through a
 * MessagesListAdapter, and the back button only gets a touch effect here.
 */
package com.bellatec.facehub.settingActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.models.Message;
import com.bellatec.facehub.utils.OnTouchDoNothing;

import java.util.ArrayList;

/**
 * 消息中心相关
 */
public class MessagesFragment extends BaseFragment {

    private ListView messageListView;
    private Context mContext;
    private ArrayList<Message> messages = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages,container,false);
        // Uses the OnTouchDoNothing from the utils package, not the same-named class in this
        // package.
        view.setOnTouchListener(new OnTouchDoNothing());
        TextView title_text = (TextView) view.findViewById(R.id.messages_title_text);
        HelpMethods.stylizeTitle(title_text);
        // Context taken from the inflated view and given to the adapter for its inflater.
        mContext=view.getContext();
        messageListView = (ListView) view.findViewById(R.id.messages_list);
        MessagesListAdapter adapter = new MessagesListAdapter(mContext);
        messageListView.setAdapter(adapter);
        // Set after the adapter is attached; setMessages notifies the list, so the rows appear
        // even though the adapter started empty.
        adapter.setMessages(FacehubApi.getApi().getMessage());

        View backBtn = view.findViewById(R.id.messages_back);
        backBtn.setOnTouchListener(new HelpMethods.OnTouchEffect1());

        return view;
    }

}
