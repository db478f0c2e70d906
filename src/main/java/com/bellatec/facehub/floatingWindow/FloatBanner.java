/*
 * Shows emoticons as a swipeable ViewPager of grid pages, counted at eight items per page. Items
 * come either from a list id looked up in FacehubApi's list container or from an emoticon list
 * handed in directly, and isListMode picks which source every page reads. Paging shows as dots, or
 * as "n/m" text once a list reaches MAX_COUNT pages. The view registers on the default EventBus
 * and reruns setList when a ThemeGetEvent names the current list id. A missing or empty source
 * shows the null page.
 */
package com.bellatec.facehub.floatingWindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.ThemeGetEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.ResizablePager;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FloatBanner extends FrameLayout {

    private FloatNavDots dots;
    private TextView pageText;
    private ResizablePager gridPager;

    private Context context;

    /**
     * Set by setList and setEmoticons and returned by the adapter's getCount, so it has to be
     * updated before each notifyDataSetChanged.
     */
    private int pageCount = 0; // 滑动banner 的个数

    /**
     * At eight per page, 79 or 80 items give 10 pages and switch to text, while 72 items give 9
     * pages and keep the dots.
     */
    private final int MAX_COUNT = 10;//分页导航的dot数超过此数量后转为文字提示 "1/6>"形式

    /**
     * Handed to every grid adapter built in instantiateItem; setSendType rebuilds the pages so the
     * new value reaches them.
     */
    private String sendType = "qq";

    private boolean isListMode = true;//是否 List 模式

    /**
     * In list mode the pages read from this id, and incoming ThemeGetEvent ids are compared
     * against it.
     */
    private String currentListId;
    /**
     * In emoticon mode this is the caller's own list as passed in, so clear() empties it for the
     * caller too.
     */
    private ArrayList<Emoticon> emoticons = new ArrayList<>();

    private View whiteShade;//表情下面的亮白阴影

    public FloatBanner(Context context) {
        super(context);
        constructView(context);
    }

    public FloatBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public FloatBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }
    public void setSendType(String type){
        this.sendType = type;

        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Relies on pagerAdapter having been created in constructView, which every constructor runs
     * first.
     */
    public void notifyDataSetChanged(){
        pagerAdapter.notifyDataSetChanged();
    }

    private void constructView(Context context){
        this.context = context;
        View mainView = LayoutInflater.from(context).inflate(R.layout.float_banner, null);
        addView(mainView);

        dots = (FloatNavDots) findViewById(R.id.dots);
        pageText = (TextView) findViewById(R.id.page_text);

        gridPager = (ResizablePager) findViewById(R.id.grid_pager);
        // The adapter has to exist before setList, setEmoticons or setSendType run, since each of
        // them notifies it.
        pagerAdapter = new GridPagerAdapter();
        gridPager.setAdapter(pagerAdapter);
        gridPager.addOnPageChangeListener(new GridPageChange());

        // A second grid whose adapter gets setBackGround(true) and is never given a page or
        // emoticons, so it does not change with paging.
        GridView gridViewBack = (GridView) findViewById(R.id.float_grid_back);
        FloatGridAdapter adapter = new FloatGridAdapter(context);
        adapter.setBackGround(true);
        gridViewBack.setAdapter(adapter);

        showNullPage(false);

        whiteShade = findViewById(R.id.search_white_shade);

        // A failure here is only logged; onAttachedToWindow registers again if the view is not
        // registered.
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){
            Logger.e("float" , "FloatBanner 注册EventBus出错 : " + e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice when the constructor already did; after a detach it
        // registers the view again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on every detach so the bus keeps no reference to a detached banner.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
    /**
     * EventBus calls this on the main thread for every ThemeGetEvent; it reloads only in list mode
     * when themeId matches, such as when a list that was missing from the container on the first
     * setList has since been fetched.
     */
    public void onEventMainThread(ThemeGetEvent themeGetEvent){
        if (isListMode && themeGetEvent.themeId.equals(currentListId)){
            //如果当前的是isListMode,并且被get的listId等于当前listId (用当前listId才能从listContainer从读取)
            setList(currentListId);
        }
    }
    /*
    * 从listId显示一个居中的表情*/
    public void setList(String listId){
        isListMode = true;
        this.currentListId = listId;
        // A new empty list, so a list handed in by setEmoticons is left as it was.
        emoticons = new ArrayList<>();

        // The list is looked up on each call; a null result means it is not in the container yet
        // and is treated like an empty list.
        com.bellatec.facehub.models.List list = FacehubApi.getApi().getListContainer().get(listId);
        if (list == null){
            showNullPage(true);
            pageCount = 0;
            pagerAdapter.notifyDataSetChanged();
        }else {
            if (list.getCount() <= 0){
                showNullPage(true);
                pageCount = 0;
                pagerAdapter.notifyDataSetChanged();
            }else {
                showNullPage(false);
                // Float division and then the ceiling: 17 items give 17 / 8 = 2.125, which becomes
                // 3 pages.
                pageCount = (int) Math.ceil((float) list.getCount() / 8);
                if (pageCount >= MAX_COUNT) {
                    dots.setVisibility(GONE);
                    pageText.setVisibility(VISIBLE);
                    pageText.setText("  1/" + pageCount + " >");
                    pagerAdapter.notifyDataSetChanged();
                    gridPager.setCurrentItem(0);
                } else {
                    pageText.setVisibility(GONE);
                    dots.setVisibility(VISIBLE);

                    dots.setCount(pageCount);
                    pagerAdapter.notifyDataSetChanged();
                    if (pageCount > 0) {
                        gridPager.setCurrentItem(0);
                        dots.setCurrent(0);
                    }
                }
            }
        }
    }
    public String getCurrentListId(){return currentListId;}
    /*
    * 从表情列表显示一个居中的表情
    * */
    public void setEmoticons(ArrayList<Emoticon> emoticons){
        // Pages switch to reading from this list, which is stored as given rather than copied.
        isListMode = false;
        this.emoticons = emoticons;

        if (emoticons.size() <= 0){
            showNullPage(true);
        }else {
            showNullPage(false);
        }

        // Uses the same eight-per-page count as setList, but this path always shows dots, whatever
        // the page count.
        pageCount = (int) Math.ceil((float) emoticons.size() / 8);

        pageText.setVisibility(GONE);
        dots.setVisibility(VISIBLE);
        dots.setCount(pageCount);
        // Rebuilds every page, because getItemPosition returns POSITION_NONE, before jumping back
        // to page 0.
        pagerAdapter.notifyDataSetChanged();
        if (pageCount > 0) {
            gridPager.setCurrentItem(0);
            dots.setCurrent(0);
        }
    }
    public void clear(){
        // In list mode this empties the fresh list made by setList; in emoticon mode it empties
        // the list passed to setEmoticons.
        emoticons.clear();
        notifyDataSetChanged();
    }
    public void showWhiteShade(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE for the shade found in
        // constructView.
        whiteShade.setVisibility(visibility);
    }

    GridPagerAdapter pagerAdapter;

    class GridPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes each notifyDataSetChanged destroy and
            // recreate all pages, so a new mode, list or send type shows at once.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container to get its layout params but added by hand below, as
            // PagerAdapter requires; the returned view is also the key that isViewFromObject
            // compares.
            View itemView = LayoutInflater.from(context).inflate(R.layout.float_grid_pager_item, container , false);

            GridView gridView = (GridView) itemView.findViewById(R.id.float_grid);
            FloatGridAdapter adapter = new FloatGridAdapter(context);
            adapter.setSendType(sendType);
            // Each page gets its own adapter told its page index; list mode passes the id, and
            // emoticon mode passes the shared list.
            if (isListMode)
                adapter.setPage(currentListId, position);
            else
                adapter.setEmoticons(emoticons , position);
            gridView.setAdapter(adapter);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
    }

    class GridPageChange implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // 滑动时暂停图片加载,停止后恢复
        @Override
        public void onPageScrollStateChanged(int state) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // 0, 1 and 2 are ViewPager's idle, dragging and settling scroll states.
            if (state == 0)
                imageLoader.resume();
            else if (state == 1)
                imageLoader.pause();
            else if (state == 2)
                imageLoader.pause();
        }

        @Override
        public void onPageSelected(int position) {
            // Dot visibility shows which indicator setList chose; when the dots are hidden, the
            // text form is updated instead.
            if (dots.getVisibility() == VISIBLE){
                dots.setCurrent(position);
                dots.scrollTo(position);
            }else {
                // Arrows mark the sides where more pages lie: with 12 pages, position 0 shows "
                // 1/12 >", position 11 shows "< 12/12  ", and position 4 shows "< 5/12 >".
                if(position == 0)
                    pageText.setText("  1/" + pageCount + " >");
                else if(pageCount == position + 1)
                    pageText.setText("< " + (position + 1) + "/" + pageCount + "  ");
                else
                    pageText.setText("< " + (position + 1) + "/" + pageCount + " >");
            }

        }
    }

    /**
     * Looks up page_null on each call; setList and setEmoticons use it to show the null page when
     * there is nothing to page through.
     */
    public void showNullPage(boolean doShow){
        if (doShow)
            findViewById(R.id.page_null).setVisibility(VISIBLE);
        else
            findViewById(R.id.page_null).setVisibility(GONE);
    }


}
