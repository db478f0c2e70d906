/*
 * Fills a grid of hot emoticons from the adapter's own list. setData replaces that list's contents
 * and addData appends to them. Each bind marks the heart as filled when the emoticon's UId is in
 * the favourite id list. A tap on an image hands the emoticon and the list to the click listener.
 */
package com.bellatec.facehub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.HotItemViewHolder;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

/**
 * Hot emoticons grid. The favourite id list is kept as given, so the caller's later changes to it
 * decide which hearts are drawn filled on the next bind.
 */
public class Hot2Adapter extends RecyclerView.Adapter<HotItemViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<String> mFavorEmoticonsId;
    private OnShowPreviewClickListener mOnItemClickListener;
    public ArrayList<Emoticon> mDatas = new ArrayList<>();

    public Hot2Adapter(Context context, ArrayList<String> favorEmoticonsId) {
        mInflater = LayoutInflater.from(context);
        mFavorEmoticonsId = favorEmoticonsId;
    }

    /**
     * The items are copied into mDatas, so later changes to the passed list are not shown.
     */
    public void setData(ArrayList<Emoticon> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Emoticon> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnShowPreviewClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public HotItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotItemViewHolder(mInflater.inflate(R.layout.item_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(HotItemViewHolder holder, int position) {
        final Emoticon emoticon = mDatas.get(position);
        // contains() is a linear scan of the favourite ids, run on every bind.
        holder.loadData(emoticon, mFavorEmoticonsId.contains(emoticon.getUId()));
        // A tap on the image opens the preview over the whole list.
        holder.mDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDatas is passed as the live list, so a later setData or addData also changes
                // what the listener holds.
                mOnItemClickListener.onItemClick(emoticon, mDatas);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
