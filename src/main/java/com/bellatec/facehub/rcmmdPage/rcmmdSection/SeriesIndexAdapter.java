/*
 * A grid adapter for one series' emoticon thumbnails, sized by series.showRows at four cells per
 * row. When collapsed it shows up to showRows*4 emoticons. When expanded it allows two more rows
 * and keeps the last cell for a "show all" button that opens SeriesDetailActivity with the series
 * uid. Tapping a loaded thumbnail sends it, along with the emoticons currently visible, to the
 * PreviewInterface. That interface does nothing until setPreviewInterface replaces it. expand
 * switches the state and refreshes the grid.
 */
package com.bellatec.facehub.rcmmdPage.rcmmdSection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;

/**
 * 推荐页系列(表情包)的index适配器
 */
public class SeriesIndexAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private Series series;
    private PreviewInterface previewInterface;
    /**
     * Changes both the cell count and the meaning of the last cell, so it must only change through
     * expand, which refreshes.
     */
    private boolean isExpanded = false;

    public SeriesIndexAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        previewInterface = new PreviewInterface() {
            @Override
            public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticonArrayList, Preview.PreviewScene previewScene) {
            }

            @Override
            public void onHidePreview() {
            }
        };
    }

    public void setSeries(Series series) {
        this.series = series;
        notifyDataSetChanged();
    }

    public void expand(boolean doExpand) {
        if (doExpand) {
            isExpanded = true;
            notifyDataSetChanged();
        } else {
            isExpanded = false;
            notifyDataSetChanged();
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public int getCount() {
        // With no series bound the grid is empty and getView is never asked for a cell.
        if (series == null) return 0;
        if (isExpanded) {
            // Expanded, the grid holds the emoticons plus one button cell, at most showRows*4+8.
            // With showRows 2 and 20 emoticons that is 16 cells (15 emoticons and the button);
            // with 10 emoticons it is 11.
            return series.showRows * 4 + 8 > series.getEmoticons().size() + 1 ?
                    series.getEmoticons().size() + 1 : series.showRows * 4 + 8;
        }
        // Collapsed, the grid holds at most showRows*4 cells: showRows 2 gives 8 cells for 20
        // emoticons, or 5 for 5.
        return series.showRows * 4 > series.getEmoticons().size() ? series.getEmoticons().size() : series.showRows * 4;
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
            convertView = layoutInflater.inflate(R.layout.rcmmd_grid_item, parent, false);
            Holder holder = new Holder();
            holder.spImageView = (SpImageView) convertView.findViewById(R.id.image);
            holder.spImageView.setHeightRatio(1);
            holder.showAllBtn = convertView.findViewById(R.id.show_all);
            holder.gifFlag = (GifFlag) convertView.findViewById(R.id.gif_flag);
            convertView.setTag(holder);
        }
        final Holder holder = (Holder) convertView.getTag();
        // Recycled cells may still show the button or the GIF badge from their last position, so
        // both are hidden before binding.
        holder.showAllBtn.setVisibility(View.GONE);
        holder.gifFlag.setVisibility(View.GONE);
        // Only in the expanded state is the last cell the button, so this branch never reads an
        // emoticon at an index beyond the list.
        if (isExpanded && position == getCount() - 1) {
            //如果是已经展开状态,最后一个要显示"查看全部"的按钮
            holder.showAllBtn.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入系列详情页
                    Intent intent = new Intent(v.getContext(), SeriesDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the series under the key "series_uid".
                    bundle.putString("series_uid", series.uid);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                    //统计
                    RecordOperation.recordEvent(v.getContext(), "推荐广场-进入系列详情-查看全部");
                }
            });
        } else {
            // Outside the button cell, the count caps keep position below the emoticon list size.
            final Emoticon emoticon = series.getEmoticons().get(position);
            // Clears any listener left on a recycled cell, so placeholder and failed cells do not
            // respond to taps.
            convertView.setOnClickListener(null);
            // A missing emoticon or one without a local path shows the loading image, and a failed
            // download shows the failure image. Only an emoticon with a path gets a click handler.
            if (emoticon == null) {
                holder.spImageView.setImageResource(R.drawable.loading);
            } else if (emoticon.getAutoPath() == null) {
                holder.spImageView.setImageResource(R.drawable.loading);
            } else if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) {
                holder.spImageView.setImageResource(R.drawable.load_fail);
            } else {
                holder.spImageView.displayFile(emoticon.getAutoPath());
                //设置gif标记
                if (emoticon.getFormat().equals(Emoticon.Format.GIF)) {
                    holder.gifFlag.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constants.isViewAnimating) { //动画进行中禁止操作
                            return;
                        }
                        //回调通知 预览真正需要显示的个数
                        int showingCount = isExpanded ? getCount() - 1 : getCount();
                        previewInterface.onShowPreview(emoticon, series.getEmoticonsByCount(showingCount), Preview.PreviewScene.RCMMD);
                        LogEx.fastLog("点击 — — emoticon.getAutoPath()" + emoticon.getAutoPath());
                        holder.spImageView.displayFile(emoticon.getAutoPath());
                        // Refreshes the grid so every visible cell is rebound after the preview is
                        // requested.
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return convertView;
    }

    class OnIndexItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }


    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches the looked-up child views in the cell's tag, so recycled cells skip findViewById.
     */
    class Holder {
        SpImageView spImageView;
        GifFlag gifFlag;
        View showAllBtn;

    }
}
