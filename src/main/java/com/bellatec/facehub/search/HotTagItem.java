/*
 * A clickable view that shows one hot keyword. setHotTag fills both the label and the stored
 * keyword, and setInFloat sets a flag. A click posts a SearchHotTagEvent carrying both values to
 * the default EventBus.
 */
package com.bellatec.facehub.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;

import de.greenrobot.event.EventBus;

/**
 * 热门关键词的项目
 */
public class HotTagItem extends FrameLayout{

    private Context context;
    private TextView tagText;
    private String hotTag;
    FrameLayout mainView;
    private boolean isInFloat = false;

    public HotTagItem(Context c){
        super(c);
        context=c;
        // Inflated without a parent, so the layout root's layout_ attributes are not applied; the
        // result becomes this frame's only child.
        mainView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.hot_tag_item,null);
        tagText = (TextView)mainView.findViewById(R.id.tag_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hotTag and isInFloat are read at click time, so later setter calls change what
                // gets posted.
                SearchHotTagEvent event=new SearchHotTagEvent();
                event.hotTag=hotTag;
                event.isInFloat = isInFloat;
                EventBus.getDefault().post(event);
            }
        });
        addView(mainView);
    }

    public void setInFloat(boolean isInFloat) {
        this.isInFloat = isInFloat;
    }

    public void setHotTag(String s) {
        // Concatenating with an empty string turns null into the text "null", in both the label
        // and the stored keyword.
        tagText.setText(""+s);
        this.hotTag =""+s;
    }

    public String getHotTag(){return hotTag;}


}
