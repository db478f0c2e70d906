/*
 * Feeds a list with the tags of one series. Rows are empty until setSeries is called. Each row is
 * a TagChooseItem that is reused when possible and rebound to the tag at its position.
 */
package com.bellatec.facehub.rcmmdPage.favorTagChoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.api.FavorTag;
import com.bellatec.facehub.api.Series;

import java.util.ArrayList;

/**
 * Lists the tags of one series in the tag choose window, one TagChooseItem per tag.
 */
public class TagChooseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FavorTag> tags = new ArrayList<FavorTag>();

    public TagChooseAdapter(Context context) {
        this.context = context;
    }

    public void setSeries(Series series) {
        // Copies the series' tag list, so later changes to series.allTags do not reach the adapter
        // until setSeries is called again.
        tags = new ArrayList<FavorTag>(series.allTags);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public FavorTag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place, and a new TagChooseItem is created only when there
        // is none to reuse.
        TagChooseItem item = convertView instanceof TagChooseItem ? (TagChooseItem) convertView : new TagChooseItem(context);
        item.setFavorTag(tags.get(position));
        return item;
    }
}
