/*
 * A grid adapter that shows emoticons as image cells, each drawn according to its download state.
 * setEmoticons copies the list and refreshes the grid. getView reuses cells through a Holder kept
 * in the view tag and shows a fail or loading drawable for those states. Otherwise it displays the
 * local file or starts a download at the size ImageUtils picks. Both download callbacks refresh
 * the whole grid, so the cell is bound again with the updated emoticon.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;

public class FollowTrendGridAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until the first setEmoticons call.
     */
    private ArrayList<Emoticon> emoticons = new ArrayList<>();

    private Context context;

    public FollowTrendGridAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        // Copies into a new ArrayList, so later adds or removes on the caller's list do not change
        // what the grid shows. The Emoticon objects themselves are shared.
        this.emoticons = new ArrayList<Emoticon>(emoticons);
        notifyDataSetChanged();
    }

    /**
     * Assigned in the constructor and used by getView to inflate new cells.
     */
    private LayoutInflater layoutInflater;

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; each cell's emoticon is read only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Holder setup and the height ratio happen only for a freshly inflated cell. Recycled
        // cells keep both from their first creation.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.follow_trend_grid_item, parent, false);
            Holder holder = new Holder();
            holder.spImageView = (SpImageView) convertView.findViewById(R.id.image);
            holder.spImageView.setHeightRatio(1.0);
            holder.gifFlag = (GifFlag) convertView.findViewById(R.id.gif_flag);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();

        // Hidden on every bind, so a recycled cell never carries the flag over from its previous
        // position.
        holder.gifFlag.setVisibility(View.GONE);

        Emoticon emoticon = emoticons.get(position);
        if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
            holder.spImageView.setImageResource(R.drawable.load_fail);
        }else if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING){
            holder.spImageView.setImageResource(R.drawable.loading);
        }else {
            // When the emoticon is in neither the fail nor the downloading state and has no local
            // path, each bind starts a download for it.
            if (emoticon.getAutoPath() == null) {
                Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
                FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {

                    @Override
                    public void onResponse(Object response) {
                        // Rebinds every visible cell. If the download left a path on the emoticon,
                        // the next getView takes the displayFile branch.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Also rebinds on failure, so a cell whose status has become DOWNLOAD_FAIL
                        // shows the fail drawable.
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.spImageView.displayFile(emoticon.getAutoPath());
            }
        }

        return convertView;
    }

    class Holder {
        SpImageView spImageView;
        GifFlag gifFlag;
    }

}
