/*
 * Fills a staggered grid of hot emoticons and always adds one more item for the footer. The
 * emoticon list is held by reference: setData swaps in a new list, and setDatas appends to the
 * current one. Favourite hearts come from the UId list given to the constructor.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.HotItemViewHolder;
import com.bellatec.facehub.adapter.viewholder.LastItemViewHolder;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.LastItemView;

import java.util.ArrayList;

/**
 * Hot emoticons grid with the caller's footer view as its last item.
 */
public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LAST = 1;

    private ArrayList<String> mFavorEmoticonsId;
    private OnShowPreviewClickListener mOnItemClickListener;
    private LastItemView mLastItem;
    /**
     * Public and shared: after setData it is the very list the caller passed in.
     */
    public ArrayList<Emoticon> mDatas;

    /**
     * Both lists are kept as given, not copied.
     */
    public HotAdapter(ArrayList<Emoticon> datas, ArrayList<String> favorEmoticonsId) {
        mDatas = datas;
        mFavorEmoticonsId = favorEmoticonsId;
    }

    public void setLastItem(LastItemView lastItem) {
        mLastItem = lastItem;
    }

    /**
     * Replaces the shown list with the given one.
     */
    public void setData(ArrayList<Emoticon> datas) {
        // Unlike setDatas, this keeps the caller's list itself, so a later setDatas appends into
        // the caller's list.
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends the given emoticons to the shown list.
     */
    public void setDatas(ArrayList<Emoticon> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnShowPreviewClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is one past the last emoticon: with 20 emoticons it is position 20.
        if (position == mDatas.size()) {
            return TYPE_LAST;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, 20 emoticons give 21 items, counted whether or not a footer has been set.
        return mDatas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LAST) {
            // The footer spans both columns of the staggered grid.
            ViewGroup.LayoutParams lp = mLastItem.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return new LastItemViewHolder(mLastItem);
        }
        return new HotItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder fails this check and gets no binding.
        if (holder instanceof HotItemViewHolder) {
            final Emoticon emoticon = mDatas.get(position);
            HotItemViewHolder hotHolder = (HotItemViewHolder) holder;
            hotHolder.loadData(emoticon, mFavorEmoticonsId.contains(emoticon.getUId()));
            hotHolder.mDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(emoticon, mDatas);
                }
            });
        }
    }
}
