/*
 * Shows a five-page swipeable image guide that can't be left with the back key. The only exits are
 * the button on the last page or a failed image load, and both call finish. A page-change listener
 * hides the back arrow on the first page and the forward arrow on the last. Opening the screen at
 * all marks the guide as shown in the "guide" preferences.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.settingActivity.OnTouchDoNothing;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;

public class GuideActivity extends FragmentActivity {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewPager pager;
    private View back, forward;

    /**
     * Display width in pixels, read once in onCreate.
     */
    private int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco is set up before setContentView so the image pipeline is ready when the layout's
        // views are inflated.
        Fresco.initialize(this);
        setContentView(R.layout.activity_guide);

        context = this;
        mLayoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        // The flag is written as soon as the guide opens, not when it is finished. commit writes
        // it synchronously.
        SharedPreferences sharedPref = getSharedPreferences("guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hasShowGuide", true);
        editor.commit();


    }

    /**
     * Left empty so the back key does nothing and the user can't skip the guide this way.
     */
    @Override
    public void onBackPressed() {
    }

    /* Adapter & listener */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must stay in step with the switch cases 0 to 4 below and the "== 4" last-page checks
            // here and in PageChangeListener.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.guide_item, container, false);
            DynamicHeightDraweeView imageView = (DynamicHeightDraweeView) itemView.findViewById(R.id.guide_image);

            // Default for any position the switch doesn't list.
            int resId = R.drawable.guide_page1;

            switch (position) {
                case 0:     resId = R.drawable.guide_page1;     break;
                case 1:     resId = R.drawable.guide_page2;     break;
                case 2:     resId = R.drawable.guide_page3;     break;
                case 3:     resId = R.drawable.guide_page4;     break;
                case 4:     resId = R.drawable.guide_page5;     break;
            }

            // If the image fails, the error is logged with a 1-based page number (position 2 logs
            // "NO.3") and the whole guide closes.
            try {
                imageView.setResourceImage(resId);
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe", "Error when showing guide page NO."+(position+1)+"\n" + "Error detail : " + e.toString() );
                finish();
            }

            // Only the last page (position 4) gets the visible exit button and the dark
            // background; every other page is transparent with the button gone.
            int visibility = View.GONE;
            if (position == 4) {
                visibility = View.VISIBLE;
                itemView.setBackgroundColor(Color.parseColor("#232323"));
            }
            else {
                itemView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            View btn = itemView.findViewById(R.id.guide_button);
            btn.setVisibility(visibility);
            btn.setOnTouchListener(new HelpMotheds.OnTouchEffect1());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    System.gc();
                }
            });
            // The page must be added to the container and returned as-is, because isViewFromObject
            // matches pages by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem: the returned object is the page view itself.
            container.removeView((View) object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs on every scroll frame. Both arrows are reset, then the one at an end is hidden.
            // position is the leftmost visible page, so the back arrow hides as soon as page 0 is
            // partly shown.
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);

            if (position == 0)  back.setVisibility(View.GONE);
            if (position == 4)  forward.setVisibility(View.GONE);

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
