package com.bellatec.facehub.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drag to reorder, handed to the adapter. A drag is started by the caller
 * (ItemTouchHelper.startDrag, from a drag handle), not by a long press; swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * What the adapter does with the gestures.
     */
    public interface ItemTouchHelperAdapter {
        /**
         * The dragged row passes over another one; false refuses the move.
         */
        boolean onItemMove(int fromPosition, int toPosition);

        /**
         * Reached only from onSwiped, which never runs while swiping is off.
         */
        void onItemDismiss(int position);

        /**
         * The dragged row is let go.
         */
        void onItemDrop();
    }

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down. No swipe directions are given.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // On true, ItemTouchHelper takes the row as moved to the target position, so the adapter
        // must move its data and notify the move itself.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when a drag ends, even one that moved nothing, so onItemDrop can come without any
        // onItemMove.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onItemDrop();
    }
}
