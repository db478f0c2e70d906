/*
 * Supplies a ViewPager with one RcmmdPagerItem page per Section. setSections builds every page up
 * front and hands each one the preview interface and scroll listener held at that moment, so
 * setPreviewInterface and setOnScrollListener must be called before setSections to reach those
 * pages. The banner header is attached only to the first page. instantiateItem binds each page to
 * its section and adds it to the container, and returning POSITION_NONE from getItemPosition makes
 * every notifyDataSetChanged rebuild the pages the pager holds.
 */
package com.bellatec.facehub.rcmmdPage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

class RcmmdPagerAdapter extends PagerAdapter {
    /**
     * Stays null until setOnScrollListener is called; if it is still null when setSections runs,
     * each page is given null for its list's scroll listener.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private ArrayList<Section> sections = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ArrayList<RcmmdPagerItem> pagerItems = new ArrayList<>();
    private Context context;
    private View bannerHeaderView;
    /**
     * A no-op default, so pages built before setPreviewInterface still get a non-null interface.
     */
    private PreviewInterface previewInterface = new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {

        }

        @Override
        public void onHidePreview() {

        }
    };

    public RcmmdPagerAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The view is kept for pages created later; of the pages that already exist, only page 0 gets
     * it.
     */
    public void setBannerHeaderView(View bannerHeaderView) {
        this.bannerHeaderView = bannerHeaderView;
        if(pagerItems.size() > 0){
            pagerItems.get(0).setBannerHeader(bannerHeaderView);
        }
        notifyDataSetChanged();
    }

    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    public void setSections(ArrayList<Section> sections) {
        // Copies the caller's list, so later changes to that list do not alter getCount until
        // setSections is called again.
        this.sections = new ArrayList<>(sections);
        // The old pages are discarded and rebuilt in step with sections, so pagerItems.get(i)
        // always belongs to sections.get(i).
        this.pagerItems.clear();
        for(int i = 0; i < sections.size(); i ++){
            RcmmdPagerItem pagerItem = new RcmmdPagerItem(context);
            pagerItem.setPreviewInterface(previewInterface);
            pagerItem.setOnScrollListener(onScrollListener);
            if(i == 0){
                pagerItem.setBannerHeader(bannerHeaderView);
            }
            pagerItems.add(pagerItem);
        }

        notifyDataSetChanged();
    }

    public ArrayList<RcmmdPagerItem> getPagerItems(){
        return pagerItems;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RcmmdPagerItem pagerItem = null;
        if(pagerItems.get(position)!=null){
            pagerItem = pagerItems.get(position);
            Section section = sections.get(position);
            pagerItem.setSection(section);
            // This is reapplied on every instantiation; setBannerHeader ignores null and an
            // unchanged view, so the header is never added twice.
            if(position == 0){
                pagerItem.setBannerHeader(bannerHeaderView);
            }
            container.addView(pagerItem);
        }
        return pagerItem;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate its pages on each
        // notifyDataSetChanged, so setSection and its server fetch run again for them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is itself the view added to the container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }
}
