/*
 * Binds Message objects to list rows showing a title, a time and an HTML body in a WebView. Which
 * bodies are visible is kept in expandedMessages, keyed by the Message stored in each row's title
 * tag, because recycled rows cannot hold that state. A row click marks an unread message read and
 * records an event through RecordOperation. It then toggles the message's entry in the set and
 * calls notifyDataSetChanged, so getView rebuilds colors and visibility from the data.
 */
package com.bellatec.facehub.settingActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Message;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 消息中心的内容区相关
 */
public class MessagesListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Message> messages;
    /**
     * Messages whose body is expanded, looked up by the Message object itself.
     */
    private HashSet<Object> expandedMessages = new HashSet<Object>();

    public MessagesListAdapter(Context context){
        mContext=context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setFacehubMessageList(ArrayList<Message> facehubMessageList){

    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before setMessages is
        // called.
        return messages==null?0:messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; each field below is reset so nothing carries
        // over from the previous message.
        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.message_list_item,parent,false);
        }
        Message msg = messages.get(position);
        TextView messageTitle = (TextView)convertView.findViewById(R.id.message_title) ;
        TextView messageTime = (TextView)convertView.findViewById(R.id.message_time) ;
        WebView messageContent = (WebView)convertView.findViewById(R.id.message_content);
        // Visibility comes from the set, not from the recycled view.
        messageContent.setVisibility(expandedMessages.contains(msg) ? View.VISIBLE : View.GONE);
        // The tag lets the click handler find this row's Message from the view alone.
        messageTitle.setText(msg.title); messageTitle.setTag(msg);
        // Read messages use the message_read color, and unread ones use black.
        if(msg.read)
            messageTitle.setTextColor(convertView.getResources().getColor(R.color.message_read));
        else
            messageTitle.setTextColor(convertView.getResources().getColor(R.color.black));

        messageTime.setText(msg.getTime());
        messageContent.getSettings().setJavaScriptEnabled(true);
        messageContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // The body HTML is wrapped in a page whose meta tag turns off phone-number detection and
        // whose style sets paragraph indent, size and white text.
        String head = "<html><head><meta name='format-detection' content='telephone=no'/></head><body style='background-color:#848484;margin:0px;padding:10px 15px'>";
         String style = "<style>p{text-indent:20px;margin:6px 0;font-size:14px;line-height:20px;color:white;display:block;}</style>";
        String html = head+ style+ msg.body +"</body></html>";
        // Loaded with a null base URL, the HTML passed directly and UTF-8 encoding.
        messageContent.loadDataWithBaseURL(null,html,"text/html","UTF-8",null);

        // A fresh listener on each bind; it reads the Message from the tag at click time instead
        // of keeping a position.
        convertView.setOnClickListener(new OnMessageItemClick());

        return convertView;
    }

    /**
     * Keeps the given list itself rather than a copy, then refreshes the rows.
     */
    public void setMessages(ArrayList<Message> message){
        messages = message;
        notifyDataSetChanged();
    }

    // 点击消息：标记已读并展开或收起内容
    public class OnMessageItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            View messageTitle = v.findViewById(R.id.message_title) ;
            View messageContent = v.findViewById(R.id.message_content);
            // Example: clicking an unread, collapsed message calls read() on it, logs the
            // unread-open event and expands it. A second click logs nothing and collapses it. A
            // third click logs the read-open event and expands it again.
            if(messageTitle.getTag() instanceof  Message){
                Message m = (Message)(messageTitle.getTag());
                if(!m.read){
                    m.read();
                    RecordOperation.recordEvent(v.getContext(),"消息中心-点开未读");
                }else{
                    if(messageContent.getVisibility()==View.GONE){
                        RecordOperation.recordEvent(v.getContext(),"消息中心-点开已读");

                    }

                }
            }




            // Updates the set alongside the view so the rebind below keeps the same state.
            if(messageContent.getVisibility()==View.GONE) {
                messageContent.setVisibility(View.VISIBLE);
                expandedMessages.add(messageTitle.getTag());
            } else {
                messageContent.setVisibility(View.GONE);
                expandedMessages.remove(messageTitle.getTag());
            }
            // Rebinding rereads the read and expanded state, so the title color changes right
            // after a message is marked read.
            notifyDataSetChanged();
        }
    }

}
