/*
 * Profile screen in which a header collapses as a list of 50 placeholder package rows scrolls
 * beneath it. The list starts with two header views, a copy of the profile header and a
 * ProfileTabs. On each scroll, OnScroll estimates the scroll offset and shrinks the overlaid
 * header from headHeightMax down to profileNameHeight. It also fades alphaPart and keeps
 * messageBoard positioned below the header. Once the header is fully collapsed, the pinned
 * traceTop tabs take over from the traceHeader in the list. ChangePageEvent from EventBus toggles
 * messageBoard, collect buttons post a FavorEvent, and JPush is told about pause and resume.
 */
package com.bellatec.facehub.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.profilePage.ChangePageEvent;
import com.bellatec.facehub.profilePage.MessageBoard;
import com.bellatec.facehub.profilePage.ProfileTabs;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

public class ProfileActivityUn extends BaseActivity {
    private View back, profileTags;
    /**
     * Pixel sizes read from dimensions in onCreate; the header height always stays between
     * profileNameHeight and headHeightMax.
     */
    private int headHeightMax = 0, profileNameHeight = 0;
    private ListView listView;
    private ProfilePackAdapter listAdapter;
    private View header, alphaPart;
    private ImageView profileHead;
    private ProfileTabs traceTop, traceHeader;
    private MessageBoard messageBoard;
    private TextView debugText;
    private int state = -1;
    private CollectDrawer collectDrawer;

    private boolean isListAtTop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before setContentView inflates the layout.
        Fresco.initialize(this);
        setContentView(R.layout.activity_profile);
        profileNameHeight = getResources().getDimensionPixelSize(R.dimen.profile_name_height);
        headHeightMax = getResources().getDimensionPixelSize(R.dimen.profile_head_height);
        debugText = (TextView) findViewById(R.id.debug_text);
        back = findViewById(R.id.profile_back);
        back.setOnClickListener(new OnBackClick());
        back.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        collectDrawer = (CollectDrawer) findViewById(R.id.profile_collect_drawer);
        profileHead = (ImageView) findViewById(R.id.profile_head);
        messageBoard = (MessageBoard) findViewById(R.id.message_board);
        header = findViewById(R.id.profile_header);
        header.setOnTouchListener(new OnTouchDoNothing());
        profileTags = findViewById(R.id.profile_tags);
        alphaPart = findViewById(R.id.alpha_part);
        // traceTop is the tab strip pinned above the list; traceHeader, created below, is the one
        // that scrolls inside the list.
        traceTop = (ProfileTabs) findViewById(R.id.profile_trace);
        traceTop.mark = "上层Trace";
        listView = (ListView) findViewById(R.id.profile_pack_list);

        listAdapter = new ProfilePackAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setSmoothScrollbarEnabled(false);
        listView.setOnScrollListener(new OnScroll());
        // The copied header is the first list header, so list positions 0 and 1 are headers and
        // the package rows start at position 2.
        View fakeHeader = getLayoutInflater().inflate(R.layout.profile_header, null);
        traceHeader = new ProfileTabs(this);
        traceHeader.mark = "底部Trace";
        listView.addHeaderView(fakeHeader);
        listView.addHeaderView(traceHeader);
        // Registered for ChangePageEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // A user who is logged out or has no avatar path gets the default head image; otherwise
        // only the nickname text is filled in.
        if ((!FacehubApi.getApi().getUser().isLoginin()) || (FacehubApi.getApi().getUser().getAvatarPath() == null)){
            profileHead.setImageResource(R.drawable.head);
        } else {
            ((TextView) findViewById(R.id.profile_nickname)).setText(FacehubApi.getApi().getUser().getNickname());
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * EventBus calls this onEvent method by name; page 0 hides the message board, page 1 shows it,
     * and any other page value leaves it unchanged.
     */
    public void onEvent(ChangePageEvent event){
        if (event.page == 0){
            messageBoard.setVisibility(View.GONE);
        } else if (event.page == 1){
            messageBoard.setVisibility(View.VISIBLE);
        }
    }

    class ProfilePackAdapter extends BaseAdapter {
        private Context mContext;
        private View loadMoreBtn;
        private Object section;


        public ProfilePackAdapter(Context context) {
            mContext = context;
        }

        public void setSection(Object section) {
            this.section = section;
        }

        @Override
        public int getCount() {
                // The row count is fixed at 50, and getItem and getItemId return placeholders, so
                // rows carry no data.
                return 50;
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
                // A new row is inflated when there is no recycled view or when the recycled view
                // is loadMoreBtn, so only real row views are reused with their Holder tag.
                if (convertView == null || convertView == loadMoreBtn) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_list_item, parent, false);
                    Holder holder = new Holder();
                    holder.coverImage = (DynamicHeightDraweeView) convertView.findViewById(R.id.more_item_cover);
                    holder.name = (TextView) convertView.findViewById(R.id.more_item_name);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.more_item_subtitle);
                    holder.collect = convertView.findViewById(R.id.more_collect);
                    holder.likedTimes = (TextView) convertView.findViewById(R.id.liked_count);
                    holder.coverImage.setHeightRatio(1);
                    convertView.setTag(holder);
                }
                Holder holder = (Holder) convertView.getTag();
                // Listeners are set on every call, for new and recycled rows alike, so each row
                // shown has both its click and collect handlers.
                holder.collect.setOnClickListener(new OnCollectClick());
                holder.collect.setOnTouchListener(new HelpMethods.OnTouchEffect1());
                convertView.setOnClickListener(new OnDetailCheck());
            return convertView;
        }

        class OnDetailCheck implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "查看详情", Toast.LENGTH_SHORT).show();
            }
        }

        class OnCollectClick implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The event carries the clicked view's context and package mode, and is posted on
                // the default bus to any FavorEvent subscriber.
                FavorEvent event = new FavorEvent(v.getContext());
                event.collectMode = FavorEvent.PACKAGE_MODE;
                EventBus.getDefault().post(event);
            }
        }

        class Holder {
            DynamicHeightDraweeView coverImage;
            TextView name, subtitle, countText, likedTimes;
            View collect;
        }

    }

    class OnScroll implements AbsListView.OnScrollListener{
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Without laid-out children there is no row to measure, for example before the first
            // layout pass.
            if (listView.getChildCount() <= 0)
                return;
            View c = listView.getChildAt(0); //this is the first visible row
            // Assumes every row above is as tall as the first visible one; with first visible
            // position 2, a row height of 100 and a top of -30, scrollY = 30 + 200 = 230.
            int scrollY = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // Reads the header height set by the previous onScroll call, so the switch between
            // pinned and in-list tabs follows one callback behind the resize below.
            if (params.height == profileNameHeight){
                traceTop.setVisibility(View.VISIBLE);
                traceTop.setCanAnimate(true);
                traceHeader.setCanAnimate(false);
            } else {
                traceTop.setVisibility(View.GONE);
                traceTop.setCanAnimate(false);
                traceHeader.setCanAnimate(true);
            }
            // With headHeightMax 600, profileNameHeight 150 and scrollY 230, h becomes 370;
            // c.getTop() + scrollY equals first position times row height, so once row 0 leaves
            // the top, the header stays collapsed.
            int h = headHeightMax - scrollY;
            if ((h < profileNameHeight) || (c.getTop() + scrollY > 0)){
                h = profileNameHeight;
            }
            params.height = h;
            header.setLayoutParams(params);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)messageBoard.getLayoutParams();
            // The message board is placed just below the list's tab strip and the current header
            // height.
            params1.topMargin = traceHeader.getHeight() + h;
            messageBoard.setLayoutParams(params1);
            // Alpha is 0 when the header is fully collapsed and reaches 1 when h is twice
            // profileNameHeight, for example 300 when profileNameHeight is 150.
            float alpha = (float)(h - profileNameHeight) / profileNameHeight;
            alphaPart.setAlpha(alpha);
        }

        /**
         * The same tab switch runs on scroll state changes, so the tabs match the final header
         * height once scrolling stops.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //state 0 = idle, 1 = touch_scroll, 2 = fling
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params.height == profileNameHeight){
                traceTop.setVisibility(View.VISIBLE);
                traceTop.setCanAnimate(true);
                traceHeader.setCanAnimate(false);
            } else {
                traceTop.setVisibility(View.GONE);
                traceTop.setCanAnimate(false);
                traceHeader.setCanAnimate(true);
            }
        }
    }


    class OnBackClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with JPushInterface.onResume below so that JPush sees this activity's lifecycle.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so the bus stops delivering ChangePageEvent to this
        // activity and drops its reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
