/*
 * Supplies a grid of emoticon thumbnails from one List, followed by one extra "add emoticon" cell,
 * and tracks which emoticons are selected. Callers replace the data with setList, flip single
 * selections with toggle and switch edit or share mode with the setters. Each getView rebinds a
 * possibly recycled cell, shows the select mark for selected emoticons, and posts an
 * EnableEditChinEvent on the EventBus saying whether anything is selected. The selection set is
 * handed out by reference through getSelectedEmoticons and is emptied whenever the list is
 * replaced.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.Event.EditChin.EnableEditChinEvent;
import com.bellatec.facehub.R;
import com.bellatec.facehub.view.DynamicHeightDraweeView;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/**
 * 用于管理缩略图主页中表情缩略图区域的Adapter
 */
public class EmoticonThumbAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLInflater;
    private List list;
    /**
     * Membership depends on Emoticon's equals and hashCode, as with any HashSet.
     */
    private HashSet<Emoticon> selectedEmoticons = new HashSet<>();
    private View.OnClickListener itemClickListener; //整个item的点击事件
    private View addEmoticonView;
    private boolean onEdit;

    private boolean onShare;

    public EmoticonThumbAdapter(Context context) {
        mContext = context;
        mLInflater = LayoutInflater.from(mContext);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Writes the add-cross drawable as a PNG at quality 100 into app-private storage under the
     * name "add_cross"; any failure is only printed, and the stream is closed in every case.
     */
    private void saveAddIcon() {
        FileOutputStream out = null;
        try {
            String cacheKey = "add_cross";
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.emoticon_add_cross);
            out = mContext.openFileOutput(cacheKey, Context.MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null argument keeps the previous list, but the selection is still cleared and the grid
     * refreshed.
     */
    public void setList(List list) {
        if (list != null) this.list = list;
        clearSelect();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One slot more than the emoticons for the add cell, e.g. 5 emoticons give 6 cells; with
        // no list the grid is empty.
        if (list != null)
            return (list.getCount() + 1);
        else
            return 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This fresh holder is thrown away when a recycled view already carries its own holder as
        // a tag.
        EmoticonThumbViewHolder holder = new EmoticonThumbViewHolder();

        if (convertView == null) {
            convertView = mLInflater.inflate(R.layout.grid_item, parent, false);
            holder.emoticonThumb = (DynamicHeightDraweeView) convertView.findViewById(R.id.emoticon_thumb);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            holder.emoticonThumb.setHeightRatio(1);
            convertView.setTag(holder);
        } else {
            holder = (EmoticonThumbViewHolder) convertView.getTag();
        }
        // Reset needed because a recycled view may have been hidden while it served as the add
        // cell.
        convertView.setVisibility(View.VISIBLE);
        if (position == getCount() - 1) { //添加表情项
            holder.emoticonThumb.setTag("add_emoticon");
            holder.emoticonThumb.clear();
            holder.emoticonThumb.setResourceImage(R.drawable.emoticon_add_cross);
            // The add cell is hidden in edit or share mode and for the list whose uid is "recent".
            if(onEdit || onShare || list.getUid().equals("recent")) convertView.setVisibility(View.GONE);
            else convertView.setVisibility(View.VISIBLE);
        } else {
            holder.emoticon = list.getEmotcionAt(position);
            String path = list.getEmotcionAt(position).getFilePath(Emoticon.Size.FULL);
            // Without a full-size file path, the thumbnail is cleared instead of showing a stale
            // image.
            if (path != null) {
                holder.emoticonThumb.setStaticEmoticon(list.getEmotcionAt(position));
            } else {
                holder.emoticonThumb.setImageURI((android.net.Uri) null);
            }
            holder.emoticonThumb.setTag(list.getEmotcionAt(position));
        }

        // Assumes three columns, so positions 2, 5, 8 and so on take the background without a
        // divider.
        if (position % 3 == 2) //第三列不要分割线
            holder.emoticonThumb.setBackgroundResource(R.drawable.emoticon_grid_item_background_3);
        else
            holder.emoticonThumb.setBackgroundResource(R.drawable.emoticon_grid_item_background);
        int padding = holder.emoticonThumb.getResources().getDimensionPixelSize(R.dimen.emoticon_item_padding);
        holder.emoticonThumb.setPadding(padding, padding, padding, padding);

        //是否被选的显示
        if (selectedEmoticons.contains(holder.emoticon)) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(itemClickListener);
        // Posted on every bind, so subscribers get the current selection state each time a cell is
        // drawn.
        EnableEditChinEvent event = new EnableEditChinEvent();
        if(isNoneSelected()) event.enableEdit = false;
        else event.enableEdit = true;
        EventBus.getDefault().post(event);
        return convertView;
    }

    public boolean isNoneSelected(){
        if(selectedEmoticons.size() == 0)
            return true;
        else return false;
    }

    /**
     * Does not refresh the grid; callers must call notifyDataSetChanged for the select mark to
     * change.
     */
    public void toggle(Emoticon e){
        if(selectedEmoticons.contains(e)){
            selectedEmoticons.remove(e);
        }
        else{
            selectedEmoticons.add(e);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public HashSet<Emoticon> getSelectedEmoticons(){
        return selectedEmoticons;
    }

    public void clearSelect(){
        selectedEmoticons.clear();
        notifyDataSetChanged();
    }

    final class EmoticonThumbViewHolder {
        public DynamicHeightDraweeView emoticonThumb;
        public ImageView selectIcon;
        public Emoticon emoticon;
    }

    public void setOnEdit(boolean onEdit) {this.onEdit = onEdit;}

    public void setOnShare(boolean onShare) {this.onShare = onShare;}

    public boolean isOnEdit() {return onEdit;}

    public boolean isOnShare() {return onShare;}
}
