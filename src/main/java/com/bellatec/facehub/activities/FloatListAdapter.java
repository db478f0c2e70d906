/*
 * Supplies the row of list covers in the float window. Position 0 is the recent list, and each
 * later position maps to the user's lists at index minus one; there are no items unless the user
 * is logged in. The adapter tracks the selected list id. Selecting a list, by click or by default,
 * repaints all items and notifies the FloatListChangeInterface listener. When nothing is selected
 * yet, binding schedules a switch to "recent" on the next message-loop pass instead of changing
 * state during the bind.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.SpImageView;

class FloatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Null or empty means nothing is chosen yet; onBindViewHolder then selects recent.
     */
    private String currentListId = "";
    private FloatActivity.TabType currentTab;
    private int width = 0;
    /**
     * No-op default, so callers may skip setFloatListChangeInterface without null checks.
     */
    private FloatListChangeInterface floatListChangeInterface = new FloatListChangeInterface() {
        @Override
        public void onCurrentListChange(String listId) {
        }
    };

    public FloatListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Each item is a fifth of the screen width; for example, 1080 px gives 216.
        width = (int) ((float) ViewUtils.getScreenWidth(context) / 5);
    }

    /**
     * Refreshes all items so the highlight and dividers follow the new id. An exception from
     * notifyDataSetChanged is logged and the listener is still told.
     */
    public void setCurrentListId(String currentListId) {
        this.currentListId = currentListId;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e("float","悬浮窗Set current listId 出错 : " + e);
        }
        floatListChangeInterface.onCurrentListChange(currentListId);
    }

    public String getCurrentListId() {
        return currentListId;
    }

    public void setCurrentTab(FloatActivity.TabType currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.float_list_item, parent, false);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = width;
        convertView.setLayoutParams(params);
        FloatCoverHolder floatEmotionHolder = new FloatCoverHolder(convertView);
        floatEmotionHolder.coverView = (SpImageView) convertView.findViewById(R.id.float_list_cover);
        floatEmotionHolder.divider = convertView.findViewById(R.id.divider);
        return floatEmotionHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FloatCoverHolder floatEmotionHolder = (FloatCoverHolder) holder;
        final List ec;
        // Position 0 shows the recent list with a fixed icon. Other positions are offset by one
        // into getLists, so position 3 shows getLists().get(2).
        if (position == 0) {
            ec = FacehubApi.getApi().getListContainer().get("recent");
            floatEmotionHolder.coverView.displayCircleImage(R.drawable.recent_list);
        } else {
            ec = FacehubApi.getApi().getLists().get(position - 1);
            Emoticon emo = ec.getCover();
            Emoticon.Size sz = ImageUtils.getAutoSizeByNetType(emo);
            floatEmotionHolder.coverView.setEmoticon(emo, sz, R.drawable.default_cover, true);
        }

        if (currentListId == null || currentListId.equals("")) {
            // Posted rather than called here because setCurrentListId notifies the adapter, which
            // is kept out of the bind pass. In this branch the holder's listId is not assigned and
            // the item keeps its default look until the repaint.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setCurrentListId("recent");

                }
            });
        } else {
            floatEmotionHolder.listId = ec.getUid();
            Resources res = context.getResources();
            // The selected item uses the theme color and every other item uses grey.
            int itemBackColor = res.getColor(R.color.nav_background_grey);
            if (floatEmotionHolder.listId.equals(currentListId)) {
                itemBackColor = res.getColor(R.color.theme_color);
            }
            floatEmotionHolder.itemView.setBackgroundColor(itemBackColor);
            floatEmotionHolder.divider.setVisibility(View.VISIBLE);

            //设置分界线
            if (floatEmotionHolder.listId.equals(currentListId) || position == getItemCount() - 1) {//当前表情包和列表最后面一个不需要分界线
                floatEmotionHolder.divider.setVisibility(View.GONE);
            } else if (position == 0 && FacehubApi.getApi().getLists().get(0) != null && FacehubApi.getApi().getLists().get(0).getUid().equals(currentListId)) {//最近列表后面紧接当前列表时，不需要分割线
                floatEmotionHolder.divider.setVisibility(View.GONE);

            } else if (position < FacehubApi.getApi().getLists().size() && FacehubApi.getApi().getLists().get(position).getUid().equals(currentListId)) {//当前表情包上面的
                floatEmotionHolder.divider.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        int listNum = 0;
        // Logged-out users get zero items, and one extra slot is counted for recent. A failure
        // reading the lists is logged and leaves the count at 0.
        if (FacehubApi.getApi().getUser().isLoginin()) {
            try {
                listNum = 1 + FacehubApi.getApi().getListApi().getLists().size();
            } catch (Exception e) {
                Logger.e("float","悬浮窗个人列表出错 : " + e);
            }
        }

        return listNum;
    }

    class FloatCoverHolder extends RecyclerView.ViewHolder {
        String listId;
        SpImageView coverView;
        View divider;

        public FloatCoverHolder(View view) {
            super(view);
            // A click on the already selected list does nothing. Otherwise the holder's listId,
            // set during binding, becomes the selection.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentListId == null || !currentListId.equals(listId)) {
                        setCurrentListId(listId);
                        floatListChangeInterface.onCurrentListChange(listId);
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    public void setFloatListChangeInterface(FloatListChangeInterface floatListChangeInterface) {
        this.floatListChangeInterface = floatListChangeInterface;
    }
}
