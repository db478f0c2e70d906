/*
 * Builds the rows of a recommendation list, one per Series of a Section. Each row shows a title
 * tag, a favourite-tag area and a grid of emoticons driven by its own SeriesIndexAdapter. Rows are
 * recycled through a SectionHolder stored as the view tag: getView rebinds the holder to the
 * current series, starts downloads for preview emoticons that have no local file, and restores the
 * row's expanded state from expandedSeriesIds, which is keyed by series uid and so survives
 * recycling. Clicks post a ShowChooseEvent on the EventBus, open SeriesDetailActivity, or toggle
 * expansion; the shared Constants.isViewAnimating flag briefly blocks the detail click after a
 * tag-area click.
 */
package com.bellatec.facehub.rcmmdPage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.events.ShowChooseEvent;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.rcmmdPage.rcmmdSection.RcmmdFavorTagArea;
import com.bellatec.facehub.rcmmdPage.rcmmdSection.SeriesIndexAdapter;
import com.bellatec.facehub.rcmmdPage.rcmmdSection.TagMark;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.ui.view.Preview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RcmmdSeriesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * A copy of section.series taken by setSeriesArrayList; never null.
     */
    private ArrayList<Series> seriesArrayList = new ArrayList<>();
    /**
     * Uids of rows whose emoticon grid is expanded; the holder's more-button click adds and
     * removes them, and getView reads them when rebinding.
     */
    private ArrayList<String> expandedSeriesIds = new ArrayList<>();
    /**
     * Read only when a row is first inflated, when it is handed to that row's new
     * SeriesIndexAdapter; a later setPreviewInterface does not reach rows that already exist.
     */
    private PreviewInterface previewInterface;
    private Section section;

    public RcmmdSeriesAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        previewInterface = new PreviewInterface() {
            @Override
            public void onShowPreview(Emoticon Emoticon, ArrayList<Emoticon> emoticonArrayList, Preview.PreviewScene previewScene) {

            }

            @Override
            public void onHidePreview() {
            }
        };
    }

    /**
     * s must be non-null; a null series list produces no real rows. The list is copied, so later
     * changes to the section appear only after the next call.
     */
    public void setSeriesArrayList(Section s){
        this.section = s;
        if(s.series == null){
            this.seriesArrayList = new ArrayList<>();
        } else {
            this.seriesArrayList = new ArrayList<>(s.series);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Lists with fewer than four series get two extra placeholder rows; for example 3 series
        // give 5 rows, and positions 3 and 4 are hidden. Lists with 4 or more series get no
        // placeholders.
        return seriesArrayList.size() < 4 ? seriesArrayList.size() + 2 : seriesArrayList.size();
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
        // The holder and its grid adapter are created only on first inflation; everything below
        // rebinds them to the series at this position.
        if(null == convertView){
            convertView = layoutInflater.inflate(R.layout.rcmmd_series_item, parent, false);
            final SectionHolder holder = new SectionHolder();

            holder.tagMark = (TagMark) convertView.findViewById(R.id.section_tag_mark);
            holder.favorTagArea = (RcmmdFavorTagArea) convertView.findViewById(R.id.favor_tag_area);
            holder.tagAreaTouch = convertView.findViewById(R.id.tag_area_touch);
            holder.indexMoreBtn = convertView.findViewById(R.id.section_index_more);
            holder.indexMoreBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1());
            holder.seriesIndexGrid = (GridView) convertView.findViewById(R.id.series_index_grid);
            SeriesIndexAdapter seriesIndexAdapter = new SeriesIndexAdapter(context);
            holder.seriesIndexAdapter = seriesIndexAdapter;
            seriesIndexAdapter.setPreviewInterface(previewInterface);
            holder.seriesIndexGrid.setAdapter(seriesIndexAdapter);

            convertView.setTag(holder);
        }
        if(position >= seriesArrayList.size()){ //加两个占位Section
            // Placeholder rows are hidden and their holder is not rebound.
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            final SectionHolder holder = (SectionHolder) convertView.getTag();
            final Series series = seriesArrayList.get(position);
            // Falls back to the section name when the series has no name and has an owning
            // section.
            String seriesName = (series.name == null && series.getBelongToSection() != null) ? series.getBelongToSection().name : series.name;
            // The tag mark is set only when the series has an owning section; its callback
            // refreshes the whole list once setTagContent reports success or an error.
            if(series.getBelongToSection() != null) {
                holder.tagMark.setTagContent(series.getBelongToSection().getCover(), seriesName, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object data) {
                        RcmmdSeriesAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Exception e) {
                        RcmmdSeriesAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            holder.series = series;

            //收藏区域
            if(holder.series.allTags.size() <= 0) holder.favorTagArea.setVisibility(View.GONE);
            else holder.favorTagArea.setVisibility(View.VISIBLE);

            // Only the first showRows * 4 emoticons are prepared here; for example, showRows 2
            // with 11 emoticons gives 8.
            final int shownCount = Math.min(series.getEmoticons().size(), series.showRows * 4);

            for(int i = 0; i < shownCount; i ++){

                final Emoticon emoticon = series.getEmoticons().get(i);
                final Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
                // A download starts only when there is no file for the size chosen for the current
                // network type. A successful download refreshes this row's grid; an error is only
                // logged.
                if(emoticon.getFilePath(size) == null){
                    Logger.i("emo", "download start " + emoticon.getUId());
                    FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object data) {
                            holder.seriesIndexAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger.i("emo", "download error " + emoticon.getUId(), e);
                        }
                    });
                }

            }

            holder.seriesIndexAdapter.setSeries(series);

            holder.favorTagArea.setSeries(series);

            // The listener is reassigned on every bind and reads holder.series when clicked, so it
            // follows the series now shown in the recycled row.
            holder.tagAreaTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowChooseEvent showChooseEvent = new ShowChooseEvent();
                    showChooseEvent.chooseAt = ShowChooseEvent.ChooseAt.RCMMD_MAIN;
                    showChooseEvent.series = holder.series;
                    EventBus.getDefault().post(showChooseEvent);
                    RecordOperation.recordEvent(v.getContext(),"推荐广场-点击添加Tag");
                    // The flag stays set for 300 ms, and during that time the tag-mark click below
                    // ignores taps.
                    Constants.isViewAnimating = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Constants.isViewAnimating = false;
                        }
                    },300);
                }
            });

            // This listener also reads series from the holder when clicked, so a recycled row
            // toggles its current series.
            holder.setOnMoreClick();
            holder.tagMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Constants.isViewAnimating){
                        Intent intent = new Intent(v.getContext(), SeriesDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("series_uid",series.uid);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                        RecordOperation.recordEvent(v.getContext(),"推荐广场-进入系列详情-系列标题");
                    }
                }
            });

            // Restores the expanded or collapsed state for this series, because the recycled row
            // may still show another series' state.
            if(expandedSeriesIds.contains(holder.series.uid)){
                holder.expand(true);
            } else {
                holder.expand(false);
            }

        }

        return convertView;
    }

    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds one row's views and the series bound to it. It is a non-static inner class so its
     * click handler can update the adapter's expandedSeriesIds.
     */
    public class SectionHolder{
        TagMark tagMark;
        RcmmdFavorTagArea favorTagArea;
        View indexMoreBtn;
        GridView seriesIndexGrid;
        SeriesIndexAdapter seriesIndexAdapter;
        View tagAreaTouch;
        Series series;

        public void setOnMoreClick(){
            indexMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid adapter's own expanded state decides which way to toggle; the uid
                    // list is then updated to match.
                    if(seriesIndexAdapter.isExpanded()){
                        expand(false);
                        expandedSeriesIds.remove(series.uid);
                    } else {
                        expand(true);
                        expandedSeriesIds.add(series.uid);
                        RecordOperation.recordEvent(v.getContext(),"推荐广场-点击更多");
                    }
                }
            });
        }

        /**
         * Does nothing if indexMoreBtn lacks either the expand button or the shrink button.
         */
        public void expand(boolean doExpand){
            View expandBtn = indexMoreBtn.findViewById(R.id.expand_btn);
            View shrinkBtn = indexMoreBtn.findViewById(R.id.shrink_btn);
            if(null == expandBtn || null == shrinkBtn) return;
            if(doExpand){
                expandBtn.setVisibility(View.GONE);
                shrinkBtn.setVisibility(View.VISIBLE);
                seriesIndexAdapter.expand(true);

                //预加载
                for(int i = series.showRows * 4; i < seriesIndexAdapter.getCount() - 1; i ++){
                    Emoticon emoticon = series.getEmoticons().get(i);
                    Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
                    FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object data) {
                            seriesIndexAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Exception e) {
                            seriesIndexAdapter.notifyDataSetChanged();
                        }
                    });
                }

            } else {
                expandBtn.setVisibility(View.VISIBLE);
                shrinkBtn.setVisibility(View.GONE);
                seriesIndexAdapter.expand(false);
            }
        }

    }


}
