package com.bellatec.facehub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.helper.SimpleItemTouchHelperCallback;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.dialog.ListRenameDialog;
import com.bellatec.facehub.ui.dialog.RemoveListDialog;
import com.bellatec.facehub.ui.view.SpImageView;

import java.util.Collections;
import java.util.Vector;

/**
 * 编辑列表: the user's lists in their order, each row with a drag handle, cover, name, rename and
 * delete. The first list is the default (system) one: it stays on top and has no handle. The Vector
 * is the app's own (FacehubApi.getLists()), so a drag reorders the app's lists directly; when the
 * row is let go the new order is sent to the server.
 */
public class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.EditListViewHolder>
        implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    public interface OnDragStartListener {
        void onDragStarted(RecyclerView.ViewHolder holder);
    }

    /**
     * The same Vector as FacehubApi.getLists(): each swap changes the order the rest of the app
     * sees at once, before the server is told.
     */
    private Vector<List> mLists;
    private Context mContext;
    private OnDragStartListener mOnDragStartListener;
    /**
     * Set by a move, cleared when the order has been sent.
     */
    private boolean mMoved;

    public EditListAdapter(Vector<List> lists, Context context) {
        this.mLists = lists;
        this.mContext = context;
    }

    public void setOnStartDragListener(OnDragStartListener listener) {
        this.mOnDragStartListener = listener;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public EditListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_list, parent, false);
        return new EditListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EditListViewHolder holder, int position) {
        final List list = mLists.get(position);
        holder.mName.setText(list.getName());

        // Row 0 is always the default list. Its handle is INVISIBLE rather than GONE, so the row
        // keeps the handle's space.
        if (position == 0) {
            holder.mCover.displayCircleImage(R.drawable.default_system_img);
            holder.mDrag.setVisibility(View.INVISIBLE);
        } else {
            Emoticon cover = list.getCover();
            // A cover still downloading, or without a local path, shows the placeholder instead.
            if (cover != null && cover.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING
                    && cover.getAutoPath() != null) {
                holder.mCover.displayCircleImage(cover.getAutoPath());
            } else {
                holder.mCover.displayCircleImage(R.drawable.default_cover);
            }
            holder.mDrag.setVisibility(View.VISIBLE);
        }

        holder.mDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging starts on touch down on the handle, with no long press; returning false
                // leaves the event to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnDragStartListener != null) {
                    mOnDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });

        holder.mRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListRenameDialog dialog = new ListRenameDialog();
                dialog.setList(list);
                dialog.show(mContext);
            }
        });

        // Only the user's own lists can be deleted.
        if ("user".equals(list.getType())) {
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoveListDialog dialog = new RemoveListDialog();
                    dialog.setContext(mContext);
                    dialog.setList(list);
                    dialog.show(mContext);
                }
            });
        } else {
            // The listener is cleared too, since a recycled holder may still carry the one bound
            // for a user list.
            holder.mDelete.setVisibility(View.GONE);
            holder.mDelete.setOnClickListener(null);
        }
    }

    /**
     * Moves step by step as the dragged row passes the others; the default list at 0 neither moves
     * nor lets another list take its place.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Refusing either end keeps the default list at 0. A drag from 3 to 1 arrives as two
        // calls, 3→2 then 2→1, each a single swap.
        if (fromPosition <= 0 || toPosition <= 0) {
            return false;
        }
        Collections.swap(mLists, fromPosition, toPosition);
        // Moves only this row, so the drag can go on; a full refresh would rebind every row
        // mid-drag.
        notifyItemMoved(fromPosition, toPosition);
        mMoved = true;
        return true;
    }

    /**
     * Swiping is off in the callback; a swiped row would be put back.
     */
    @Override
    public void onItemDismiss(int position) {
        notifyItemChanged(position);
    }

    /**
     * Sends the new order once the dragged row is let go. On success ListApi posts
     * ResultEvent change_lists_location for the other screens.
     */
    @Override
    public void onItemDrop() {
        if (!mMoved) {
            return;
        }
        // Cleared before the request is made, so a failed send is not repeated on a later drop
        // unless the user moves a row again.
        mMoved = false;
        // The whole Vector is sent in its current order.
        FacehubApi.getApi().getListApi().putlocation(mLists, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                LogEx.fastLog("@@ lists location changed");
            }

            @Override
            public void onError(Exception e) {
                LogEx.fastLog("@@ lists location change failed:" + e);
            }
        });
    }

    /**
     * Registered on EventBus by EditListActivity: lists created, renamed or deleted.
     */
    public void onEventMainThread(ResultEvent event) {
        // Only create, rename and delete redraw the rows. Other types, including the order change
        // after a drop, are ignored, since the Vector already holds that order.
        switch (event.type) {
            case create:
            case rename:
            case delete:
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    static class EditListViewHolder extends RecyclerView.ViewHolder {
        ImageView mDrag;
        SpImageView mCover;
        TextView mName;
        ImageView mRename;
        ImageView mDelete;

        EditListViewHolder(View itemView) {
            super(itemView);
            mDrag = (ImageView) itemView.findViewById(R.id.edit_list_item_drag);
            mCover = (SpImageView) itemView.findViewById(R.id.edit_list_item_cover);
            mName = (TextView) itemView.findViewById(R.id.edit_list_item_name);
            mRename = (ImageView) itemView.findViewById(R.id.edit_list_item_rename);
            mDelete = (ImageView) itemView.findViewById(R.id.edit_list_item_delete);
        }
    }
}
