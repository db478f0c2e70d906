/*
 * Grid adapter that shows a series' emoticons, pads the grid with invisible cells, and switches
 * between preview mode and a batch selection mode. getView binds each recycled cell from the
 * emoticon's download state and starts a download when no local file is ready; the shared
 * resultHandler then calls notifyDataSetChanged on success or error, so the cell is bound again
 * with its new state. A tap shows the preview through previewInterface, or in batch mode toggles
 * the emoticon in selectedEmoticons; a long press outside batch mode starts batch mode with that
 * one emoticon. Both gestures do nothing while Constants.isViewAnimating is true.
 */
package com.bellatec.facehub.seriesDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.interfaces.BatchModeChangeListener;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;

public class SeriesDetailAdapter extends BaseAdapter {

    /**
     * Lowest cell count the grid reports, so a short series still gets 28 cells, with the extra
     * ones hidden in getView.
     */
    private final int COUNT_MIN = 28;

    private Context context;
    private ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
    private LayoutInflater layoutInflater;
    private BatchModeChangeListener batchModeChangeListener;

    private boolean isBatchMode = false;
    private ArrayList<Emoticon> selectedEmoticons = new ArrayList<Emoticon>();

    public void setBatchModeChangeListener(BatchModeChangeListener batchModeChangeListener) {
        this.batchModeChangeListener = batchModeChangeListener;
    }

    public boolean isBatchMode() {
        return isBatchMode;
    }

    public void exitBatchMode() {
        isBatchMode = false;
        selectedEmoticons.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later taps change what the caller
     * holds.
     */
    public ArrayList<Emoticon> getSelectedEmoticons() {
        return selectedEmoticons;
    }

    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        // Copies the passed list, so later changes to the caller's list don't alter the grid until
        // setEmoticons is called again.
        this.emoticons = new ArrayList<Emoticon>(emoticons);
        notifyDataSetChanged();
    }

    public SeriesDetailAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // No-op default, so taps before setPreviewInterface is called do nothing instead of
        // failing on null.
        previewInterface = new PreviewInterface() {
            @Override
            public void onShowPreview(Emoticon Emoticon, ArrayList<Emoticon> list, Preview.PreviewScene previewScene) {

            }

            @Override
            public void onHidePreview() {

            }
        };
    }

    @Override
    public int getCount() {
        // For example, 5 emoticons give 28 cells and 40 give 40.
        return (emoticons.size() >= COUNT_MIN)?emoticons.size():COUNT_MIN;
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.series_detail_grid_item, parent, false);
            Holder holder = new Holder();
            holder.selectedBack = convertView.findViewById(R.id.selected_back);
            holder.imageView = (SpImageView) convertView.findViewById(R.id.image);
            holder.gifFlag = (GifFlag)convertView.findViewById(R.id.gif_flag);
            holder.dislikeShade = convertView.findViewById(R.id.dislike_shade);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        // Recycled views keep the previous cell's state, so visibility and the GIF flag are reset
        // before each bind.
        convertView.setVisibility(View.VISIBLE);
        holder.gifFlag.hide();

        // Padding cell past the end of the list: it keeps its place in the grid but is made
        // invisible.
        if(position > emoticons.size()-1) {
            convertView.setVisibility(View.INVISIBLE);
        }
        else {
            final Emoticon emoticon = emoticons.get(position);
            // Loading shows when there is no local file and the download hasn't failed, or while a
            // download runs even if a path exists; for example, a null path with DOWNLOAD_FAIL
            // goes to the load_fail branch instead.
            if ((emoticon.getAutoPath() == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOAD_FAIL) || emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                holder.imageView.setImageResource(R.drawable.loading);
                // The requested size follows ImageUtils' choice for the current network.
                Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
                FacehubApi.getApi().getEmoticonApi().download(emoticon,size,resultHandler);
            }
            else if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
                holder.imageView.setImageResource(R.drawable.load_fail);
            }
            else {
                holder.imageView.displayFile(emoticon.getAutoPath());
                if(emoticon.getFormat() == Emoticon.Format.GIF)holder.gifFlag.show();
            }

            // Reset first, since the view may be recycled from a cell that had the shade.
            holder.dislikeShade.setVisibility(View.GONE);
            if(emoticon._rank_ < 0){//已经被不喜欢的
                holder.dislikeShade.setVisibility(View.VISIBLE);
            }

            final Integer pos = position;
            holder.selectedBack.setVisibility(View.GONE);
            // Selection is checked with contains, so it relies on Emoticon's equals.
            if (selectedEmoticons.contains(emoticon)) {
                holder.selectedBack.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Constants.isViewAnimating) {
                        if (!isBatchMode) {
                            previewInterface.onShowPreview(emoticons.get(pos),emoticons, Preview.PreviewScene.DETAIL);
                            LogEx.fastLog(getClass().getName() + " : 点击显示预览. pos : " + position);
                        } else {
                            // Toggles membership; add only runs when the emoticon is absent, so
                            // the list holds no duplicates.
                            if (selectedEmoticons.contains(emoticon)) {
                                selectedEmoticons.remove(emoticon);
                                notifyDataSetChanged();
                            } else {
                                selectedEmoticons.add(emoticon);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!Constants.isViewAnimating) {
                        if (!isBatchMode) {
                            // Entering batch mode replaces any earlier selection with the pressed
                            // emoticon; the listener must have been set, as it is called without a
                            // null check.
                            selectedEmoticons.clear();
                            selectedEmoticons.add(emoticon);
                            isBatchMode = true;
                            notifyDataSetChanged();
                            batchModeChangeListener.onBatchModeChanged(isBatchMode);
                            return true;
                        }
                    }
                    // Returning false otherwise leaves the long press unconsumed.
                    return false;
                }
            });
        }
        return convertView;
    }

    class Holder {
        SpImageView imageView;
        View selectedBack;
        GifFlag gifFlag;
        View dislikeShade;
    }

    private PreviewInterface previewInterface;

    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    /**
     * Redraws on both outcomes, so a finished download shows its file and a failed one shows
     * load_fail.
     */
    private ResultHandlerInterface resultHandler = new ResultHandlerInterface() {
        @Override
        public void onResponse(Object response) {
            notifyDataSetChanged();
        }
        @Override
        public void onError(Exception e) {
            notifyDataSetChanged();
        }
    };

}
