/*
 * Shows single-emoticon search results, with an optional select mode. Results are copied into
 * mDatas by setData, which replaces them, and addDatas, which appends. Selected emoticons are kept
 * in mSelectDatas, and a row is drawn as selected when that list contains its emoticon. The
 * select-mode flag is a static field on SearchSingleViewHolder, so one value applies to every
 * holder; setSelectStatus changes it and redraws.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.SearchSingleViewHolder;
import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索单个表情的结果. In select mode a tap is handed to the listener as well; the caller toggles
 * the selection with selectOne.
 */
public class SearchSingleAdapter extends RecyclerView.Adapter<SearchSingleViewHolder> {

    public interface OnItemClickListener {
        void onItemCilck(Emoticon emoticon, ArrayList<Emoticon> datas);
    }

    private ArrayList<Emoticon> mDatas = new ArrayList<>();
    /**
     * Membership uses Emoticon.equals, and the list survives setData, so a selection carries over
     * a new search.
     */
    private ArrayList<Emoticon> mSelectDatas = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the results, e.g. with the first page of a new search.
     */
    public void setData(List<Emoticon> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page.
     */
    public void addDatas(List<Emoticon> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Select mode is held by SearchSingleViewHolder for all holders.
     */
    public void setSelectStatus(boolean isSelect) {
        // The flag is static, so it also applies to holders of any other SearchSingleAdapter.
        SearchSingleViewHolder.isSelectStatus = isSelect;
        notifyDataSetChanged();
    }

    /**
     * Toggles the emoticon's selection.
     */
    public void selectOne(Emoticon emoticon) {
        // Calling this twice with the same emoticon adds it and then removes it again.
        if (mSelectDatas.contains(emoticon)) {
            mSelectDatas.remove(emoticon);
        } else {
            mSelectDatas.add(emoticon);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Emoticon> getSelectDatas() {
        // This returns the live list, so the caller sees later toggles and selectClear.
        return mSelectDatas;
    }

    public void selectClear() {
        mSelectDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public SearchSingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_single, parent, false);
        return new SearchSingleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchSingleViewHolder holder, int position) {
        final Emoticon emoticon = mDatas.get(position);
        // The selected state is worked out again on every bind from mSelectDatas.
        holder.loadData(emoticon, mSelectDatas.contains(emoticon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Taps are passed on in both modes, and mDatas goes out as the live results
                    // list.
                    mOnItemClickListener.onItemCilck(emoticon, mDatas);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
