/*
 * Shows emoticons as swipeable pages of eight-cell grids, layered with navigation dots, a backdrop
 * grid, an empty-page marker and a white shade from the inflated float_banner layout. Content
 * comes from setList, which looks a list up by id in the FacehubApi list container, or from
 * setEmoticons, which takes the caller's array. Both set isListMode, recompute pageCount and
 * rebuild the pager. When GridPagerAdapter builds a page it reads pageCount, isListMode,
 * currentListId, emoticons and packName from this view and hands them to a new FloatGridAdapter.
 * GridPageChange keeps the dots in step with the selected page.
 */
package com.bellatec.facehub.floatingWindow.floatBanner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.R;
import com.bellatec.facehub.floatingWindow.floatBanner.floatGridPager.FloatGridAdapter;
import com.bellatec.facehub.ui.view.ResizablePager;
import com.bellatec.facehub.floatingWindow.floatBanner.floatNavDots.FloatNavDots;

import java.util.ArrayList;

public class FloatBanner extends FrameLayout {
    private Context context;
    private FloatNavDots dots;
    private ResizablePager gridPager;
    /**
     * Package-visible and created once in initView, so setPackName, setList and setEmoticons can
     * all ask it to rebuild pages.
     */
    GridPagerAdapter pagerAdapter;
    /**
     * Number of pages the pager exposes; ceil(item count / 8), matching the eight cells per grid
     * page.
     */
    private int pageCount = 0;
    private String packName = "";
    private String currentListId;
    /**
     * Chooses the page source in instantiateItem: the list id when true, the emoticons array when
     * false.
     */
    private boolean isListMode = true;
    private  ArrayList<Emoticon> emoticons = new    ArrayList<>();
    private View whiteShade;

    public FloatBanner(Context context) {
        super(context);
        initView(context);
    }
    public FloatBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public FloatBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    /**
     * Already built pages captured the old name in their grid adapters, so the pager is refreshed
     * to rebuild them with the new one.
     */
    public void setPackName(String pack_name){
        this.packName = pack_name;
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }
    private void initView(Context c){
        this.context = c;
        // Inflated without a parent and then added, so the layout's root becomes the only child of
        // this FrameLayout.
        View mainView = LayoutInflater.from(c).inflate(R.layout.float_banner, null);
        addView(mainView);

        dots = (FloatNavDots)findViewById(R.id.dots);
        gridPager = (ResizablePager)findViewById(R.id.grid_pager);
        pagerAdapter = new GridPagerAdapter();
        gridPager.setAdapter(pagerAdapter);
        gridPager.setOnPageChangeListener(new GridPageChange());

        // The backdrop grid runs its adapter in background mode, which hides every cell and leaves
        // only the grid's empty frame behind the pages.
        GridView gridViewBack = (GridView)findViewById(R.id.float_grid_back);
        FloatGridAdapter adp = new FloatGridAdapter(c);
        adp.setBackGround(true);
        gridViewBack.setAdapter(adp);
        showNullPage(false);
        whiteShade = findViewById(R.id.white_shade);
    }
    /**
     * A null or unknown id, or an empty list, only shows the empty-page marker and skips the pager
     * update.
     */
    public void setList(@Nullable String list_id){
        isListMode = true;
        currentListId = list_id;
        emoticons = new ArrayList<>();
        List list = (List)FacehubApi.getApi().getListContainer().get(list_id);
        if (list == null || list.getCount() <= 0){
            showNullPage(true);
        }
        else {
            showNullPage(false);
            // For example, a list of 17 gives 17 / 8 = 2.125, rounded up to 3 pages.
            pageCount = (int) Math.ceil( (float)((float)list.getCount() / (float) 8) );
            dots.setCount(pageCount);
            pagerAdapter.notifyDataSetChanged();
            if (pageCount > 0) {
                // Going back to page 0 and resetting the dots keeps both in step when the page
                // count changes.
                gridPager.setCurrentItem(0);
                dots.setCurrent(0);
            }
        }
    }

    public String getCurrentListId() {
        return currentListId;
    }

    /**
     * Keeps the caller's list itself; pages read it when they are instantiated.
     */
    public void setEmoticons(ArrayList<Emoticon>emoticons){
        this.isListMode = false;
        this.emoticons = emoticons;
        if (emoticons.size() <= 0){
            showNullPage(true);
        }
        else {
            showNullPage(false);
        }
        // Worked even when empty: 0 items gives 0 pages and the dots are set to zero.
        pageCount = (int) Math.ceil( (float)((float)emoticons.size() / (float) 8) );
        dots.setCount(pageCount);
        pagerAdapter.notifyDataSetChanged();
        if (pageCount > 0) {
            gridPager.setCurrentItem(0);
            dots.setCurrent(0);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void showWhiteShade(int vis){
        whiteShade.setVisibility(vis);
    }
    public void showNullPage(boolean isShow){
        if (isShow){
            findViewById(R.id.page_null).setVisibility(VISIBLE);
        }
        else{
            findViewById(R.id.page_null).setVisibility(GONE);
        }
    }
    class GridPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
            // so mode, list and pack name changes reach pages already on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added to the container below, because the pager
            // expects instantiateItem to add the page itself.
            View pageView = LayoutInflater.from(context).inflate(R.layout.float_grid_pager_item, container, false);
            GridView gridView = (GridView)pageView.findViewById(R.id.float_grid);
            FloatGridAdapter adp = new FloatGridAdapter(context);
            adp.setPackName(packName);
            if (isListMode)
                adp.setPage(currentListId, position);
            else
                adp.setEmoticons(emoticons,position);
            gridView.setAdapter(adp);
            container.addView(pageView);
            // The page view is its own key object, which is why isViewFromObject compares by
            // identity.
            return pageView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }
    }
    class GridPageChange implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Only the final selection moves the dots; scroll progress is ignored.
            dots.setCurrent(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
