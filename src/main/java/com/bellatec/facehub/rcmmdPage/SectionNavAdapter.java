/*
 * Drives a RecyclerView strip of section names, read directly from FacehubApi's
 * recommend.Sections, followed by one blank placeholder item. The item at currentPosition is drawn
 * fully opaque and the others at half alpha. Tapping a real item posts a ScrollSeriesEvent with
 * its position on the EventBus and makes that item current, which rebinds all items.
 */
package com.bellatec.facehub.rcmmdPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.events.ScrollSeriesEvent;

import de.greenrobot.event.EventBus;

public class SectionNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index of the highlighted item; setCurrentPosition refreshes every item so the alpha values
     * move with it.
     */
    private int currentPosition = 0;

    public SectionNavAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.tag_trace_item, parent, false);
        TagTraceHolder tagTraceHolder = new TagTraceHolder(convertView);
        tagTraceHolder.view = convertView;
        tagTraceHolder.tagTextView = (TextView) convertView.findViewById(R.id.tag_text);

        return tagTraceHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagTraceHolder tagTraceHolder = (TagTraceHolder) holder;
        // Alpha is reset on every bind, because a recycled holder may still carry the opaque
        // highlight.
        tagTraceHolder.tagTextView.setAlpha(0.5f);
        if(position == currentPosition)
            tagTraceHolder.tagTextView.setAlpha(1.0f);

        tagTraceHolder.position = position;
        tagTraceHolder.view.setVisibility(View.VISIBLE);
        // The placeholder sits at index Sections.size(); for example, with 3 sections the count is
        // 4, indices 0 to 2 show names, and index 3 is hidden with a blank label.
        if(position == getItemCount() - 1){ //最后一个为占位
            tagTraceHolder.tagTextView.setText(" ");
            tagTraceHolder.view.setVisibility(View.INVISIBLE);
        } else {
            tagTraceHolder.tagTextView.setText(FacehubApi.getApi().recommend.Sections.get(position).name);
        }

    }

    @Override
    public int getItemCount() {
        return FacehubApi.getApi().recommend.Sections.size() + 1; //最后加一个位置的View作为占位符
    }

    public class TagTraceHolder extends RecyclerView.ViewHolder{
        View view;
        /**
         * Set by onBindViewHolder, because the click listener is created once in the constructor
         * and must read the position the holder is currently bound to.
         */
        int position = 0;
        TextView tagTextView;

        public TagTraceHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the placeholder are ignored; getItemCount is read again at click
                    // time, so this check follows the current size of the section list.
                    if(position != getItemCount()-1) {
                        ScrollSeriesEvent event = new ScrollSeriesEvent();
                        event.position = position;
                        EventBus.getDefault().post(event);
                        setCurrentPosition(position);
                    }
                }
            });
        }
    }
}
