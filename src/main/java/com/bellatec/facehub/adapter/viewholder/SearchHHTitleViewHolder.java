/*
 * Holds a title row of the search list. The constructor finds its one text view, and loadData sets
 * that view to the given string on each bind.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.R;

/**
 * 搜索界面热门标签
 */
public class SearchHHTitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;

    public SearchHHTitleViewHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.item_hottag_title);
    }

    public void loadData(String title) {
        mTitle.setText(title);
    }
}
