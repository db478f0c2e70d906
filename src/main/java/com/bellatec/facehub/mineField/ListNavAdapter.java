/*
 * Drives a vertical navigation strip of emoticon lists shown as circular thumbnails. Normal mode
 * puts the "recent" list first and the API's lists after it in reverse order. Edit mode shows only
 * the reversed lists plus a trailing add slot. The item whose uid matches currentList is drawn
 * taller; unless an animation is running, it is also white, and in edit mode it shows a delete
 * shade. setLists must run before anything appears, and while no current list is set, binding
 * position 0 makes it current and fires its click listener.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

import java.util.HashMap;
import java.util.Vector;

/**
 * 用于管理缩略图主页中列表区域的Adapter LinearLayout
 */
public final class ListNavAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Resources resources;
    /**
     * Holds the list_nav_height dimension and serves as the height of unselected items, not as a
     * width.
     */
    private int width = 100;
    private List recent;
    private List currentList = null;
    private View defaultFirstListNav = null;
    private View recentView = null;
    private View addView = null;
    private Vector<List> lists;
    private Context mContext;
    private View titleField;
    private View.OnClickListener onListItemClickListener; //LIst点击事件
    private View.OnClickListener onAddListClickListener;
    private HashMap<String, Bitmap> coverCache;
    private boolean onEdit;
    private View.OnClickListener onRemoveListListener;
    private AbsListView.LayoutParams params;
    private AbsListView.LayoutParams paramsSelected;
    /**
     * Public scroll bookkeeping; this class only resets it to 0.
     */
    public int lastTop;
    public int scrollY;

    /**
     * Static, so it counts constructor calls across all instances.
     */
    private static int create = 0;

    /**
     * While true, the selected item keeps its taller height but skips the white background and the
     * delete shade.
     */
    private boolean isAnimating = false;

    public ListNavAdapter(Context context) {
        create++;
        onEdit = false;  //用于管理列表区域是否右上角出现"X"按钮
        mContext = context;
        mInflater = LayoutInflater.from(context);
        resources = mContext.getResources();
        width = resources.getDimensionPixelOffset(R.dimen.list_nav_height);
        int selectedHeight = resources.getDimensionPixelOffset(R.dimen.list_nav_selected);

        params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        paramsSelected = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selectedHeight);
        coverCache = new HashMap<String, Bitmap>();
    }

    public List getCurrentList() {
        return currentList;
    }

    public void setCurrentList(List currentList) {
        this.currentList = currentList;
    }

    public void setTitleField(View titleField){
        this.titleField = titleField;
    }

    public void setOnListItemClickListener(View.OnClickListener listener) {
        this.onListItemClickListener = listener;
    }

    public void setOnAddListClickListener(View.OnClickListener listener) {
        this.onAddListClickListener = listener;
    }

    public void setOnRemoveListListener(View.OnClickListener listener){
        this.onRemoveListListener = listener;
    }

    /**
     * Keeps the API's Vector itself. The recent list is fetched under the "recent" key only the
     * first time and reused afterwards, so getView can compare it by identity.
     */
    public void setLists() {
        lists = FacehubApi.getApi().getLists();
        if(recent == null) recent = FacehubApi.getApi().getListContainer().get("recent");//防止为null
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 before setLists has run; otherwise the count is one more than the lists, for
        // the recent entry or the add slot.
        if (lists == null) return 0;
        return (lists.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavListViewHolder holder;
        if (convertView == null) {
            holder = new NavListViewHolder();
            convertView = mInflater.inflate(R.layout.list_nav_item, null);
            holder.listThumb = (ImageView) convertView.findViewById(R.id.list_thumb);
            holder.listShade = (ImageView) convertView.findViewById(R.id.list_delete_shade);
            convertView.setTag(holder);
        } else {
            holder = (NavListViewHolder) convertView.getTag();
        }
        // The shade is hidden first because a recycled view may still show it from an earlier
        // selected item.
        holder.listShade.setVisibility(View.INVISIBLE);
        holder.list = getList(position);

        // Compares by identity against the object fetched in setLists.
        if (holder.list == recent) {
            HelpMethods.displayCircleImage(holder.listThumb, R.drawable.recent_list);
            convertView.setOnClickListener(onListItemClickListener);
        } else if (holder.list == null) {
            HelpMethods.displayCircleImage(holder.listThumb, R.drawable.list_add_cross);
            convertView.setOnClickListener(onAddListClickListener);
        } else {
            convertView.setOnClickListener(onListItemClickListener);
            if (holder.list.getCover() != null && holder.list.getCover().getAutoPath() != null) {
                HelpMethods.displayCircleImage(holder.listThumb, holder.list.getCover().getAutoPath());
            } else {
                HelpMethods.displayCircleImage(holder.listThumb, R.drawable.default_cover);
            }
        }
        convertView.setBackgroundColor(resources.getColor(R.color.transparent));
        // Default height is applied first, and the selected item overrides it below.
        convertView.setLayoutParams(params);
        // Selection is matched by uid, not identity, so a reloaded List object with the same uid
        // stays highlighted.
        if (currentList != null && holder.list != null && currentList.getUid().equals(holder.list.getUid())) {
            convertView.setLayoutParams(paramsSelected);

            if(!this.isAnimating) {
                convertView.setBackgroundColor(resources.getColor(R.color.white));
                if (this.onEdit) {
                    holder.listShade.setVisibility(View.VISIBLE);
                    holder.listShade.setTag(currentList);
                    holder.listShade.setOnClickListener(onRemoveListListener);
                }
            }
            //position = 0 / currentList = null
            if (position == 0 && currentList == null) {
                currentList = holder.list;
                lastTop = 0;
                scrollY = 0;
                convertView.callOnClick();
            }
        }

        // 默认表情
        if (position == 0 && currentList == null) {
            currentList = holder.list;
            convertView.callOnClick();
        }
        return convertView;
    }

    public void setAnimating(boolean animate){
        isAnimating = animate;
    }

    public boolean isOnEdit() {
        return onEdit;
    }

    public void setOnEdit(boolean onEdit) {
        this.onEdit = onEdit;
    }

    /**
     * Maps a row to a list. With 3 lists in normal mode, 0 is recent and 1, 2, 3 give indices 2,
     * 1, 0; in edit mode, 0, 1, 2 give indices 2, 1, 0 and 3 gives null.
     */
    private List getList(int position) {
        if(onEdit){
            // 编辑模式下列表倒序排列，最后一项为添加按钮
            return position == lists.size() ? null : lists.get(lists.size()-position-1);
        }else {
            return position == 0 ? recent : lists.get(lists.size()-position);
        }
    }

}
