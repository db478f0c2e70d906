/*
 * Backs a list of follow-trend rows. Each row shows a series, its section, how long ago the trend
 * was created and a grid of the trend's emoticons. setTrends copies and reverses the given list
 * before refreshing, so rows appear in the opposite order to the input. Preview and batch-favor
 * actions go to injectable callbacks that default to no-ops, so rows can be clicked before either
 * setter is called. Each inflated row view creates one FollowTrendGridAdapter and reuses it for
 * every later bind.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.api.FollowTrend;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.StringUtils;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;
import java.util.Collections;

class FollowTrendAdapter extends BaseAdapter {

    private ArrayList<FollowTrend> trends = new ArrayList<>();

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * A no-op default, so one-tap collect does nothing until setBatchFavorInterface supplies a
     * handler, and the click listener needs no null check.
     */
    private BatchFavorInterface batchFavorInterface = new BatchFavorInterface() {
        @Override
        public void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene favorScene) {
        }
    };

    /**
     * A no-op default as well; grid item clicks do nothing until setPreviewInterface is called.
     */
    private PreviewInterface previewInterface = new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon currentEmoticon, ArrayList<Emoticon> emoticonList, Preview.PreviewScene previewScene) {
        }

        @Override
        public void onHidePreview() {
        }
    };

    public FollowTrendAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setTrends(ArrayList<FollowTrend> trends) {
        this.trends = new ArrayList<>(trends);
        // Reversing the copy leaves the caller's list untouched; an input of [A, B, C] shows as C,
        // B, A.
        Collections.reverse(this.trends);
        notifyDataSetChanged();
    }

    public ArrayList<FollowTrend> getTrends() {
        return trends;
    }

    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    public void setBatchFavorInterface(BatchFavorInterface batchFavorInterface) {
        this.batchFavorInterface = batchFavorInterface;
    }

    @Override
    public int getCount() {
        return trends.size();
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

        // The holder and the inner grid adapter are built only when inflating; recycled views keep
        // them and just receive new data.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.follow_trend_item, parent, false);
            final TrendHolder holder = new TrendHolder();

            holder.sectionIcon = (SpImageView) convertView.findViewById(R.id.section_icon);
            holder.seriesName = (TextView) convertView.findViewById(R.id.series_name);
            holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
            holder.trendTime = (TextView) convertView.findViewById(R.id.trend_time);
            holder.trendDetail = (TextView) convertView.findViewById(R.id.trend_detail);
            holder.trendGrid = (GridView) convertView.findViewById(R.id.trend_grid);

            // One grid adapter per row view, refilled through setEmoticons on every bind.
            holder.gridAdapter = new FollowTrendGridAdapter(context);
            holder.trendGrid.setAdapter(holder.gridAdapter);
            holder.oneBtnCollect = convertView.findViewById(R.id.one_btn_collect);
            //动态收藏按钮设置
            holder.oneBtnCollect.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));

            convertView.setTag(holder);
        }

        final TrendHolder holder = (TrendHolder) convertView.getTag();
        final FollowTrend followTrend = trends.get(position);

        final Series series = followTrend.series;
        // Reset first, because a recycled view may have been hidden by an earlier row that had no
        // series.
        convertView.setVisibility(View.VISIBLE);

        if (series == null) {
            //没有系列时隐藏自己
            convertView.setVisibility(View.GONE);
        } else {
            holder.sectionIcon.setEmoticon(series.getBelongToSection().getCover(),Emoticon.Size.FULL,R.drawable.tag_mark_icon_default);
            holder.seriesName.setText(series.name);
            holder.sectionName.setText(series.getBelongToSection().fullName);
            // The gap is now minus create_at, so create_at has to use the same millisecond clock;
            // a trend created 90000 ms ago passes 90000 to parseTimeGap.
            holder.trendTime.setText(StringUtils.parseTimeGap(System.currentTimeMillis() - followTrend.create_at));
            // The label counts the trend's emoticons; with three emoticons it reads 更新3个.
            holder.trendDetail.setText("更新"+followTrend.emoticons.size()+"个");
            holder.gridAdapter.setEmoticons(followTrend.emoticons);
            // The listener is replaced on every bind so its captured followTrend matches this row.
            // The inner position is the grid cell, and it indexes straight into
            // followTrend.emoticons, the same list just given to the grid adapter.
            holder.trendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    previewInterface.onShowPreview(followTrend.emoticons.get(position),followTrend.emoticons, Preview.PreviewScene.FOLLOW_TREND);
                }
            });
            // One-tap collect passes this trend's whole emoticon list to the batch-favor callback,
            // then records the analytics event.
            holder.oneBtnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    batchFavorInterface.onFavor(followTrend.emoticons, Preview.PreviewScene.FOLLOW_TREND);
                    RecordOperation.recordEvent(v.getContext(),"我的收藏-我的关注-更新动态-一键收藏");
                }
            });
        }
        return convertView;
    }

    /**
     * View references for a trend row plus its own grid adapter, kept in the row view's tag.
     */
    class TrendHolder {
        SpImageView sectionIcon;
        TextView seriesName, sectionName,trendTime,trendDetail;
        GridView trendGrid;
        View oneBtnCollect;

        FollowTrendGridAdapter gridAdapter;
    }
}
