/*
 * A vertical list whose position 0 is a banner header and whose positions 1 to n show the section
 * names at index position - 1. setSections and addSections copy names into mSections and redraw
 * every row, while setBanners copies banners and redraws only the header. Binding the header
 * passes those banners to the header's own pager adapter, which builds one image page per banner.
 * Tapping a banner of type "package" opens PackageDetailActivity with the banner's content as
 * "package_id".
 */
package com.bellatec.facehub.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.adapter.viewholder.SectionViewHolder;
import com.bellatec.facehub.models.Banners;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Square tab list: item 0 is the banner header, every later item is one section.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these view types, and onCreateViewHolder picks the layout by them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SECTION = 1;

    private LayoutInflater mInflater;
    /**
     * Both lists are owned by the adapter and never replaced, so the setters only change what they
     * hold.
     */
    private List<String> mSections = new ArrayList<>();
    private List<Banners> mBanners = new ArrayList<>();

    public SectionAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The names are copied, so a fixed-size list or a sub list from the caller can be appended to
     * later by addSections.
     */
    public void setSections(List<String> sections) {
        mSections.clear();
        mSections.addAll(sections);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current sections; every row is redrawn, not just the new ones.
     */
    public void addSections(List<String> sections) {
        mSections.addAll(sections);
        notifyDataSetChanged();
    }

    /**
     * Banners live only in the header, so only item 0 is redrawn.
     */
    public void setBanners(List<Banners> banners) {
        mBanners.clear();
        mBanners.addAll(banners);
        // Item 0 always exists, because getItemCount is at least 1 even with no sections, so this
        // is valid on an empty list.
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 3 sections the count is 4, and positions 1 to 3 read
        // mSections indexes 0 to 2.
        return mSections.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.item_square_header, parent, false));
        }
        return new SectionViewHolder(mInflater.inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the branch; a section row at position p shows mSections.get(p
        // - 1), so position 1 shows the first name.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mBannerAdapter.setBanners(mBanners);
        } else {
            ((SectionViewHolder) holder).loadData(mSections.get(position - 1), true);
        }
    }

    /**
     * Header row: a pager with one page per banner.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ViewPager mBannerPager;
        /**
         * Each header holder keeps one pager adapter for its whole life; a bind only replaces that
         * adapter's banners.
         */
        BannerPagerAdapter mBannerAdapter = new BannerPagerAdapter();

        HeaderViewHolder(View itemView) {
            super(itemView);
            mBannerPager = (ViewPager) itemView.findViewById(R.id.square_banner_vp);
            // The adapter is attached before any banners arrive, so the pager starts with zero
            // pages until the first bind.
            mBannerPager.setAdapter(mBannerAdapter);
        }
    }

    /**
     * Pages show the banner's downloaded file; a tap on a "package" banner opens that package.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<Banners> banners = new ArrayList<>();

        void setBanners(List<Banners> banners) {
            // A copy is stored because the outer setBanners clears and refills mBanners; sharing
            // that list would change the page count without a notifyDataSetChanged.
            this.banners = new ArrayList<>(banners);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // the same object.
            return view == object;
        }

        /**
         * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a banner whose file has
         * just been downloaded is drawn again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Held in a final local so the click listener built below refers to this page's
            // banner.
            final Banners banner = banners.get(position);
            SpImageView image = new SpImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.displayFile(banner.getFilePath());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on banners of any other type, or with a null type, do nothing.
                    if ("package".equals(banner.type)) {
                        Intent intent = new Intent(v.getContext(), PackageDetailActivity.class);
                        intent.putExtra("package_id", banner.content);
                        v.getContext().startActivity(intent);
                    }
                }
            });
            // The page must be added to the container before it is returned; it fills the whole
            // page.
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned for this page.
            container.removeView((View) object);
        }
    }
}
