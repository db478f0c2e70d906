/*
 * Shows a comment list as rows, with an optional footer view after the last comment. The footer
 * exists only after setLastItem; until then the count and view type leave it out. The comment list
 * is the caller's own, so addDatas and addFirstComment change it for the caller too, and each
 * redraws the whole list.
 */
package com.bellatec.facehub.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.viewholder.LastItemViewHolder;
import com.bellatec.facehub.models.Comment;
import com.bellatec.facehub.ui.view.LastItemView;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 表情包评论列表: the comments, newest first, followed by the "load more" footer row set through
 * setLastItem.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_LAST = 1;

    /**
     * The list passed in by the caller, shared with it.
     */
    public LinkedList<Comment> mComments;

    private LastItemView mLastItemView;

    public CommentAdapter(LinkedList<Comment> comments) {
        this.mComments = comments;
    }

    public void setLastItem(LastItemView lastItemView) {
        this.mLastItemView = lastItemView;
    }

    /**
     * Appends a loaded page at the end.
     */
    public void addDatas(LinkedList<Comment> comments) {
        mComments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * A comment the user has just posted goes on top.
     */
    public void addFirstComment(Comment comment) {
        mComments.addFirst(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last comment: with 10 comments it is position 10, and
        // positions 0 to 9 are comments.
        if (mLastItemView != null && position == mComments.size()) {
            return TYPE_LAST;
        }
        return TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        // For example, 10 comments give 11 items with a footer and 10 without.
        return mLastItemView == null ? mComments.size() : mComments.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LAST) {
            // Every footer holder wraps the same LastItemView instance.
            return new LastItemViewHolder(mLastItemView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is not bound; its view shows whatever its owner set.
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).loadData(mComments.get(position));
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private SpImageView mAvatar;
        private TextView mNickname;
        private TextView mTime;
        private TextView mContent;

        CommentViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SpImageView) itemView.findViewById(R.id.comment_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.comment_nickname);
            mTime = (TextView) itemView.findViewById(R.id.comment_time);
            mContent = (TextView) itemView.findViewById(R.id.comment_content);
        }

        void loadData(Comment comment) {
            // The avatar is a full uri: a web address, or "file://..." for the user's own new
            // comment.
            mAvatar.displayCircleImage(comment.avatar, ViewUtils.dip2px(20));
            mNickname.setText(comment.nickname);
            // createdDate is read as milliseconds since the epoch and shown to the minute, with a
            // fresh formatter on each bind.
            mTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(comment.createdDate)));
            mContent.setText(comment.content);
        }
    }
}
