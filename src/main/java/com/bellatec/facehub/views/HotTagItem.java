/*
 * Clickable tag chip. setHotTag shows the text and stores it, and a click posts a
 * SearchHotTagEvent on EventBus carrying that tag and the isInFloat flag. Whatever subscriber
 * handles searches can then react without a reference to this view.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.SearchHotTagEvent;

import de.greenrobot.event.EventBus;

public class HotTagItem extends FrameLayout{

    FrameLayout mainView;
    private Context context;
    private TextView tagText;
    private String hotTag;
    private boolean isInFloat=false;
    public HotTagItem(Context context){
        super(context);
        this.context=context;
        mainView=(FrameLayout) LayoutInflater.from(context).inflate(R.layout.hot_tag_item,null);
        tagText=(TextView)mainView.findViewById(R.id.tag_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHotTagEvent ev=new SearchHotTagEvent();
                // Both fields are read when the click happens, so later calls to setHotTag or
                // setInFloat take effect.
                ev.hotTag=hotTag;
                ev.isInFloat=isInFloat;
                EventBus.getDefault().post(ev);
            }
        });
        addView(mainView);
    }
    public void setInFloat(boolean isInFloat){
        this.isInFloat=isInFloat;
    }
    public void setHotTag(String hotTag){
        // Concatenating with "" turns a null tag into the text "null" rather than passing null on.
        tagText.setText(""+hotTag);
        this.hotTag=""+hotTag;
    }
    public String getHotTag(){
        return hotTag;
    }
}
