/*
 * Shows a series' favor tags as text items in a RecyclerView, never more than the first three.
 * setSeries stores the series and refreshes the list. getItemCount and onBindViewHolder both read
 * that series' favor-tag list, so the count bounds every position that gets bound.
 */
package com.bellatec.facehub.rcmmdPage.rcmmdSection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.api.Series;

/**
 * RecyclerView adapter whose items are only the first three favor tags of the current series.
 */
public class FavorTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private String seriesId = "";
    private Series series;

    public FavorTagAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setSeries(Series _series) {
        this.series = _series;
        notifyDataSetChanged();
    }

    @Override
    public FavorTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the RecyclerView can add the row
        // itself while the parent's layout params still apply.
        View convertView = layoutInflater.inflate(R.layout.favor_tag_item, parent, false);
        FavorTagHolder holder = new FavorTagHolder(convertView);
        holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FavorTagHolder holder = (FavorTagHolder) viewHolder;
        // Position is always below getItemCount, so the series is set here and the index falls
        // within the first three tags.
        holder.tagText.setText(series.getFavorTags().get(position).tagContent);
    }

    @Override
    public int getItemCount() {
        // With no series the list is empty. Otherwise the count is capped at three: five tags give
        // 3, and two tags give 2.
        return series == null ? 0 : Math.min(series.getFavorTags().size(), 3);
    }

    public class FavorTagHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        FavorTagHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
