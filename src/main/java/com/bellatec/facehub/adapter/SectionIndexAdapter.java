package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.SectionIndexViewHolder;
import com.bellatec.facehub.models.Package;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of one section's packages; needAuthor decides whether each row shows its
 * author line.
 */
public class SectionIndexAdapter extends RecyclerView.Adapter<SectionIndexViewHolder> {
    /**
     * Fixed at construction and the same for every row.
     */
    private boolean needAuthor;
    private List<Package> mDatas = new ArrayList<>();

    public SectionIndexAdapter(boolean needAuthor) {
        this.needAuthor = needAuthor;
    }

    /**
     * Only stores the list; the caller redraws the strip with notifyDataSetChanged.
     */
    public void setData(List<Package> datas) {
        // Keeps the caller's list itself, not a copy, so changes the caller makes show at the next
        // notify.
        mDatas = datas;
    }

    @Override
    public SectionIndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionIndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_index, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionIndexViewHolder holder, int position) {
        // No header here: the position indexes mDatas directly.
        holder.loadData(mDatas.get(position), needAuthor);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
