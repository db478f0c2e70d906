/*
 * Wraps a search-list row view that binds no data and keeps no view references.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 搜索界面历史记录清空标签
 */
public class SearchHistoryClearViewHolder extends RecyclerView.ViewHolder{

    public SearchHistoryClearViewHolder(View itemView) {
        super(itemView);
    }


}
