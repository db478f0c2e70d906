/*
 * Builds a package page from one PackageDetail. Position 0 is a header of one of two layouts,
 * position 1 the favour/share bar, and the package's emoticons follow in the grid. Every bind
 * reads straight from mPackageDetail, so changes to its details list show on the next refresh.
 * Emoticon taps go to the preview listener, and favour taps go to the collect drawer set through
 * setCollectDrawer.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.HeaderHasBgViewHolder;
import com.bellatec.facehub.adapter.viewholder.HeaderNotHasBgViewHolder;
import com.bellatec.facehub.adapter.viewholder.SimpleItemViewHolder;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.ui.view.AreaButtom;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.UtilMethods;

/**
 * 表情包详情: 头部(有背景图时为精选专辑, 否则为精选标签), 收藏分享栏, 然后是包内的表情.
 * Position 0 is the header, position 1 the favor/share bar (an AreaButtom with the id
 * area_item_fl), and the emoticons follow from position 2. Its layouts are the ones of
 * SimpleRvAdapter, the activity's copy of this list.
 */
public class PackageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two header types keep the layouts apart, so a recycled holder is never reused for the
     * other header.
     */
    private static final int TYPE_HEADER_HAS_BG = 0;
    private static final int TYPE_HEADER_NOT_HAS_BG = 1;
    private static final int TYPE_AREA = 2;
    private static final int TYPE_ITEM = 3;

    /**
     * Header and favor/share bar come before the emoticons.
     */
    private static final int HEAD_COUNT = 2;

    private PackageDetail mPackageDetail;
    private CollectDrawer mCollectDrawer;
    private OnShowPreviewClickListener mOnItemClickListener;

    public PackageDetailAdapter(PackageDetail packageDetail) {
        this.mPackageDetail = packageDetail;
    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        this.mCollectDrawer = collectDrawer;
    }

    public void setOnItemClickListener(OnShowPreviewClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // The header layout depends only on whether background_detail is present.
            return mPackageDetail.background_detail != null ? TYPE_HEADER_HAS_BG : TYPE_HEADER_NOT_HAS_BG;
        } else if (position == 1) {
            return TYPE_AREA;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, 12 emoticons give 14 items: the header, the bar, then positions 2 to 13.
        return mPackageDetail.details.size() + HEAD_COUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER_HAS_BG:
                return new HeaderHasBgViewHolder(fullSpan(inflater.inflate(R.layout.item_pkg_header_has_bg, parent, false)));
            case TYPE_HEADER_NOT_HAS_BG:
                return new HeaderNotHasBgViewHolder(fullSpan(inflater.inflate(R.layout.item_pkg_header_not_has_bg, parent, false)));
            case TYPE_AREA:
                return new AreaViewHolder(fullSpan(inflater.inflate(R.layout.item_pkg_area, parent, false)));
            default:
                // Emoticon cells keep a single column span.
                return new SimpleItemViewHolder(inflater.inflate(R.layout.item_pkg_detail_emoticon, parent, false));
        }
    }

    /**
     * In the four-column staggered grid the header rows take the whole width.
     */
    private View fullSpan(View view) {
        // inflate() with the parent gives params from the RecyclerView, which come from its layout
        // manager; with a StaggeredGridLayoutManager they are of that class.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHasBgViewHolder) {
            ((HeaderHasBgViewHolder) holder).loadData(mPackageDetail);
        } else if (holder instanceof HeaderNotHasBgViewHolder) {
            ((HeaderNotHasBgViewHolder) holder).loadData(mPackageDetail);
        } else if (holder instanceof AreaViewHolder) {
            ((AreaViewHolder) holder).mArea.setPackageDetail(mPackageDetail);
        } else {
            // The head rows are skipped, so position 2 maps to details[0].
            final Emoticon emoticon = mPackageDetail.details.get(position - HEAD_COUNT);
            SimpleItemViewHolder itemHolder = (SimpleItemViewHolder) holder;
            itemHolder.loadData(emoticon);
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The whole details list goes along, so the preview can page through the
                        // package.
                        mOnItemClickListener.onItemClick(emoticon, mPackageDetail.details);
                    }
                }
            });
        }
    }

    /**
     * 收藏分享栏: favor opens the collect drawer with all emoticons of the package, the share
     * buttons share the package itself.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder {
        AreaButtom mArea;

        AreaViewHolder(View itemView) {
            super(itemView);
            mArea = (AreaButtom) itemView.findViewById(R.id.area_item_fl);
            // The listener is set once per holder and reads mCollectDrawer and mPackageDetail when
            // tapped. A drawer therefore has to be set before the bar is tapped.
            mArea.setOnFavorListener(new AreaButtom.OnFavorListener() {
                @Override
                public void onFavor() {
                    if (!UtilMethods.checkNet()) {
                        mCollectDrawer.showDrawer(mPackageDetail.details, Preview.PreviewScene.DETAIL);
                    }
                }
            });
        }
    }
}
