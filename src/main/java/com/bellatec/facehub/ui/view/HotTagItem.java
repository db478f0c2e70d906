/*
 * Shows one hot search tag as a clickable item. A click posts a SearchHotTagEvent on the default
 * EventBus carrying the current tag text and the isInFloat flag, so the tag's search is handled by
 * whichever subscriber receives it rather than by this view.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.SearchHotTagEvent;

import de.greenrobot.event.EventBus;

public class HotTagItem extends FrameLayout {
    private Context context;
    FrameLayout mainView;
    private TextView tagText;
    private String hotTag;
    /**
     * Copied into each posted event so the receiver can tell which surface the tag was tapped in.
     */
    private boolean isInFloat=false;

    public HotTagItem(Context context) {
        super(context);
        this.context = context;
        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hot_tag_item, null);
        tagText = (TextView) mainView.findViewById(R.id.tag_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setHotTag is called, the posted event carries a null tag.
                SearchHotTagEvent searchHotTagEvent=new SearchHotTagEvent();
                searchHotTagEvent.hotTag=hotTag;
                searchHotTagEvent.isInFloat=isInFloat;
                EventBus.getDefault().post(searchHotTagEvent);
            }
        });
        addView(mainView);
    }

    public void setInFloat(boolean inFloat){
        this.isInFloat=inFloat;
    }

    public void setHotTag(String hotTag) {
        // Concatenating with "" turns a null tag into the text "null" in both the label and the
        // stored tag.
        tagText.setText(hotTag+"");
        this.hotTag=hotTag+"";
    }

    public String getHotTag() {
        return hotTag;
    }
}
