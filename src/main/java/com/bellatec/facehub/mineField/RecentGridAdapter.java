/*
 * Fills a grid with the emoticons from the "recent" entry of FacehubApi's list container, plus one
 * extra cell holding the clear control whenever that list is not empty. refreshRecent reloads the
 * list and redraws. For each emoticon, getView shows a status image when it failed or is
 * downloading and shows the full-size file when one exists. Otherwise it starts a full-size
 * download, and on success refreshRecent redraws the cell with the file.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;

/**
 * RecentGridAdapter
 * 最近发送
 */
class RecentGridAdapter extends BaseAdapter {
    /**
     * Replaced by the container's list on each refreshRecent, so getCount and getView read
     * whatever it holds at draw time.
     */
    private ArrayList<Emoticon> recentEmoticons=new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public RecentGridAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    class RecentHolder{
        SpImageView imageView;
        View clearRecent;
    }

    public void refreshRecent() {
        if (FacehubApi.getApi().getListContainer().get("recent")!=null)
            recentEmoticons = FacehubApi.getApi().getListContainer().get("recent").getEmoticons();
        else
            recentEmoticons.clear();
        notifyDataSetChanged();
    }

    // the extra last item is the clear button
    @Override
    public int getCount() {
        // Example: 5 recent emoticons give 6 cells, with position 5 as the clear cell; an empty
        // list gives no cells rather than a lone clear button.
        return recentEmoticons.size()==0 ? 0 : recentEmoticons.size()+1;
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.recent_grid_item,viewGroup,false);
            final RecentHolder holder = new RecentHolder();
            holder.imageView = (SpImageView)convertView.findViewById(R.id.image);
            // Set once at inflation, since recycled views keep it.
            holder.imageView.setHeightRatio(1d);
            holder.clearRecent = convertView.findViewById(R.id.clear_recent);
            convertView.setTag(holder);
        }
        final RecentHolder holder = (RecentHolder) convertView.getTag();

        // Any position past the last emoticon is the clear cell; both children are toggled on
        // every bind because a recycled view may have shown the other kind.
        if(position >=recentEmoticons.size()){
            holder.imageView.setVisibility(View.GONE);
            holder.clearRecent.setVisibility(View.VISIBLE);
            LogEx.fastLog(position+"显示删除");
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.clearRecent.setVisibility(View.GONE);
            Emoticon emoticon = recentEmoticons.get(position);
            if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                holder.imageView.clear();
                holder.imageView.setImageResource(R.drawable.load_fail);
            } else if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                holder.imageView.clear();
                holder.imageView.setImageResource(R.drawable.loading);
            } else {
                // With no full-size file the cell is left as it is until the download's success
                // callback redraws the grid; a failed download triggers no redraw.
                if (emoticon.getFilePath(Emoticon.Size.FULL)==null) {
                    FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object result) {
                            refreshRecent();
                        }
                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
                else{
                    holder.imageView.clear();
                    holder.imageView.displayFile(emoticon.getFilePath(Emoticon.Size.FULL));
                }
            }
        }
        return convertView;
    }

}
