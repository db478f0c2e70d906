/*
 * Wraps a row view that binds no data and keeps no view references of its own.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 上拉加载更多
 */
public class LastItemViewHolder extends RecyclerView.ViewHolder{

    public LastItemViewHolder(View itemView) {
        super(itemView);
    }


}
