/*
 * Backs a reorderable grid of emoticons whose first cell is an add-emoticon button. setEmoticons
 * keeps the given list and gives the base dynamic-grid adapter a new list with a null placeholder
 * in front, so grid position n shows emoticon n-1. canReorder pins position 0 in place. getView
 * draws the add button at position 0. Every other cell shows a loading, failed or downloaded
 * image, chosen from the emoticon's file path and download status.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MineGridAdapter extends BaseDynamicGridAdapter {

    private ArrayList<Emoticon> emoticons = new ArrayList<>();

    private Context context;

    private LayoutInflater layoutInflater;

    public MineGridAdapter(Context context, int columnCount) {
        super(context, columnCount);
        this.context = context;
        layoutInflater =  LayoutInflater.from(context);
    }

    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        // This reference is not copied, so getEmoticons returns the caller's list; the grid works
        // on the separate list built below, so reordering in the grid does not reorder this one.
        this.emoticons = emoticons;

        //第一个位置留给添加表情按钮
        ArrayList<Object> dynamicList = new ArrayList<>();
        dynamicList.add(null);
        // With emoticons [a, b], the base adapter receives [null, a, b] and the grid has 3 cells.
        for (int i = 0; i < emoticons.size(); i++) {
            dynamicList.add(emoticons.get(i));
        }

        super.set(dynamicList);
    }

    @Override
    public int getCount() {
        // The count includes the placeholder, so an empty emoticon list still gives 1 cell for the
        // add button.
        return emoticons!=null ? super.getCount() : 0;
    }

    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    @Override
    public boolean canReorder(int position) {
        // Keeps the add button fixed in the first cell; every other position defers to the base
        // adapter.
        return position==0 ? false : super.canReorder(position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mine_grid_item, parent, false);
            final Holder holder = new Holder();
            holder.imageView = (SpImageView) convertView.findViewById(R.id.image);
            holder.imageView.setHeightRatio(1.0);
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            holder.shadow = convertView.findViewById(R.id.item_shadow);
            holder.addEmoticon = convertView.findViewById(R.id.add_emoticon);
            convertView.setTag(holder);
        }

        final Holder holder = (Holder) convertView.getTag();
        // Reset all visibilities, since a recycled view may have shown the add button last time.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.GONE);
        holder.addEmoticon.setVisibility(View.GONE);

        if(position == 0){
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.addEmoticon.setVisibility(View.VISIBLE);
        }else {
            // The cast holds because every position after 0 came from the emoticons list.
            Emoticon emoticon = (Emoticon)this.getItem(position);
            // The label is set, but the text view stays hidden because it was set GONE above.
            holder.textView.setText("Pos"+position);
            // A missing full-size file or a download in progress shows the loading image. A failed
            // download shows the fail image. Otherwise the full-size file is displayed.
            if(emoticon.getFilePath(Emoticon.Size.FULL)==null||emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING){
                holder.imageView.setImageResource(R.drawable.loading);
            }
            else{
                if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
                    holder.imageView.setImageResource(R.drawable.load_fail);
                }else{
                    holder.imageView.displayFile(emoticon.getFilePath(Emoticon.Size.FULL));
                }
            }
        }

        return convertView;
    }

    class Holder {
        SpImageView imageView;
        TextView textView;
        //Item的深色遮罩
        View shadow;
        //添加表情
        View addEmoticon;
    }
}
