/*
 * Shows hot tags in the search screen as text chips added to a FlowLayout, which is itself the row
 * view. Each loadData call inflates one chip for one tag and appends it. A tap on a chip passes
 * its tag to the listener given by setOnItemClickListener.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.FlowLayout;
import com.bellatec.facehub.utils.ViewUtils;

/**
 * 搜索界面热门标签Item
 */
public class SearchHottagsViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener{
        public void onItemClick(String tag);
    }
    private OnItemClickListener mOnItemClickListener;

    private final FlowLayout flowLayout;

    public SearchHottagsViewHolder(View itemView) {
        super(itemView);
        // The item view itself must be a FlowLayout, or this cast throws.
        flowLayout = (FlowLayout) itemView;
    }

    public void loadData(final String tag) {

        // Nothing is removed first, so each call adds one more chip: binding three tags gives
        // three chips.
        final TextView hotView = (TextView) View.inflate(flowLayout.getContext(), R.layout.hot_tag,null);
        hotView.setText(tag);
        hotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any chip is tapped, since it is called without a
                // null check.
                mOnItemClickListener.onItemClick(tag);
            }
        });
        // Each chip gets 3dp margins on the left and right and none above or below.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ViewUtils.dip2px(3),0,ViewUtils.dip2px(3),0);
        flowLayout.addView(hotView,lp);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }
}
