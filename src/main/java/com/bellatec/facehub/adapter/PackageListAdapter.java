/*
 * Shows package rows from the caller's list, followed by a LastItemView footer once setLastItem
 * has been called. Appended pages go into that same list. Each package row gets the current
 * collect drawer when bound.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.LastItemViewHolder;
import com.bellatec.facehub.adapter.viewholder.PackageListViewHolder;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.LastItemView;

import java.util.ArrayList;

/**
 * Package rows followed by the caller's footer view, once one has been set.
 */
public class PackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LAST = 1;

    /**
     * The caller's list, kept as given, so the caller sees every package added here.
     */
    public ArrayList<Package> mPackages;
    private LastItemView mLastItem;
    private CollectDrawer mCollectDrawer;

    public PackageListAdapter(ArrayList<Package> packages) {
        mPackages = packages;
    }

    public void setLastItem(LastItemView lastItem) {
        mLastItem = lastItem;
    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;
    }

    public void addDatas(ArrayList<Package> packages) {
        mPackages.addAll(packages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the package count is only reached when a footer is counted: with 5
        // packages and a footer there are 6 items, and position 5 is the footer.
        if (position == mPackages.size()) {
            return TYPE_LAST;
        }
        return TYPE_ITEM;
    }

    /**
     * The footer counts only while a footer view is set.
     */
    @Override
    public int getItemCount() {
        return mLastItem == null ? mPackages.size() : mPackages.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LAST) {
            // Every footer holder wraps the single view set through setLastItem.
            return new LastItemViewHolder(mLastItem);
        }
        return new PackageListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is skipped here; only package rows are bound.
        if (holder instanceof PackageListViewHolder) {
            PackageListViewHolder packageHolder = (PackageListViewHolder) holder;
            packageHolder.setCollectDrawer(mCollectDrawer);
            packageHolder.loadDatas(mPackages.get(position));
        }
    }
}
