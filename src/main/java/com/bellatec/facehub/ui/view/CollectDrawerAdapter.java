/*
 * Supplies the items of the drawer's horizontal list: a fixed create-list entry at position 0,
 * followed by one item per user list. Position n shows lists index n - 1, and item clicks pass the
 * adapter position to the listener set by setOnItemClick. CollectDrawer uses the same offset to
 * pick the target list.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.HorizontalListItemClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.StringUtils;

import java.util.Vector;

class CollectDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so before any setLists the adapter shows only the create entry.
     */
    private Vector<List> lists = new Vector<>();

    private LayoutInflater layoutInflater;

    /**
     * A no-op default, so item clicks are harmless before setOnItemClick is called.
     */
    private HorizontalListItemClickListener onClickListener = new HorizontalListItemClickListener() {
        @Override
        public void onItemClick(int position) {

        }
    };

    public CollectDrawerAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given Vector itself rather than a copy and redraws every item.
     */
    public void setLists(Vector<List> lists) {
        this.lists = lists;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the same Vector the items are bound from, so the caller's position - 1 indexing
     * matches what is shown.
     */
    public Vector<List> getLists() {
        return lists;
    }

    @Override
    public int getItemCount() {
        // The extra item is the create entry: three lists give four items, and no lists give one.
        return lists.size() + 1;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.collect_drawer_item, parent, false);
        CollectHolder holder = new CollectHolder(convertView);
        holder.leftMargin=convertView.findViewById(R.id.left_margin);
        holder.coverImageView = (SpImageView) convertView.findViewById(R.id.list_cover);
        holder.listName = (TextView) convertView.findViewById(R.id.list_name);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CollectHolder holder = (CollectHolder) viewHolder;

        // Holders are recycled, so the margin is hidden first and shown again only for the create
        // entry.
        holder.leftMargin.setVisibility(View.GONE);

        if (position == 0) {
            holder.leftMargin.setVisibility(View.VISIBLE);
            holder.listName.setText(StringUtils.vertText("新建列表"));
            holder.coverImageView.setVisibility(View.GONE);

        }else if(position==1){
            holder.coverImageView.setVisibility(View.VISIBLE);
            holder.coverImageView.displayCircleImage(R.drawable.default_system_img);
            holder.listName.setText(StringUtils.vertText(lists.get(position-1).getName()));

            LogEx.fastLog("@@ user id:"+FacehubApi.getApi().getUser().getId());
        }else {
            holder.coverImageView.setVisibility(View.VISIBLE);
            List curList = lists.get(position - 1);
            Emoticon coverEmo=curList.getCover();
            // A cover is drawn only when it exists, is not still downloading and has a path;
            // otherwise default_cover is shown.
            if (coverEmo != null && coverEmo.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING &&
                    coverEmo.getAutoPath() != null) {
                holder.coverImageView.displayCircleImage(coverEmo.getAutoPath());

            }else{
                holder.coverImageView.displayCircleImage(R.drawable.default_cover);
            }
            holder.listName.setText(StringUtils.vertText(lists.get(position - 1).getName()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                // The position is captured at bind time and reported as is; the listener maps it
                // to a list.
                onClickListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClick(HorizontalListItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    class CollectHolder extends RecyclerView.ViewHolder {
        SpImageView coverImageView;
        TextView listName;
        View leftMargin;

        public CollectHolder(View itemView) {
            super(itemView);
        }
    }
}
