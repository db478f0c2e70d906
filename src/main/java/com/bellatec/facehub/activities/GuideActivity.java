/*
 * Runs a five-page swipeable introduction guide with a row of indicator dots and back/forward
 * arrows. onCreate finds the views, installs the adapter that inflates each page from a drawable
 * chosen by position, builds the dots and attaches a page-change listener that keeps dots and
 * arrows in step with the pager. Tapping a page moves to the next one, and tapping the last page
 * calls exitThis. The "hasShownGuide" flag is written to the "guide" preferences as soon as the
 * activity is created.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.SpImageView;

public class GuideActivity extends BaseSwipeActivity {
    /**
     * Shared by the adapter, the dot row and the tap handler; the page drawable switch and the
     * position == 4 check in onPageScrolled are written for exactly five pages.
     */
    private static final int GUIDE_COUNT = 5;
    private LayoutInflater mLayoutInflater;//加载器
    private ViewPager pager;
    private GuidePagerAdapter adapter;
    private Context context;
    private LinearLayout pointsContainer;
    private View back;
    private View forward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setSwipeBackEnable(false);

        context = this;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        pager = (ViewPager) findViewById(R.id.guide_pager);
        back = findViewById(R.id.back_page);
        forward = findViewById(R.id.forward_page);
        pointsContainer = (LinearLayout) findViewById(R.id.guide_points);

        findViewById(android.R.id.content).setOnTouchListener(new OnTouchDoNothing());

        adapter = new GuidePagerAdapter();
        pager.setAdapter(adapter);
        // Dots are built with index 0 already selected, matching setCurrentItem(0) below, because
        // the initial page is shown without going through onPageSelected.
        initPoints();
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener( ));

        // Written on creation rather than on exit, so leaving the guide early still counts as
        // having shown it.
        SharedPreferences sharedPref = getSharedPreferences("guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hasShownGuide", true);
        editor.apply();
    }

    /**
     * Adds one dot per page with an 8dp left margin; the container is never cleared, so a second
     * call would append a second set of dots.
     */
    public void initPoints() {
        for (int i = 0; i < GUIDE_COUNT; i++) {
            ImageView point = new ImageView(FacehubApi.getContext());
            if (i == 0)
                point.setImageResource(R.drawable.guide_point_select);
            else
                point.setImageResource(R.drawable.guide_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ViewUtils.dip2px(8);
            point.setLayoutParams(layoutParams);
            pointsContainer.addView(point);
        }
    }

    /**
     * Loops over the container's real children, so an index outside 0 to count-1 leaves every dot
     * in the normal state.
     */
    private void selectPoint(int index) {
        for (int i = 0; i < pointsContainer.getChildCount(); i++) {
            ImageView point = (ImageView) pointsContainer.getChildAt(i);
            if (index == i)
                point.setImageResource(R.drawable.guide_point_select);
            else
                point.setImageResource(R.drawable.guide_point_normal);
        }
    }

    /**
     * The empty override makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and re-instantiate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return GUIDE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View v = mLayoutInflater.inflate(R.layout.guide_item, container, false);
            SpImageView iv = (SpImageView) v.findViewById(R.id.guide_image);
            // Default used if position falls outside 0 to 4.
            int resId=R.drawable.guide_page_0;
            switch (position){
                case 0:resId=R.drawable.guide_page_0;break;
                case 1:resId=R.drawable.guide_page_1;break;
                case 2:resId=R.drawable.guide_page_2;break;
                case 3:resId=R.drawable.guide_page_3;break;
                case 4:resId=R.drawable.guide_page_4;break;
            }
            // On failure the 1-based page number is logged and the activity finishes, but the view
            // is still added and returned so the pager gets a valid object.
            try {
                iv.setImageResource(resId);
            } catch (Exception e) {
                e.getStackTrace();
                Logger.e("hehe","Error when showing guide page NO."+(position+1) +"\nError detail : "+e);
                finish();
            }
            container.addView(v);
            v.setOnClickListener(new OnPageClick());
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class OnPageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // For example, a tap on page 2 animates to page 3, while a tap on page 4 (GUIDE_COUNT
            // - 1) leaves through exitThis.
            int n = pager.getCurrentItem();
            if (n < GUIDE_COUNT - 1) pager.setCurrentItem(n + 1, true);
            else exitThis();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both arrows are reset to visible first, then hidden at the ends; position is the
            // left page of a drag, so dragging from page 0 toward page 1 keeps the back arrow
            // hidden until page 1 is reached.
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
            if (position == 0) back.setVisibility(View.GONE);
            if (position == 4) forward.setVisibility(View.GONE);
        }

        @Override
        public void onPageSelected(int value) {
            // Keeps the highlighted dot equal to the selected page, whether it was reached by a
            // swipe or by a tap.
            selectPoint(value);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
