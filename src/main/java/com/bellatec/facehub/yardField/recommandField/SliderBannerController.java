/*
 * Drives a SliderBanner that loops through recommendation headers without end and sends a tap to
 * the matching destination. play loads the headers into the inner adapter, sets the dot count to
 * the number of headers and starts auto-play. The adapter reports Integer.MAX_VALUE pages and maps
 * each page back to a header by modulo. A tap reads the Header from the page's tag: a "package"
 * header opens the detail screen, and a "url" header opens a chooser to view the link.
 */
package com.bellatec.facehub.yardField.recommandField;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.Api.Recommend;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.DotView;
import in.srain.cube.views.banner.BannerAdapter;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;

public class SliderBannerController {

    private SliderBanner mSliderBanner;
    /**
     * Keeps a 640:280 aspect ratio at full screen width; for example, a 1080 px screen gives 1080
     * / 640 * 280 = 472.5, truncated to 472.
     */
    public static final int Height = (int) (LocalDisplay.SCREEN_WIDTH_PIXELS * 1.0f / 640.0f * 280.0f);
    private DotView mDotView;
    private InnerAdapter mBannerAdapter = new InnerAdapter();
    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecordOperation.recordEvent(view.getContext(), "推荐-banner");
            Recommend.Header header = (Recommend.Header) view.getTag();
            // content holds a list id for "package" headers and a link for "url" headers.
            if (header.type.equals("package")) {
                Context context = view.getContext();
                String listId = header.content;
                Intent intent = new Intent(context, RcmmdDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("listId", listId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if(header.type.equals("url")){
                Intent it = new Intent(Intent.ACTION_VIEW);
                String url = header.content;

                try {
                    it.setData(Uri.parse(url));
                    // Wrapping the intent in a chooser lets the user pick the app; any failure in
                    // parsing or starting is only logged.
                    it = Intent.createChooser(it, null);
                    view.getContext().startActivity(it);
                } catch (Exception e) {
                    e.getStackTrace();
                    HelpMethods.fastLog("BANNER Click show web error,detail :" + e.toString(), HelpMethods.LogType.E);
                }
            }  else {
                // Headers of any other type only write a log line.
                HelpMethods.fastLog("点击Banner,未显示包且未跳转网页.");
            }
        }
    };

    public SliderBannerController(SliderBanner sliderBanner) {
        this.mDotView = (DotView) sliderBanner.findViewById(R.id.slider_banner_indicator);
        this.mSliderBanner = sliderBanner;
        // The adapter is set now but has no data, so it reports zero pages until play supplies
        // headers.
        this.mSliderBanner.setAdapter(this.mBannerAdapter);
    }

    public void play(ArrayList<Recommend.Header> headers) {
        this.mBannerAdapter.setData(headers);
        this.mBannerAdapter.notifyDataSetChanged();
        // Setting the dot count to the real number of headers keeps the indicator at one dot per
        // header, not per virtual page.
        this.mSliderBanner.setDotNum(headers.size());
        this.mSliderBanner.beginPlay();
    }


    //点击了页面
    class OnBannerPageClicked implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        }
    }

    private class InnerAdapter extends BannerAdapter {

        ArrayList<Recommend.Header> headers = null;

        public void setData(ArrayList<Recommend.Header> data) {
            this.headers = data;
        }

        public Recommend.Header getItem(int position) {
            // Returns null until setData has been called.
            return (this.headers == null) ? null : this.headers.get(getPositionForIndicator(position));
        }

        @Override
        public int getPositionForIndicator(int position) {
            // Maps a virtual page to a header; for example, with 3 headers, page 7 gives 7 % 3 =
            // 1.
            return (this.headers == null || headers.size() == 0) ? 0 : position % headers.size();
        }

        @Override
        public View getView(LayoutInflater layoutInflater, int position) {
            // Inflates a new view for every page, sets the image height to Height and tags the
            // view with its Header so the click listener can read it.
            View convertView = layoutInflater.inflate(R.layout.slider_banner_item, null);
            Recommend.Header item = getItem(position);
            DynamicHeightDraweeView imageView = (DynamicHeightDraweeView) convertView.findViewById(R.id.slider_banner_image);
            imageView.getLayoutParams().height = Height;
            imageView.setEmoticonWithDownload(item.emoticon);
            convertView.setTag(item);
            convertView.setOnClickListener(mClickItemListener);
            return convertView;
        }

        @Override
        public int getRealCount() {
            // The real header count, as opposed to the virtual page count that getCount reports.
            return (this.headers == null) ? 0 : this.headers.size();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the banner keep scrolling in one direction, while
            // getPositionForIndicator folds every page back onto a header.
            return (this.headers == null || this.headers.isEmpty()) ? 0 : Integer.MAX_VALUE;
        }
    }
}
