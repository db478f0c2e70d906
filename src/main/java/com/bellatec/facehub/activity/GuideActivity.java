/*
 * Shows a five-page swipeable guide of images and records in the "guide" preferences, under
 * "hasShownGuide", that the guide has been shown. GuidePagerAdapter builds each page on demand and
 * picks its image by position. The last page gets a dark background and a visible button that
 * closes the activity. PageChangeListener hides the back arrow on the first page and the forward
 * arrow on the last. The back key is ignored, so the guide closes only through that button or when
 * a page image fails to load.
 */
package com.bellatec.facehub.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.settingActivity.OnTouchDoNothing;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;

public class GuideActivity extends BaseActivity {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewPager pager;
    private int screenWidth = 0;
    private View back, forward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before any layout is inflated, ahead of the image views the pages
        // create.
        Fresco.initialize(this);
        setContentView(R.layout.activity_guide);
        context = this;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pager = (ViewPager) findViewById(R.id.guide_pager);
        back = findViewById(R.id.back_page);
        forward = findViewById(R.id.forward_page);
        findViewById(android.R.id.content).setOnTouchListener(new OnTouchDoNothing());
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener());
        // The flag is written at creation, not on completion, so the guide counts as shown even if
        // the user leaves before the last page; apply() commits in the background.
        SharedPreferences sharedPref = getSharedPreferences("guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hasShownGuide", true);
        editor.apply();
    }

    /**
     * Left empty so the back key cannot dismiss the guide.
     */
    @Override
    public void onBackPressed() {

    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every existing page is stale, so all pages are
            // rebuilt through instantiateItem after any notifyDataSetChanged call.
            return GuidePagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The fixed count of 5 must agree with the switch cases 0 to 4 below and with the
            // checks against position 4 here and in PageChangeListener.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is inflated without attaching so that it can be added to the container
            // explicitly further down.
            View itemView = mLayoutInflater.inflate(R.layout.guide_item, container, false);
            DynamicHeightDraweeView imageView = (DynamicHeightDraweeView) itemView.findViewById(R.id.guide_image);
            // This default covers any position outside 0 to 4.
            int resId = R.drawable.guide_page1;
            switch (position) {
                case 0:
                    resId = R.drawable.guide_page1;
                    break;
                case 1:
                    resId = R.drawable.guide_page2;
                    break;
                case 2:
                    resId = R.drawable.guide_page3;
                    break;
                case 3:
                    resId = R.drawable.guide_page4;
                    break;
                case 4:
                    resId = R.drawable.guide_page5;
                    break;
            }
            // If setting the image throws, the error is logged with a 1-based page number
            // (position 2 logs "NO.3") and the activity finishes; the page is still built and
            // returned.
            try{
                imageView.setResourceImage(resId);
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe", "Error when showing guide page NO." + (position + 1) + "\nError detail : " + e.toString());
                GuideActivity.this.finish();
            }
            int visibility;
            // Only the last page, position 4, shows the closing button and uses the dark
            // background; the other pages keep a transparent background with the button GONE.
            if (position == 4){
                visibility = View.VISIBLE;
                itemView.setBackgroundColor(Color.parseColor("#232323"));
            } else {
                visibility = View.GONE;
                itemView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            View btn = itemView.findViewById(R.id.guide_button);
            btn.setVisibility(visibility);
            btn.setOnTouchListener(new HelpMethods.OnTouchEffect1());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    System.gc();
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, since that view is also the key object.
            container.removeView((View) object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Both arrows are shown first and then hidden at the ends; position is the leftmost page
         * on screen, so while swiping from page 3 toward 4 it stays 3 and forward remains visible
         * until page 4 settles.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
            if (position == 0) {
                back.setVisibility(View.GONE);
            }
            if (position == 4) {
                forward.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
