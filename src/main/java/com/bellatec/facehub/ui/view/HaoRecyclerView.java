package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bellatec.facehub.interfaces.LoadMoreListener;

import java.util.List;

/**
 * A RecyclerView that asks for more items at its end. Its adapter is shown with a LastItemView
 * after the last item, a whole row wide in any layout manager, which shows the load-more state:
 * setLoading (loading), setEnd (nothing more), setError (no network) and complete (hidden).
 *
 * When a scroll stops with the last item in view, it sets loading and calls the LoadMoreListener,
 * unless it is loading already, the end was reached or there are no items yet. After an error the
 * next such scroll asks again; after the end only complete (a fresh list) lets it ask again.
 */
public class HaoRecyclerView extends RecyclerView {

    /**
     * The one footer view; its item type is the load-more state that checkLoadMore reads.
     */
    private final LastItemView mFooter;
    private LoadMoreListener mLoadMoreListener;

    public HaoRecyclerView(Context context) {
        this(context, null);
    }

    public HaoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFooter = new LastItemView(context);
        // Starts hidden, so the first scroll to the end may ask for more.
        complete();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checking only when a scroll stops asks once per scroll, however many times the
                // end passes by during a fling.
                if (newState == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoading() {
        mFooter.setItemType(LastItemView.LOADMORE);
    }

    public void setEnd() {
        mFooter.setItemType(LastItemView.EMPTY);
    }

    public void setError() {
        mFooter.setItemType(LastItemView.ERROR);
    }

    /** A load has finished: hides the footer, and the next scroll to the end may load again. */
    public void complete() {
        mFooter.setItemType(LastItemView.HIDE);
    }

    /** The adapter is shown wrapped, with the footer after its items; getAdapter returns the wrapper. */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // Unhooks the previous wrapper from the caller's previous adapter, so its changes stop
        // reaching this view.
        if (old instanceof FooterAdapter) ((FooterAdapter) old).release();
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // A grid set after the adapter is given its footer span here; one set before gets it when
        // the adapter attaches.
        if (getAdapter() instanceof FooterAdapter) spanFooter();
    }

    private void checkLoadMore() {
        Adapter adapter = getAdapter();
        if (mLoadMoreListener == null || !(adapter instanceof FooterAdapter)) return;
        int type = mFooter.getItemType();
        // LOADMORE and EMPTY block the request; HIDE and ERROR let it through.
        if (type == LastItemView.LOADMORE || type == LastItemView.EMPTY) return;
        // Counts the caller's items only, not the footer. With 20 items it asks once position 19
        // is in view.
        int itemCount = ((FooterAdapter) adapter).mAdapter.getItemCount();
        // The footer may have no height, so the last item being in view is what counts.
        if (itemCount == 0 || findLastVisiblePosition() < itemCount - 1) return;
        setLoading();
        mLoadMoreListener.onLoadMore();
    }

    /**
     * Any other layout manager gives NO_POSITION, which is below every last position, so
     * checkLoadMore never asks there.
     */
    private int findLastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            // One position per span; the largest is the last item in view.
            for (int position : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }

    /** Makes a GridLayoutManager give the footer all its columns. */
    private void spanFooter() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // This runs on every setLayoutManager and on every attach; a second wrapper would wrap the
        // first.
        if (lookup instanceof FooterSpanSizeLookup) return;
        grid.setSpanSizeLookup(new FooterSpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                FooterAdapter adapter = (FooterAdapter) getAdapter();
                // The adapter is looked up on every call, so a later setAdapter is followed; other
                // positions keep the grid's previous lookup.
                if (adapter != null && adapter.isFooter(position)) return grid.getSpanCount();
                return lookup.getSpanSize(position);
            }
        });
    }

    /**
     * Gives the footer layout params of the current layout manager, a whole row wide. It runs when
     * the footer is bound: a StaggeredGridLayoutManager reads the full span before the
     * RecyclerView would swap in params of its own.
     */
    private void fitFooterToLayout() {
        LayoutManager layout = getLayoutManager();
        ViewGroup.LayoutParams current = mFooter.getLayoutParams();
        // Params the layout manager accepts are kept, so binding the footer again leaves them
        // alone.
        if (current instanceof LayoutParams && layout.checkLayoutParams((LayoutParams) current)) return;
        LayoutParams params = layout.generateLayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
        mFooter.setLayoutParams(params);
    }

    private abstract static class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(LastItemView footer) {
            super(footer);
        }
    }

    /** The caller's adapter with one more item, the footer, after its own. */
    private class FooterAdapter extends Adapter<ViewHolder> {
        /**
         * The caller's adapter must not use this value as one of its own view types.
         */
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;

        final Adapter<ViewHolder> mAdapter;

        // The caller notifies its own adapter; the changes are passed on with the same positions,
        // as the footer comes after all of them.
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only ever reports a move of one item.
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        @SuppressWarnings("unchecked")
        FooterAdapter(Adapter adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(mObserver);
            // The wrapper has stable ids exactly when the caller's adapter has them; the footer's
            // id is NO_ID.
            setHasStableIds(mAdapter.hasStableIds());
        }

        void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        boolean isFooter(int position) {
            // The footer sits just after the caller's items, at a position equal to their count.
            return position == mAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mAdapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? NO_ID : mAdapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) return mAdapter.onCreateViewHolder(parent, viewType);
            fitFooterToLayout();
            // Every footer holder wraps the same mFooter view.
            return new FooterHolder(mFooter);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer has no data to bind; only its layout params are checked.
            if (holder instanceof FooterHolder) fitFooterToLayout();
            else mAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FooterHolder) fitFooterToLayout();
            else mAdapter.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) mAdapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            // The footer's holder is never kept when it fails to recycle.
            return !(holder instanceof FooterHolder) && mAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) mAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) mAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Covers a GridLayoutManager set before the adapter.
            spanFooter();
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
