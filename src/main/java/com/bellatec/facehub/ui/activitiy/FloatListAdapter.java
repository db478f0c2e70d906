/*
 * Feeds a row of list covers for FloatActivity. Item 0 is the "recent" list from the list
 * container, and item n is FacehubApi.getApi().getLists().get(n - 1). currentListId marks the
 * selected list. It starts empty, becomes "recent" during the first bind, and changes when a row
 * is tapped. Each change is reported through floatListChangeInterface and followed by a full
 * rebind, so the highlight and dividers move with it. No items are shown while the user is not
 * logged in.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.FloatListChangeInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.ViewUtils;

class FloatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Empty means nothing selected yet; onBindViewHolder replaces it with "recent".
     */
    private String currentListId = "";
    private FloatActivity.TabType currentTab;
    private int width = 0;

    public FloatListAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Each item is one fifth of the screen width, so five items span the screen; on a
        // 1080-pixel screen each item is 216 pixels wide.
        width = (int) (ViewUtils.getScreenWidth(context) / 5.0f);
    }

    public void setCurrentListId(String listId){
        this.currentListId = listId;
        // Reports every change, including the automatic switch to "recent" made during binding.
        floatListChangeInterface.onCurrentListChange(listId);
    }

    public String getCurrentListId(){
        return this.currentListId;
    }

    public void setCurrentTab(FloatActivity.TabType tabType){
        this.currentTab = tabType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.float_list_item,parent,false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);
        FloatCoverHolder vh = new FloatCoverHolder(v);
        vh.coverView = (SpImageView) v.findViewById(R.id.float_list_cover);
        vh.divider = v.findViewById(R.id.divider);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FloatCoverHolder vh = (FloatCoverHolder) holder;
        List list = null;
        // Item 0 always stands for the recent list and shows a fixed icon instead of a cover.
        if(position == 0){
            list = FacehubApi.getApi().getListContainer().get("recent");
            vh.coverView.displayCircleImage(R.drawable.recent_list);
        }else{
            list = FacehubApi.getApi().getLists().get(position - 1);
            Emoticon cover = list.getCover();
            Emoticon.Size size = ImageUtils.getAutoSizeByNetType(cover);
            // The first user list shows a fixed system image; later lists load their cover
            // emoticon at the size chosen by ImageUtils.getAutoSizeByNetType.
            if(position == 1){
                vh.coverView.displayCircleImage(R.drawable.default_system_img);
            }else {

                vh.coverView.setEmoticon(cover, size, R.drawable.default_cover,true);
            }
        }
        if(currentListId.equals("")){
            setCurrentListId("recent");
        }
        // Kept on the holder so that a tap knows which list it selects.
        vh.listId = list.getUid();

        Resources res = context.getResources();
        int color = res.getColor(R.color.nav_background_grey);
        if(vh.listId.equals(currentListId)){
            color = res.getColor(android.R.color.white);
        }
        vh.itemView.setBackgroundColor(color);
        vh.divider.setVisibility(View.VISIBLE);
        // Dividers are hidden on the selected item, on the last item, and on the item just before
        // the selected one, because getLists().get(position) is the list shown at position + 1.
        // With lists A, B, C and B selected, item 1 (A) loses its divider because get(1) is B, and
        // item 2 (B) loses it for being the selection.
        if(vh.listId.equals(currentListId)
                || (position == getItemCount() - 1)){// 到末尾了
            vh.divider.setVisibility(View.GONE);
        }else if(position == 0
                && FacehubApi.getApi().getLists().get(0) != null
                && FacehubApi.getApi().getLists().get(0).getUid().equals(currentListId)){// 第一个列表
            vh.divider.setVisibility(View.GONE);
        }else if(position < FacehubApi.getApi().getLists().size() && FacehubApi.getApi().getLists().get(position).getUid().equals(currentListId)){// 当前列表选中高亮显示
            vh.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when logged out; otherwise one slot for the recent list plus one per list. If
        // reading the lists throws, the error is logged and 0 is returned, so the row shows empty.
        int count = 0;
        if(!FacehubApi.getApi().getUser().isLoginin()){
            return 0;
        }
        try {
            count = 1 + FacehubApi.getApi().getListApi().getLists().size();
        } catch (Exception e) {
            Logger.e("float", "悬浮窗个人列表出错 : " + e);
        }
        return count;
    }

    class FloatCoverHolder extends RecyclerView.ViewHolder{
        SpImageView coverView;
        String listId;
        View divider;
        public FloatCoverHolder(View v){
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing; otherwise
                    // notifyDataSetChanged rebinds every row so the old highlight clears.
                    if(currentListId != null && !currentListId.equals(listId)){
                        setCurrentListId(listId);
                        floatListChangeInterface.onCurrentListChange(listId);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The no-op default lets setCurrentListId call the listener before setFloatListChangeInterface
     * has ever been called.
     */
    private FloatListChangeInterface floatListChangeInterface = new FloatListChangeInterface() {
        @Override
        public void onCurrentListChange(String listId) {

        }
    };
    public void setFloatListChangeInterface(FloatListChangeInterface floatListChangeInterface) {
        this.floatListChangeInterface = floatListChangeInterface;
    }
}
