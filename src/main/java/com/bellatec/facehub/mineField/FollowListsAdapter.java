/*
 * Backs a list of series rows. setSeriesArrayList copies the given list and refreshes the list.
 * getView binds each row's name, section name, section cover and follow toggle from the series at
 * that position, reusing a FollowListHolder kept in the view tag. Any exception while binding
 * shows a touch-blocking overlay on the row instead of propagating. Tapping a row opens the series
 * detail screen by uid. Tapping the toggle flips it at once and calls FollowSeriesApi; the
 * callback then refreshes the list and posts a FollowEvent with scene MINE on the default
 * EventBus.
 */
package com.bellatec.facehub.mineField;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SeriesDetailActivity;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.api.FollowSeriesApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.events.FollowEvent;
import com.bellatec.facehub.interfaces.FollowInterface;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.SpImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class FollowListsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before any data arrives; setSeriesArrayList replaces this
     * list rather than changing it.
     */
    private ArrayList<Series> seriesArrayList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public FollowListsAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setSeriesArrayList(ArrayList<Series> seriesArrayList) {
        // Copying means later edits to the caller's list don't reach the adapter, while the list
        // returned by getSeriesArrayList is this internal copy.
        this.seriesArrayList = new ArrayList<>(seriesArrayList);
        notifyDataSetChanged();
    }

    public ArrayList<Series> getSeriesArrayList() {
        return seriesArrayList;
    }

    @Override
    public int getCount() {
        return seriesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate and wire up the holder only for a fresh view; recycled views already carry their
        // holder in the tag.
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.follow_list_item,parent,false);
            final FollowListHolder holder = new FollowListHolder();
            holder.sectionIcon = (SpImageView) convertView.findViewById(R.id.section_icon);
            holder.seriesName = (TextView) convertView.findViewById(R.id.series_name);
            holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
            holder.followedLinear = convertView.findViewById(R.id.linear_followed);
            holder.notFollowedLinear = convertView.findViewById(R.id.linear_not_followed);
            holder.seriesDisabled = convertView.findViewById(R.id.series_disabled);
            //系列失效时的遮罩, 拦截所有触摸操作
            holder.seriesDisabled.setOnTouchListener(new OnTouchDoNothing());
            convertView.setTag(holder);
        }

        final FollowListHolder holder = (FollowListHolder) convertView.getTag();
        // Reset the overlay left by whatever row this recycled view showed before, since only the
        // catch branch makes it visible again.
        holder.seriesDisabled.setVisibility(View.GONE);
        convertView.setVisibility(View.VISIBLE);

        try {
            // All binding runs inside the try, so an out-of-range position or a failing series or
            // section accessor ends in the catch, which shows the overlay.
            holder.series = seriesArrayList.get(position);

            holder.seriesName.setText(holder.series.name);
            holder.sectionName.setText(holder.series.getBelongToSection().name);
            holder.sectionIcon.setEmoticon(holder.series.getBelongToSection().getCover(), Emoticon.Size.MEDIUM,R.drawable.tag_mark_icon_default);
            //设置是否关注显示
            if (holder.series.isFavor()) {
                holder.followedLinear.setVisibility(View.VISIBLE);
                holder.notFollowedLinear.setVisibility(View.GONE);
            } else {
                holder.followedLinear.setVisibility(View.GONE);
                holder.notFollowedLinear.setVisibility(View.VISIBLE);
            }

            // The listener reads holder.series at click time, so after recycling it opens the
            // series this row was last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SeriesDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives only the uid, under the key series_uid.
                    bundle.putString("series_uid", holder.series.uid);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });

            // Attaches new OnBtnClick instances on every bind, so each rebound row starts with its
            // click guard open.
            holder.setOnBtnClick();
        } catch (Exception e) {
            //显示系列已失效
            Logger.e("hehe",getClass().getName()+" 设置关注列表出错 : "+e);
            holder.seriesDisabled.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Per-row view references plus the series currently bound, shared by the row click listener
     * and the toggle listeners.
     */
    class FollowListHolder{
        SpImageView sectionIcon;
        TextView seriesName,sectionName;
        View followedLinear,notFollowedLinear,seriesDisabled;
        Series series;
        public void setOnBtnClick() {
            // Each toggle view gets its own listener, so the followed and not-followed views have
            // separate one-second guards.
            followedLinear.setOnClickListener(new OnBtnClick());
            notFollowedLinear.setOnClickListener(new OnBtnClick());
        }

        /**
         * Debounces toggle taps: after one click, this listener ignores further clicks for 1000
         * ms, until a Runnable posted on the clicked view reopens it.
         */
        class OnBtnClick implements View.OnClickListener {

            private boolean canClick = true;

            @Override
            public void onClick(View v) {
                if (!canClick)
                    return;
                // Closed before any work, so a double tap within a second sends only one API
                // request.
                canClick = false;

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 1000);

                LogEx.fastLog("切换列表关注状态.");

                // The clicked view's id picks the direction: the followed view unfollows and the
                // not-followed view follows. The toggle is switched before the API result arrives.
                switch (v.getId()) {
                    case R.id.linear_followed:   //取消关注
                        followedLinear.setVisibility(View.GONE);
                        notFollowedLinear.setVisibility(View.VISIBLE);
                        //调用取消关注API
                        FollowSeriesApi.unFollow(series , new innerFollowInterface());
                        RecordOperation.recordEvent(v.getContext(), "系列-关注系列-从我的关注");
                        break;
                    case R.id.linear_not_followed: // 关注
                        followedLinear.setVisibility(View.VISIBLE);
                        notFollowedLinear.setVisibility(View.GONE);
                        //调用关注API
                        FollowSeriesApi.follow(series, new innerFollowInterface());
                        RecordOperation.recordEvent(v.getContext(),"系列-取消关注系列-从我的关注");
                        break;
                }
            }


        }
    }

    /**
     * One callback object serves both directions. It refreshes the list, then posts a FollowEvent
     * with scene MINE, the series and the matching type for any EventBus subscriber.
     */
    class innerFollowInterface implements FollowInterface {

        @Override
        public void onFollow(Series series) {
            // Rebinding sets the toggle from isFavor in getView, so the state switched at click
            // time gets replaced by whatever the series now reports.
            notifyDataSetChanged();
            FollowEvent followEvent = new FollowEvent(FollowEvent.FOLLOW_SCENE.MINE);
            followEvent.series = series;
            followEvent.type = FollowSeriesApi.Type.follow;
            EventBus.getDefault().post(followEvent);
        }

        @Override
        public void onUnFollow(Series series) {
            notifyDataSetChanged();
            FollowEvent followEvent = new FollowEvent(FollowEvent.FOLLOW_SCENE.MINE);
            followEvent.series = series;
            followEvent.type = FollowSeriesApi.Type.unFollow;
            EventBus.getDefault().post(followEvent);
        }

        /**
         * This adapter only needs the follow and unfollow results, so the other two hooks do
         * nothing.
         */
        @Override
        public void onGetUserFollow() {
        }

        @Override
        public void onGetUpdate() {

        }
    }
}
