/*
 * Shows one emoticon in the hot list with a thumbs-up toggle and a collect toggle, each with a
 * count. loadData stores the emoticon, loads its animated image from a local file and sets each
 * toggle's selected state. Thumbs-up comes from a key-value record tied to the emoticon and
 * current user, and collect comes from the caller's flag. onClick debounces all three clickable
 * views together. It sends thumbs-up or cancel requests and changes the view, record and saved
 * emoticon only when the reply contains "ok". Collect changes the view at once. A posted
 * ThumbsUpEvent for the same emoticon updates this row through onEvent.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.events.ThumbsUpEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

/**
 * 今日最火
 */
public class HotItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String SP_KEY_THUMBS_UP = "SP_KEY_THUMBS_UP";
    private static final String SP_KEY_COLLECT = "SP_KEY_COLLECT";
    public SimpleDraweeView mDraweeView;
    private final FrameLayout mThumbsUp;
    private final FrameLayout mCollect;
    private final TextView mTvThumbsUp;
    private final TextView mTvCollect;
    /**
     * Set by each loadData; onClick and onEvent read it, so both assume the holder has been bound.
     */
    private Emoticon emoticon;
    private boolean isFavorToSystem;

    public HotItemViewHolder(View itemView) {
        super(itemView);
        mDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.item_hot_image_view);
        mThumbsUp = (FrameLayout) itemView.findViewById(R.id.item_hot_thumbs_up);
        mCollect = (FrameLayout) itemView.findViewById(R.id.item_hot_collect);
        mTvThumbsUp = (TextView) itemView.findViewById(R.id.item_hot_tv_thumbs_up);
        mTvCollect = (TextView) itemView.findViewById(R.id.item_hot_tv_collect);

        initListener();
        // On the bus only while its row is on screen, so the bus keeps no holder of a row scrolled
        // away or of a closed screen.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(HotItemViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(HotItemViewHolder.this);
            }
        });

    }

    public void loadData(Emoticon emoticon, boolean isFavorToSystem) {
        this.isFavorToSystem = isFavorToSystem;
        this.emoticon = emoticon;

        LogEx.fastLog("@@ emoction path:" + emoticon.getAutoPath());
        Uri uri = Uri.parse("file://" + emoticon.getAutoPath());
        // No old controller is passed here, unlike the header holders, so each bind builds a fresh
        // controller.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)    // 设置自动播放gif图
                .build();
        mDraweeView.setController(controller);


        mTvThumbsUp.setText(String.format(ViewUtils.getString(R.string.thumbs_up), emoticon.getThumbsUp()));
        mTvCollect.setText(String.format(ViewUtils.getString(R.string.collect), emoticon.getCollect()));

        // The record key is the emoticon UId followed directly by the user id, so UId "e1" and
        // user "u9" give "e1u9". Any non-empty stored value marks the row as already thumbed up.
        // onClick writes the same key on success and deletes it on cancel.
        String value = KeyValueDAO.find(emoticon.getUId() + FacehubApi.getApi().getUser().getId());
        mTvThumbsUp.setSelected(!TextUtils.isEmpty(value));

        mTvCollect.setSelected(isFavorToSystem);
    }

    private void initListener() {
        mDraweeView.setOnClickListener(this);
        mThumbsUp.setOnClickListener(this);
        mCollect.setOnClickListener(this);
    }

    /**
     * Time of the last accepted click, shared by all three views; it starts at 0, so the first
     * click always passes. A click accepted at 5000 ms blocks one at 5600 ms, while one at 6000 ms
     * passes because 6000 - 5000 is not under 1000.
     */
    long firstClick;
    /**
     * Working copy of the thumbs-up count; onClick and onEvent each reload it from the emoticon
     * before adding or subtracting one.
     */
    private int thumbs_up;

    @Override
    public void onClick(final View v) {
        if (System.currentTimeMillis() - firstClick < 1000)
            return;
        firstClick = System.currentTimeMillis();

        if (v == mDraweeView) {

        } else if (v == mThumbsUp) {
            // When UtilMethods.checkNet() returns true, the tap ends here and no request is sent.
            if (UtilMethods.checkNet())
                return;

            // The count is taken before the request, so the callback moves it by one from this
            // snapshot: 12 becomes 11 on a cancel or 13 on a thumbs-up.
            thumbs_up = emoticon.getThumbsUp();
            // The selected state of the count text, set in loadData and in the callbacks, decides
            // whether this tap cancels or adds.
            if (mTvThumbsUp.isSelected()) {
                FacehubApi.getApi().getEmoticonApi().thumbsUpCancel(emoticon.getUId(), new ResultHandlerInterface() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onResponse(Object response) {
                        // Success is judged by the reply text containing "ok"; any other reply, or
                        // an error, leaves the view, record and count unchanged.
                        if (response.toString().contains("ok")) {
                            KeyValueDAO.delete(emoticon.getUId() + FacehubApi.getApi().getUser().getId());
                            mTvThumbsUp.setSelected(false);
                            --thumbs_up;
                            emoticon.setThumbsUp(thumbs_up);
                            mTvThumbsUp.setText(String.format(ViewUtils.getString(R.string.thumbs_up), thumbs_up));
                            emoticon.save();
                        }
                    }
                });
            } else {
                FacehubApi.getApi().getEmoticonApi().thumbsUp(emoticon.getUId(), new ResultHandlerInterface() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onResponse(Object response) {
                        if (response.toString().contains("ok")) {
                            // Only a successful thumbs-up, not a cancel, records the W5 event.
                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.W5, emoticon.getUId()));

                            // Saving under the emoticon-and-user key makes loadData show the row
                            // as selected on later binds.
                            KeyValueDAO.save(emoticon.getUId() + FacehubApi.getApi().getUser().getId(), emoticon.getUId());
                            mTvThumbsUp.setSelected(true);
                            ++thumbs_up;
                            emoticon.setThumbsUp(thumbs_up);
                            mTvThumbsUp.setText(String.format(ViewUtils.getString(R.string.thumbs_up), thumbs_up));
                            emoticon.save();
                        }
                    }
                });
            }
        } else if (v == mCollect) {
            if (UtilMethods.checkNet())
                return;

            // Without a confirmed login, only an event is recorded and nothing toggles.
            if (!UtilMethods.isLoginConfirmed(v.getContext())) {
                RecordOperation.recordEvent(FacehubApi.getContext(), "登录-今日最火-收藏");
            } else {
                int collect = emoticon.getCollect();
                LogEx.fastLog("@@ collect :" + collect);
                // Collect toggles the view at once without waiting for a reply. The shown count is
                // emoticon.getCollect() plus or minus one, so 10 shows as 11 after an insert or 9
                // after a remove, and the emoticon itself is not changed here.
                if (mTvCollect.isSelected()) {
                    FacehubApi.getApi().getListApi().addorRemove2System(emoticon, "remove");
                    mTvCollect.setSelected(false);
                    --collect;
                } else {
                    FacehubApi.getApi().getListApi().addorRemove2System(emoticon, "insert");
                    mTvCollect.setSelected(true);
                    ++collect;
                }
                LogEx.fastLog("@@ collect ::" + collect);
                mTvCollect.setText(String.format(ViewUtils.getString(R.string.collect), collect));
            }
        }
    }

    /**
     * Updates only the holder showing the same emoticon; the count starts from the emoticon's
     * current thumbs-up value.
     */
    public void onEvent(ThumbsUpEvent event) {
        if (event.getEmoticon().getUId().equals(emoticon.getUId())) {
            thumbs_up = emoticon.getThumbsUp();
            if (event.getThumbsUp()) {
                mTvThumbsUp.setSelected(true);
                ++thumbs_up;
            } else {
                mTvThumbsUp.setSelected(false);
                --thumbs_up;
            }

            // The new count is written back and saved, so later binds of this emoticon read it.
            emoticon.setThumbsUp(thumbs_up);
            mTvThumbsUp.setText(String.format(ViewUtils.getString(R.string.thumbs_up), thumbs_up));
            emoticon.save();
        }
    }
}
