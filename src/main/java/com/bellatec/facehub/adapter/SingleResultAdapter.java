/*
 * A grid adapter over search results kept in the order they were added, plus a public list of
 * selected emoticons. getView reuses cells through a holder stored in the view's tag. It binds
 * each emoticon with its selected flag and starts a download for any emoticon that has no file
 * yet. In select mode a tap adds the emoticon to the selection or removes it, then redraws the
 * grid.
 */
package com.bellatec.facehub.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.SearchSingleViewHolder;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 搜索结果网格(GridView): the emoticons found so far, page after page. In select mode
 * (SearchSingleViewHolder.isSelectStatus) a tap toggles the emoticon in selectedEmoticons.
 */
public class SingleResultAdapter extends BaseAdapter {

    /**
     * A cell's position is its index in this list.
     */
    private ArrayList<Emoticon> mEmoticons = new ArrayList<>();

    /**
     * Membership is tested with contains and remove, so it follows Emoticon's equals.
     */
    public ArrayList<Emoticon> selectedEmoticons = new ArrayList<>();

    /**
     * Adds one result; the caller redraws with notifyDataSetChanged.
     */
    public void add(Emoticon emoticon) {
        mEmoticons.add(emoticon);
    }

    /**
     * The selection is cleared too, so it never refers to results that are gone.
     */
    public void clear() {
        mEmoticons.clear();
        selectedEmoticons.clear();
    }

    @Override
    public int getCount() {
        return mEmoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchSingleViewHolder holder;
        // A new cell is inflated once and its holder stored as the tag; a recycled cell reads the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_single, parent, false);
            holder = new SearchSingleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchSingleViewHolder) convertView.getTag();
        }
        final Emoticon emoticon = mEmoticons.get(position);
        // The selected flag is worked out again on every bind, so a redraw shows the current
        // selection.
        holder.loadData(emoticon, selectedEmoticons.contains(emoticon));
        // Nothing else fetches the images of this grid: a cell with no file yet starts its
        // download, and the grid redraws when it ends either way.
        if (emoticon.getAutoPath() == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING
                && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
            // Emoticons marked DOWNLOADING or DOWNLOAD_FAIL are skipped, so a redraw, including
            // the one onError triggers, does not start the same download for them again.
            FacehubApi.getApi().getEmoticonApi().download(emoticon, ImageUtils.getAutoSizeByNetType(emoticon), new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    notifyDataSetChanged();
                }
            });
        }
        // A new listener is set on every bind, so a recycled cell toggles the emoticon it shows
        // now, not an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the tap happens, so taps outside select mode do nothing.
                if (SearchSingleViewHolder.isSelectStatus) {
                    if (selectedEmoticons.contains(emoticon)) {
                        selectedEmoticons.remove(emoticon);
                    } else {
                        selectedEmoticons.add(emoticon);
                    }
                    // Redrawing rebinds each cell with its new selected flag.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
}
