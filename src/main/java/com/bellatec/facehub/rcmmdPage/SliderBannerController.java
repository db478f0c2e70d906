/*
 * Runs a SliderBanner carousel from a list of BannerEmoticon records. The constructor attaches an
 * inner BannerAdapter, and play() copies the records into it, sets the dot count and starts
 * rotation. The adapter reports a near-endless page count and maps each page back to a record by
 * modulo, so swiping wraps around the data. Each page is inflated fresh and shows the full-size
 * image file if one exists, otherwise it starts a banner download and calls notifyDataSetChanged
 * when that finishes or fails. Taps go to one shared listener that reads the record from the
 * page's tag and opens either a series detail screen or a browser chooser.
 */
package com.bellatec.facehub.rcmmdPage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.models.BannerEmoticon;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.SpImageView;
import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.BannerAdapter;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;

/**
 * 轮播Banner的封装
 */
public class SliderBannerController {
    private SliderBanner mSliderBanner;
    private DotView mDotView;
    /**
     * Created with the field so that it already exists when the constructor hands it to the
     * banner.
     */
    private InnerAdapter mBannerAdapter = new InnerAdapter();

    /**
     * 构造
     * @param sliderBanner 轮播控件
     */
    public SliderBannerController(SliderBanner sliderBanner) {
        mSliderBanner = sliderBanner;
        mDotView = (DotView) sliderBanner.findViewById(R.id.slider_banner_indicator);
        sliderBanner.setAdapter(mBannerAdapter);
    }

    /**
     * 开始轮播动画并填入数据源
     * @param bannerEmoticons banner数据
     */
    public void play(ArrayList<BannerEmoticon> bannerEmoticons) {
        // bannerEmoticons must not be null, because setData copies it. An empty list gives a page
        // count of 0 and zero dots.
        mBannerAdapter.setData(bannerEmoticons);
        mSliderBanner.setDotNum(bannerEmoticons.size());
        mSliderBanner.beginPlay();
    }

    /**
     * 将banner数据填充到轮播的各个页面,页码按数据个数循环.
     */
    private class InnerAdapter extends BannerAdapter{
       /**
        * Starts empty, so getCount returns 0 and no pages are built before play() is called.
        */
       ArrayList<BannerEmoticon> bannerEmoticons=new ArrayList<>();

        public void setData(ArrayList<BannerEmoticon> data) {
            bannerEmoticons = new ArrayList<>(data);
            notifyDataSetChanged();
        }

        public BannerEmoticon getItem(int position){
            BannerEmoticon bannerEmoticon=null;
            try {
                // Any exception from the lookup is logged and null is returned, and getView then
                // shows a blank page.
                bannerEmoticon=bannerEmoticons.get(getPositionForIndicator(position));
            } catch (Exception e) {
                Logger.e("hehe",getClass().getName()+" getItem出错 : "+e);
            }
            return bannerEmoticon;
        }

        @Override
        public int getPositionForIndicator(int position) {
            // Folds the virtual page number into a record index. For example, with 3 records page
            // 7 maps to 7 % 3 = 1. An empty list maps every page to 0.
            return bannerEmoticons==null||bannerEmoticons.size()==0?0:position%bannerEmoticons.size();
        }

        @Override
        public View getView(LayoutInflater layoutInflater, int position) {
            View convertView = layoutInflater.inflate(R.layout.slider_banner_item, null);
            SpImageView bannerImage= (SpImageView) convertView.findViewById(R.id.banner_image);
            BannerEmoticon bannerEmoticon=getItem(position);
            // A page without a record or emoticon gets no tag and no click listener, so tapping it
            // does nothing.
            if(bannerEmoticon==null || bannerEmoticon.getEmoticon()==null)return convertView;

            // The tag is how the shared onClickListener finds out which record the tapped page
            // shows.
            convertView.setTag(bannerEmoticon);
            convertView.setOnClickListener(onClickListener);

            final Emoticon emoticon=bannerEmoticon.getEmoticon();
            // While a download is running the page is left without an image. A later
            // notifyDataSetChanged from the download callback rebuilds it.
            if(emoticon.getDownloadStatus()== Emoticon.DownloadStatus.DOWNLOADING){
                Logger.v("recommend","Banner下载中，稍后更新图片");
            }else if(emoticon.getFilePath(Emoticon.Size.FULL)==null){
                // Both outcomes call notifyDataSetChanged so that the pages are built again. Once
                // the file path is set, the next getView goes to the displayFile branch.
                FacehubApi.getApi().getEmoticonApi().downLoadBanner(emoticon, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Exception e) {
                        notifyDataSetChanged();
                    }
                });
            }else{
                bannerImage.displayFile(emoticon.getFilePath(Emoticon.Size.FULL));
            }
            return convertView;
        }

        /**
         * Number of actual records, unlike getCount, which returns the virtual page count.
         */
        public int getRealCount() {
            return bannerEmoticons.size();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets the user keep swiping in either direction, and
            // getPositionForIndicator wraps each page back onto a real record.
            return bannerEmoticons==null||bannerEmoticons.size()==0?0:Integer.MAX_VALUE;
        }
    }


    /**
     * One listener is shared by every page. It only ever runs on views whose tag was set in
     * getView, so the tag holds a BannerEmoticon.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(),"推荐-banner");
             BannerEmoticon bannerEmoticon= (BannerEmoticon) v.getTag();
            // Only the types "series" and "url" lead anywhere. A null type returns before any
            // comparison, and any other type is just logged.
            if(bannerEmoticon.getType()==null)return;
            if(bannerEmoticon.getType().equals("series")) {
                Context context=v.getContext();
                // For the "series" type, getContent holds the series uid passed on as
                // "series_uid". For the "url" type it holds the address to open.
                String seriesUid=bannerEmoticon.getContent();
                Intent intent = new Intent(context, SeriesDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("series_uid", seriesUid);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }else if(bannerEmoticon.getType().equals("url")){
                Intent it=new Intent(Intent.ACTION_VIEW);
                String url=bannerEmoticon.getContent();
                try {
                    it.setData(Uri.parse(url));
                    // The ACTION_VIEW intent is wrapped in a system chooser. Any exception from
                    // parsing or starting it is logged and the tap is dropped.
                    it=Intent.createChooser(it,null);
                    v.getContext().startActivity(it);
                } catch (Exception e) {
                    e.getStackTrace();
                    Logger.e("recommend","BANNER Click show web error,detail :"+e);
                }
            }else{
                Logger.w("recommend","点击Banner,未显示包且未跳转网页.");
            }
        }
    };

}
