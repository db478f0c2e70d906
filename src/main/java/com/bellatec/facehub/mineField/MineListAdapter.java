/*
 * Feeds a list view whose row 0 is a fixed button that starts EditListActivity and whose later
 * rows each show one of the user's lists from FacehubApi, so adapter position p shows list index
 * p-1. The selected list index lives in currentPos: getView highlights the matching row, a row tap
 * calls setCurrentPos, and an accepted change fetches that list and passes it to the
 * OnListSelectInterface. A separate drag-hover position, set from outside, enlarges one row.
 * refresh and resetLists move the selection back to the first list when it falls past the end.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ListModeChangeListener;
import com.bellatec.facehub.interfaces.OnListSelectInterface;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.activitiy.EditListActivity;

public class MineListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Time in milliseconds of the last change accepted by setCurrentPos; starting at 0 lets the
     * first call pass the one-second check.
     */
    long fisrtTime;

    //region Constructors & Properties
    public MineListAdapter(Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    private boolean isSelect;
    private Context context;
    /**
     * Index into the lists, not adapter position, of the selected row; -1 means nothing is
     * selected.
     */
    private int currentPos=-1;
    private List currentList;
    /**
     * Adapter position, not list index, of the row being dragged over; -1 means none.
     */
    private int draggingAbovePos=-1;

    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List getCurrentList() {
        return currentList;
    }

    public void resetDragAbovePos() {
        setDraggingAbovePos(-1);
    }

    public void setDraggingAbovePos(int position){
        // Rows are rebuilt only when the value changes, so repeated calls with the same position
        // cost nothing.
        if(draggingAbovePos != position) {
            draggingAbovePos = position;
            notifyDataSetChanged();
        }
    }

    public int getDraggingAbovePos() {
        return draggingAbovePos;
    }

    /**
     * A no-op default lets setCurrentPos and refresh call the listener before one is set, without
     * a null check.
     */
    private OnListSelectInterface onListSelectInterface = new OnListSelectInterface(){
        @Override
        public void onListSelected(List list) {

        }
    };

    public void setOnListSelectInterface(OnListSelectInterface onListSelectInterface){
        this.onListSelectInterface = onListSelectInterface;
    }

    private ListModeChangeListener listModeChangeListener;
    //endregion

    //region Count
    @Override
    public int getCount() {
        // With no logged-in user only the edit button row is shown.
        if(FacehubApi.getApi().getUser()==null || !FacehubApi.getApi().getUser().isLoginin())
            return 1;
        // first item is the edit button, followed by the user's lists
        return FacehubApi.getApi().getListApi().getLists().size()+1;
    }
    //endregion

    //region Getters
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    //endregion
    //region View Getter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(null == convertView){
            convertView = layoutInflater.inflate(R.layout.mine_list_item_layout,parent,false);
            holder =new Holder();
            holder.mineListItem = (MineListItem)convertView.findViewById(R.id.mine_item);
            convertView.setTag(holder);
        }
        else{
            holder = (Holder)convertView.getTag();
        }
        // The edit row is reset and deselected because a recycled view may last have shown an
        // enlarged or highlighted list row.
        if(position==0){
            holder.mineListItem.onReset();
            holder.mineListItem.setSelected(false);
            holder.mineListItem.setEditBtn();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), EditListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        }else{
            //get List
            holder.pos = position-1;
            // Selection compares list indexes, so with currentPos 0 the row at adapter position 1
            // is highlighted.
            if (holder.pos == currentPos) {
                holder.mineListItem.setSelected(true);
            }else{
                holder.mineListItem.setSelected(false);
            }
            final List list = FacehubApi.getApi().getLists().get(holder.pos);
            //set cover and name
            if (holder.pos==0) {
                holder.mineListItem.setCover(R.drawable.default_system_img);
                holder.mineListItem.setName(list.getName());
            }else {
                holder.mineListItem.setCoverAndName(list.getCover(), list.getName());
            }
            // Drag highlighting compares the adapter position, unlike selection, which uses the
            // list index.
            if(position==draggingAbovePos)
                holder.mineListItem.onDragSelected();
            else
                holder.mineListItem.onReset();
            // The click reads pos from the holder when tapped, so a recycled view reports the row
            // it shows now.
            final Holder pickedHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPos(pickedHolder.pos);
                }
            });
        }
        return convertView;
    }
    final class Holder{
        int pos;
        MineListItem mineListItem;
    }

    public void resetLists() {
        if (getCount()>1) setCurrentPos(0);
    }

    public void clearLists() {
        setCurrentPos(-1);
        notifyDataSetChanged();
    }

    public void setCurrentPos(int pos) {
        // ignore changes within one second of the last accepted one
        long current = System.currentTimeMillis();
        // Calls inside the window are dropped, not deferred: after a change accepted at t=5000, a
        // call at t=5999 is lost and one at t=6000 goes through.
        if((current-fisrtTime)<1000) return;
        fisrtTime = current;
        LogEx.fastLog("@@ current pos :"+currentPos+" -- pos: "+pos);
        // Negative positions clear the selection and redraw even when it is already -1, but do not
        // call the listener.
        if(pos<=-1){
            currentPos = pos;
            notifyDataSetChanged();
        }else {
            if (pos != currentPos) {
                currentPos = pos;
                notifyDataSetChanged();
                currentList = FacehubApi.getApi().getLists().get(currentPos);
                onListSelectInterface.onListSelected(currentList);
            }
        }
    }

    public int getCurrentPos(){
        return currentPos;
    }

    public void refresh(boolean refreshGrid){
        // With 3 lists getCount is 4, so a currentPos of 3 or more names no list and the selection
        // moves back to index 0.
        if (getCurrentPos()>=getCount()-1) resetLists();
        else{
            this.notifyDataSetChanged();
            // Re-sends the list now at the selected index so the listener can rebuild, without
            // going through the one-second check.
            if(refreshGrid && currentPos>=0){
                currentList = FacehubApi.getApi().getLists().get(currentPos);
                onListSelectInterface.onListSelected(currentList);
            }
        }
    }


    //endregion
}
