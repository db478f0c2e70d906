/*
 * Lists the comments of one package in a vertical RecyclerView and lets a logged-in user post new
 * ones. Comments arrive in pages of hit (10) items starting at page 0: refresh requests the
 * current page and appends the result, and the scroll listener raises page and calls refresh again
 * once the list rests at its last item after a downward scroll. The footer LastItemView and the
 * LoadingUI show loading, end, error and empty states from these answers. setSendCommentContainer
 * must be called before initListener, which attaches the click listener to the send button found
 * in that container.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.CommentAdapter;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Comment;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.view.LastItemView;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.LinkedList;

public class PackageDetailCommentFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public boolean onBackPressHandled() {
        return false;
    }

    private LoadingUI mLoadingUI;

    RecyclerView mRecyclerView;

    public LinkedList<Comment> mComments;

    private CommentAdapter mCommentAdapter;

    private LastItemView mLastItemView;

    private String mPackageId;

    private EditText mEditText;
    private TextView mBtnSend;

    LinearLayout mSendCommentContainer;

    /**
     * Index of the page to request next; only the scroll listener raises it, and a retry
     * re-requests the same page.
     */
    private int page = 0;

    /**
     * Page size; a reply shorter than this marks the footer as the end of the list.
     */
    private int hit = 10;

    public void setSendCommentContainer(LinearLayout mSendCommentContainer) {
        this.mSendCommentContainer = mSendCommentContainer;
        mEditText = (EditText) mSendCommentContainer.findViewById(R.id.comment_edittext);
        mBtnSend = (TextView) mSendCommentContainer.findViewById(R.id.comment_send_btn);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_package_detail_comment, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.comment_recyclerview);
        mLoadingUI = (LoadingUI) view.findViewById(R.id.loading_ui);
        View emptyView = inflater.inflate(R.layout.layout_comment_empty, null);
        // Gives LoadingUI a comment-specific empty layout for its empty state.
        mLoadingUI.resetEmptyView(emptyView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The footer is inflated with the RecyclerView as parent but not attached; the adapter
        // receives it in initData through setLastItem.
        mLastItemView = (LastItemView) LayoutInflater.from(FacehubApi.getContext()).inflate(R.layout.last_item, mRecyclerView, false);

        return view;
    }

    @Override
    public void initListener() {
        mBtnSend.setOnClickListener(this);
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                // Retry calls refresh without changing page, so the page that failed is requested
                // again and appended on success.
                refresh();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loading starts only when the last adapter position is fully visible, the
                    // latest scroll step moved down and no load is pending; with 11 items,
                    // position 10 must be completely shown.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast && !isLoading) {
                        // isLoading is set before the delayed task is queued, so a second idle
                        // state within that 1000 ms queues no other load.
                        isLoading = true;
                        // After 1000 ms page is raised by one and refresh appends that page;
                        // isLoading is cleared only in refresh's callbacks.
                        ViewUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = true;
                                page++;
                                refresh();
                            }
                        }, 1000);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Records whether the most recent onScrolled step had a positive dy; a scroll that
            // ends with an upward or zero step blocks loading.
            private boolean isSlidingToLast = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0表示，没有向下滚动
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * True from the moment a load-more is scheduled until getCommentsByPackageId answers; it
     * guards the scroll listener only, not refresh itself.
     */
    private boolean isLoading;

    @Override
    public void initData() {
        mComments = new LinkedList<Comment>();
        mCommentAdapter = new CommentAdapter(mComments);
        mCommentAdapter.setLastItem(mLastItemView);
        mRecyclerView.setAdapter(mCommentAdapter);

        mLoadingUI.loading();

        // getArguments() must carry package_id; the first refresh then requests page 0.
        mPackageId = getArguments().getString("package_id");
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSend) {
            // Without a confirmed login nothing is sent; empty text is refused with a toast before
            // any request.
            if (UtilMethods.isLoginConfirmed(getActivity())) {
                final String sendStr = mEditText.getText().toString();
                if (TextUtils.isEmpty(sendStr)) {
                    Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    FacehubApi.getApi().getCommentApi().postComment(sendStr, mPackageId, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                            // On success nothing is re-fetched: a local Comment is built from the
                            // current user and the sent text, with zero thumbs-up and the current
                            // time in milliseconds, and placed at the top of the list.
                            Comment comment = new Comment();
                            User user = FacehubApi.getApi().getUser();
                            comment.avatar = "file://" + user.getAvatarPath();
                            LogEx.fastLog("@@ avatar:" + comment.avatar);
                            comment.nickname = user.getNickname();
                            comment.content = sendStr;
                            comment.thumbsUp = 0;
                            comment.createdDate = System.currentTimeMillis();

                            LogEx.fastLog("@@ mComments.size():" + mComments.size());
                            mCommentAdapter.addFirstComment(comment);
                            // Hiding LoadingUI removes any empty or error state now that a comment
                            // exists; the text field is emptied only on success, so a failed post
                            // keeps the typed text.
                            mLoadingUI.hide();
                            mEditText.setText("");
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(getActivity(), "评论失败了", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }
    }

    public void refresh() {
        // item types: 1 loading, 2 last, 3 error
        mLastItemView.setItemType(1);
        FacehubApi.getApi().getCommentApi().getCommentsByPackageId(mPackageId, page, hit, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                isLoading = false;
                mLoadingUI.hide();
                LinkedList<Comment> comments = (LinkedList<Comment>) response;
                LogEx.fastLog("@@ comments size:" + comments.size());
                // A short page means no more comments: with hit 10, a reply of 7 sets the footer
                // to its end type, while a reply of exactly 10 leaves it loading so the next
                // scroll asks again.
                if (comments.size() < hit) {
                    mLastItemView.setItemType(2);
                }
                mCommentAdapter.addDatas(comments);

                // The empty view appears only when the adapter holds no comments after this
                // append.
                if (mCommentAdapter.mComments.size() == 0) {
                    mLoadingUI.empty();
                }
            }

            @Override
            public void onError(Exception e) {
                isLoading = false;
                // A failure sets the footer to error and also shows LoadingUI's error state, whose
                // retry requests the same page again.
                mLastItemView.setItemType(3);
                mLoadingUI.error();
            }
        });
    }

}
