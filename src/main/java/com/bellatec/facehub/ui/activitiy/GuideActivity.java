/*
 * Shows a five-page first-run guide in a ViewPager over a background image, with one indicator dot
 * per page and back/forward markers that hide on the first and last pages. Tapping a page moves to
 * the next one, and tapping the last page calls exitThis. The back key is ignored and swipe-back
 * is disabled. onCreate records hasShownGuide=true in the "guide" preferences as soon as it runs.
 * GuidePagerAdapter inflates pages on demand, and PageChangeListener keeps the dots in step with
 * the selected page.
 */
package com.bellatec.facehub.ui.activitiy;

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
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.ViewUtils;

public class GuideActivity extends BaseSwipeActivity {
    /**
     * This count sets the number of pages, the number of dots and the last-page checks;
     * instantiateItem only has drawables for positions 0 to 4.
     */
    private static final int GUIDE_COUNT = 5;
    private Context context;
    private ViewPager pager;
    private LinearLayout pointsContainer;
    private LayoutInflater mLayoutInflater;
    private View back, forward;
    private GuidePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setSwipeBackEnable(false);
        context = this;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pager = (ViewPager) findViewById(R.id.guide_pager);
        back = findViewById(R.id.back_page);
        forward = findViewById(R.id.forward_page);
        pointsContainer = (LinearLayout) findViewById(R.id.guide_points);

        findViewById(android.R.id.content).setOnTouchListener(new OnTouchDoNothing());

        adapter = new GuidePagerAdapter();
        pager.setAdapter(adapter);

        initPoints();

        // The pager keeps up to two pages on each side of the current one alive, so with five
        // pages most of them stay inflated.
        pager.setOffscreenPageLimit(2);
        SpImageView bgDrawer = (SpImageView) this.findViewById(R.id.guide_background);
        bgDrawer.displayImage(R.drawable.guide_background);

        pager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so it does not fire for the start
        // position; initPoints already selects dot 0.
        pager.setOnPageChangeListener(new PageChangeListener());

        // The flag is saved on creation, not on exit, so leaving the guide midway still counts as
        // shown.
        SharedPreferences sharedPref = getSharedPreferences("guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hasShownGuide", true);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the guide is shown
    }

    /**
     * Adds GUIDE_COUNT dots with an 8 dp left margin each, with only the first one selected.
     */
    public void initPoints() {
        for (int i = 0; i < GUIDE_COUNT; i++) {
            ImageView point = new ImageView(FacehubApi.getContext());
            if (i == 0) {
                point.setImageResource(R.drawable.guide_point_select);
            } else {
                point.setImageResource(R.drawable.guide_point_normal);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ViewUtils.dip2px(8);
            point.setLayoutParams(layoutParams);
            pointsContainer.addView(point);
        }
    }

    /**
     * Every dot except the one at index is reset; an index outside the range leaves them all
     * unselected.
     */
    private void selectPoint(int index) {
        for (int i = 0; i < pointsContainer.getChildCount(); i++) {
            ImageView point = (ImageView) pointsContainer.getChildAt(i);
            if (index == i) {
                point.setImageResource(R.drawable.guide_point_select);
            } else {
                point.setImageResource(R.drawable.guide_point_normal);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both markers are shown again on every scroll event and then hidden at the ends. For
            // example, dragging back from page 4 reports position 3, so forward reappears.
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
            if (position == 0) {
                back.setVisibility(View.GONE);
            }
            if (position == GUIDE_COUNT - 1) {
                forward.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class OnPageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // On page 2 this animates to page 3; on page 4, the last page, it leaves the guide.
            int currentItem = pager.getCurrentItem();
            if (currentItem < GUIDE_COUNT - 1) {
                pager.setCurrentItem(currentItem + 1, true);
            } else {
                exitThis();
            }
        }
    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any notifyDataSetChanged rebuild every page.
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
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.guide_item, container, false);
            SpImageView imageView = (SpImageView) itemView.findViewById(R.id.guide_image);
            // Page 0's image is the fallback for any position outside 0 to 4.
            int resId = R.drawable.guide_page_0;
            switch (position){
                case 0:resId=R.drawable.guide_page_0;break;
                case 1:resId=R.drawable.guide_page_1;break;
                case 2:resId=R.drawable.guide_page_2;break;
                case 3:resId=R.drawable.guide_page_3;break;
                case 4:resId=R.drawable.guide_page_4;break;
            }

            // If the image cannot be shown, the error is logged and the activity finishes, but the
            // view is still added and returned to the pager.
            try{
                imageView.displayImage(resId);
            }catch(Exception e){
                e.getStackTrace();
                Logger.e("hehe", "Error when showing guide page NO."+(position+1)+"\nError detail : "+e);
                finish();
            }

            container.addView(itemView);
            itemView.setOnClickListener(new OnPageClick());
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned as the page's key object.
            container.removeView((View) object);
        }
    }
}
