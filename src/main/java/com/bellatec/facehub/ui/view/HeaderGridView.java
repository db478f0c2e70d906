package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items, each header a whole row wide, as ListView has.
 * Headers are added before setAdapter; the grid then wraps the adapter, so getAdapter returns the
 * wrapper, while the item positions the grid reports count the header cells too (one header row
 * takes as many positions as there are columns). After the HeaderGridView of the Android Open
 * Source Project (Apache License 2.0).
 */
public class HeaderGridView extends GridView {

    /** Each header inside the FullWidthFixedViewLayout that holds it. */
    private final ArrayList<View> mHeaderContainers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
        initHeaderGridView();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderGridView();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeaderGridView();
    }

    private void initHeaderGridView() {
        // A header is laid out in its row's first cell and is wider than that cell.
        super.setClipChildren(false);
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        // Ignored: the headers are drawn past their cells.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring settles the column count; a change alters the number of placeholders and
        // notifies the grid.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Adds a header row above the items. It must be called before setAdapter, as with ListView;
     * headers are kept in the order they are added.
     */
    public void addHeaderView(View v) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && !(adapter instanceof HeaderViewGridAdapter)) {
            throw new IllegalStateException(
                    "Cannot add header view to grid -- setAdapter has already been called.");
        }
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        // The wrapper holds this same list, so a header added after setAdapter changes its count
        // once it is notified.
        mHeaderContainers.add(container);
        if (adapter != null) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaderContainers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the adapter is not wrapped, and any later addHeaderView throws.
        if (mHeaderContainers.size() > 0) {
            HeaderViewGridAdapter headerAdapter = new HeaderViewGridAdapter(mHeaderContainers, adapter);
            int numColumns = getNumColumns();
            // Below 2 the wrapper stays at one column until onMeasure gives it the real count.
            if (numColumns > 1) {
                headerAdapter.setNumColumns(numColumns);
            }
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * How far the grid is scrolled down from its top, in pixels, worked out from its first visible
     * row: every row of items is rowHeight tall and, when hasHeader, the first row is a header row
     * headerHeight tall (with any gap below it).
     */
    public int getGridScrollY(boolean hasHeader, int headerHeight, int rowHeight) {
        View first = getChildAt(0);
        if (first == null) return 0;
        // Example: 3 columns and a first visible position of 7 give row 2; with a header 200 tall
        // and rows 150 tall, 350 pixels lie above it, and with no top padding and the first
        // child's top at -40 the result is 390.
        int row = getFirstVisiblePosition() / Math.max(getNumColumns(), 1);
        int above;
        if (!hasHeader) above = row * rowHeight;
        else if (row == 0) above = 0;
        else above = headerHeight + (row - 1) * rowHeight;
        return above + getPaddingTop() - first.getTop();
    }

    /** Holds a header and measures it as wide as the grid's content, not as its cell. */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Kept in the measure mode it was given; only the size is replaced.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Puts each header in the first cell of a row of its own and fills the rest of that row with
     * invisible placeholders as tall as the header, then the wrapped adapter's items.
     */
    private static class HeaderViewGridAdapter implements WrapperListAdapter {
        // Tells the grid when the number of columns or of headers changes, which changes the
        // number of placeholders.
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private final ListAdapter mAdapter;
        private final ArrayList<View> mHeaderContainers;
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ArrayList<View> headerContainers, ListAdapter adapter) {
            mAdapter = adapter;
            mHeaderContainers = headerContainers;
        }

        private int getHeadersCount() {
            return mHeaderContainers.size();
        }

        void setNumColumns(int numColumns) {
            if (numColumns < 1) return;
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        private int headerCells() {
            // Example: 2 headers and 3 columns take 6 cells, so the wrapped adapter's item 0 is at
            // position 6.
            return getHeadersCount() * mNumColumns;
        }

        @Override
        public boolean isEmpty() {
            // Headers alone keep the grid from being empty.
            return (mAdapter == null || mAdapter.isEmpty()) && getHeadersCount() == 0;
        }

        @Override
        public int getCount() {
            return headerCells() + (mAdapter != null ? mAdapter.getCount() : 0);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Placeholders are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the header's own cell, the first in its row, can be enabled.
            if (position < headerCells()) return position % mNumColumns == 0;
            return mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) return null;
            return mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells() || mAdapter == null) return -1;
            return mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                // Example: with 3 columns, position 4 is in header 1's row and is a placeholder.
                View headerViewContainer = mHeaderContainers.get(position / mNumColumns);
                if (position % mNumColumns == 0) return headerViewContainer;
                if (convertView == null) convertView = new View(parent.getContext());
                // GridView makes a row as tall as the last cell it measures in it, so the
                // placeholders take the header's height.
                convertView.setVisibility(View.INVISIBLE);
                // Uses the header's height from its last layout; before the header is first laid
                // out it is 0.
                convertView.setMinimumHeight(headerViewContainer.getHeight());
                return convertView;
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Placeholders get a type after the wrapped adapter's; headers are not recycled.
                if (position % mNumColumns != 0) return mAdapter != null ? mAdapter.getViewTypeCount() : 1;
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for placeholders; headers use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which
            // is not counted.
            return mAdapter != null ? mAdapter.getViewTypeCount() + 1 : 2;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid hears both changes to headers or columns, from this wrapper, and changes to
            // items, from the wrapped adapter.
            mDataSetObservable.registerObserver(observer);
            if (mAdapter != null) mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            if (mAdapter != null) mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }
}
