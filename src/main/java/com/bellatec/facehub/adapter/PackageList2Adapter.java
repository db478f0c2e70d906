/*
 * Shows package rows from the adapter's own list, with no footer row. setDatas replaces the list's
 * contents and addDatas appends. Each row gets the collect drawer on bind.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.PackageListViewHolder;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.view.CollectDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Package search results; the list footer belongs to the list view, not to this adapter.
 */
public class PackageList2Adapter extends RecyclerView.Adapter<PackageListViewHolder> {
    private List<Package> mDatas = new ArrayList<>();
    private CollectDrawer mCollectDrawer;

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;
    }

    /**
     * The packages are copied in, so the caller's list stays separate from mDatas.
     */
    public void setDatas(List<Package> packages) {
        mDatas.clear();
        mDatas.addAll(packages);
        notifyDataSetChanged();
    }

    public void addDatas(List<Package> packages) {
        mDatas.addAll(packages);
        notifyDataSetChanged();
    }

    @Override
    public PackageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_list, parent, false));
    }

    @Override
    public void onBindViewHolder(PackageListViewHolder holder, int position) {
        // The drawer is set on every bind, because a recycled holder may have been bound while a
        // different drawer was set.
        holder.setCollectDrawer(mCollectDrawer);
        holder.loadDatas(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
