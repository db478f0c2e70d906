/*
 * Lists the packages of one recommendation Section, one row per List with cover, name, subtitle,
 * emoticon count and collect count. The rows are followed by one extra footer row holding a cached
 * load-more view. Tapping a row opens RcmmdDetailActivity for that list's uid, and tapping its
 * collect control posts a package-mode FavorEvent on the default EventBus. getMoreSection triggers
 * the footer's click handler. That handler either marks the section fully loaded and shows the
 * footer, or refreshes the list when section.getMore() is true. onEvent logs the section's hasMore
 * flag when a successful section_more result arrives.
 */
package com.bellatec.facehub.yardField.recommandField.rcmmdExtra.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.models.List;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.view.UILImageView;

import de.greenrobot.event.EventBus;

public class RcmmdMoreListAdapter extends BaseAdapter{
    private Context mContext;
    private Section section;

    private CollectDrawer collectDrawer;
    public void setCollectDrawer(CollectDrawer collectDrawer){ this.collectDrawer = collectDrawer; }
    public RcmmdMoreListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Override public int getCount() {
        if(section!=null){
            if(section.body !=null){
                // The +1 is the load-more footer: with 5 lists in the body, getCount is 6 and
                // position 5 is the footer.
                return section.body.size()+1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes section and its body are set, which getCount ensures for any position it
        // reports.
        if (position == section.body.size()) {
            // The footer view is inflated once, hidden, and then returned for every footer
            // request, so it keeps its visibility between refreshes.
            if(loadMoreBtn == null){
                loadMoreBtn = LayoutInflater.from(mContext).inflate(R.layout.rcmmd_more_get_more, parent, false);
                loadMoreBtn.setTag("load_more");
                loadMoreBtn.setOnClickListener(new OnMoreBtnClick());
                loadMoreBtn.setVisibility(View.GONE);
            }
            convertView = loadMoreBtn;
        } else {
            // A recycled footer cannot serve as a row: its tag is the string "load_more", not a
            // MoreHolder, so the cast below would fail; a fresh row is inflated instead.
            if (convertView == null || convertView == loadMoreBtn) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.rcmmd_more_list_item, parent, false);
                MoreHolder holder = new MoreHolder();
                holder.coverImage = (UILImageView) convertView.findViewById(R.id.more_item_cover);
                holder.countText = (TextView) convertView.findViewById(R.id.more_item_count);
                holder.name = (TextView) convertView.findViewById(R.id.more_item_name);
                holder.subtitle = (TextView) convertView.findViewById(R.id.more_item_subtitle);
                holder.collect = convertView.findViewById(R.id.more_collect);
                holder.likedTimes = (TextView) convertView.findViewById(R.id.liked_count);
                convertView.setTag(holder);
            }


            MoreHolder holder = (MoreHolder) convertView.getTag();
            List l = section.body.get(position);
            holder.coverImage.setEmoticon(l.getCover());
            holder.countText.setText(l.getCount() + "");
            holder.name.setText(l.getName());
            holder.subtitle.setText(l.getSub_title() + "");
            holder.likedTimes.setText("收藏" + l.getCollect());
            // The List is kept on the collect view's tag; both the collect listener and the row
            // listener read it from there.
            holder.collect.setTag(l);
            holder.collect.setOnClickListener(new OnCollectClick());
            holder.collect.setOnTouchListener(new HelpMethods.OnTouchEffect1());
            convertView.setOnClickListener(new OnMoreItemCLick());
        }

        return convertView;
    }
    ///////////加载更多按钮
    private View loadMoreBtn;
    class OnMoreBtnClick implements View.OnClickListener{

        @Override public void onClick(View view) {
            // When getMore() returns false the section is treated as exhausted: the flag is set
            // and the footer, hidden until now, becomes visible.
            if(!section.getMore()){
                isAllLoaded = true;
                loadMoreBtn.setVisibility(View.VISIBLE);
            }else {
                HelpMethods.fastLog("更多表情包 : "+System.currentTimeMillis());
                RcmmdMoreListAdapter.this.notifyDataSetChanged();
            }
        }
    }
    /**
     * Works only after getView has drawn the footer position, since loadMoreBtn is created there
     * and is null before that.
     */
    public void getMoreSection(){
        HelpMethods.fastLog("loadMoreBtn.callOnClick()");
        loadMoreBtn.callOnClick();
    }

    private boolean isAllLoaded = false;
    public boolean isAllLoaded(){return isAllLoaded;}
    public View getLoadMoreBtn(){
        return loadMoreBtn;
    }





    //////////////////////////////////////////////////////每一个列表item的点击事件
    class OnMoreItemCLick implements View.OnClickListener{
        @Override public void onClick(View view) {
            MoreHolder holder = (MoreHolder) view.getTag();
            // The row's tag is its MoreHolder, and the List comes from the collect view's tag set
            // in getView.
            com.bellatec.facehub.models.List l = (com.bellatec.facehub.models.List) holder.collect.getTag();
            String id = l.getUid();
            RecordOperation.recordEvent(mContext,"推荐-更多列表-表情包");
            Intent intent = new Intent(mContext, RcmmdDetailActivity.class);
            Bundle bd = new Bundle();
            bd.putString("listId",id);
            intent.putExtras(bd);
            mContext.startActivity(intent);
        }
    }
    class OnCollectClick implements View.OnClickListener{

        @Override public void onClick(View view) {
            RecordOperation.recordEvent(view.getContext(),"推荐-更多列表-快捷收藏");
            com.bellatec.facehub.models.List list = (com.bellatec.facehub.models.List) view.getTag();
            FavorEvent fe = new FavorEvent(view.getContext());
            fe.collectMode = FavorEvent.PACKAGE_MODE;
            fe.packageToCollect = list;
            EventBus.getDefault().post(fe);
        }
    }

    /**
     * Named onEvent as greenrobot EventBus subscriber methods are; only a successful section_more
     * result is handled, and it only logs hasMore.
     */
    public void onEvent(ResultEvent event){
        if(event.status.type == Status.Type.ok){
            switch(event.type){
                case section_more:{
                    Log.v("hehe","Has more : "+section.hasMore);
                    break;
                }
            }
        }

    }



    /**
     * Caches a row's child views so a recycled row is rebound without repeated findViewById
     * lookups.
     */
    class MoreHolder{
        UILImageView coverImage;
        TextView countText;
        TextView name;
        TextView subtitle;
        TextView likedTimes;
        View collect;
    }
}
