/*
 * RecyclerView adapter for the drawer's horizontal list. It shows one fixed "new list" cell at
 * position 0, then one cell per List, so cell n shows lists.get(n-1). Each bound cell passes its
 * position to the listener set by setOnItemClick. setLists replaces the whole vector and rebinds
 * every cell.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.List;
import com.bellatec.facehub.interfaces.HorizontalListItemClickListener;
import com.bellatec.facehub.utils.StringUtils;

import java.util.Vector;

class CollectDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Starts empty, so a new adapter still shows the "new list" cell.
     */
    private Vector<List> lists=new Vector<>();

    private Context context;
    private LayoutInflater layoutInflater;
    public CollectDrawerAdapter(Context context){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
    }
    public void setLists(Vector<List> lists){
        // Held by reference; CollectDrawer indexes getLists() with position-1, so it relies on
        // this same vector and order.
        this.lists=lists;
        notifyDataSetChanged();
    }
    public Vector<List> getLists(){
        return lists;
    }
    @Override
    public int getItemCount() {
        // The extra cell is the "new list" entry; for example, three lists give four cells, and
        // positions 1 to 3 show lists 0 to 2.
        return lists.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView= layoutInflater.inflate(R.layout.collect_drawer_item, parent, false);
        CollectHolder holder=new CollectHolder(convertView);
        holder.leftMargin= convertView.findViewById(R.id.left_margin);
        holder.coverImageView=(SpImageView)convertView.findViewById(R.id.list_cover);
        holder.listName=(TextView)convertView.findViewById(R.id.list_name);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CollectHolder holder=(CollectHolder)viewHolder;
        // Holders are reused, so the margin is reset to GONE on every bind and shown again only
        // for the first cell.
        holder.leftMargin.setVisibility(View.GONE);
        if(position==0){
            holder.leftMargin.setVisibility(View.VISIBLE);
            holder.listName.setText(StringUtils.vertText("新建列表"));
            holder.coverImageView.setVisibility(View.GONE);
        }else if(position==1){
            holder.coverImageView.setVisibility(View.VISIBLE);
            holder.coverImageView.displayCircleImage(R.drawable.default_system_img);
            holder.listName.setText(StringUtils.vertText(lists.get(position-1).getName()));
            LogEx.fastLog("@@ user id:"+FacehubApi.getApi().getUser().getId());
        } else{
            holder.coverImageView.setVisibility(View.VISIBLE);
            List list=lists.get(position-1);
            Emoticon coverEmoticon=list.getCover();
            // The cover is used only when it exists, is not still downloading and has a path;
            // otherwise default_cover is shown until a later rebind.
            if(coverEmoticon!=null&&coverEmoticon.getDownloadStatus()!= Emoticon.DownloadStatus.DOWNLOADING&&coverEmoticon.getAutoPath()!=null) {
                holder.coverImageView.displayCircleImage(coverEmoticon.getAutoPath());
            }else
                holder.coverImageView.displayCircleImage(R.drawable.default_cover);
            holder.listName.setText(StringUtils.vertText(lists.get(position-1).getName()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position bound here is captured, and each rebind replaces the listener with
                // one for the new position.
                onClickListener.onItemClick(position);
            }
        });
    }
    /**
     * No-op default so clicks before setOnItemClick do nothing.
     */
    private HorizontalListItemClickListener onClickListener=new HorizontalListItemClickListener() {
        @Override
        public void onItemClick(int position) {

        }
    };
    public void setOnItemClick(HorizontalListItemClickListener clickListener){
        this.onClickListener=clickListener;
    }
    class CollectHolder extends RecyclerView.ViewHolder{
        View leftMargin;
        SpImageView coverImageView;
        TextView listName;
        public CollectHolder(View itemView) {
            super(itemView);
        }
    }
}
