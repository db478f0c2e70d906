/*
 * Hosts the discovery screen, a two-page ViewPager with the hot page at index 0 and the random
 * page at index 1, driven by two tab labels in a custom action bar. initView builds the action bar
 * and marks the hot tab selected. initData creates both pages, hands them the shared preview and
 * attaches the adapter, so setPreview must be called before it. Tab clicks and refresh both act on
 * the pager index. From registration in initView until onDestroy, EventBus events update the
 * avatar, toggle the red dot and make the hot page reload on login or logout.
 */
package com.bellatec.facehub.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.MySimpleDraweeView;
import com.bellatec.facehub.views.Preview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {
    private HotFragment mHotFragment;
    private RandomFragment mRandomFragment;
    private TextView mTvRandomStroll,mTvTodayHot;
    private MySimpleDraweeView mAvatar;
    public ViewPager mViewPager;
    /**
     * Backs DiscoveryAdapter; the order in which pages are added fixes the pager indices used by
     * refresh and the select methods.
     */
    private List<BaseFragment> mPages = new ArrayList<>();
    private AppCompatActivity activity;
    private View abView;

    private ImageView mHeadRedPoint;

    private Preview mPreview;

    public void setPreview(Preview preview) {
        mPreview = preview;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        activity = (AppCompatActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_discovery,null);
        mViewPager = (ViewPager) v.findViewById(R.id.discovery_vp);
        EventBus.getDefault().register(this);
        initActionbar();
        // Depends on initActionbar having looked up mTvTodayHot; it marks the hot tab selected to
        // match the pager's initial page 0.
        mTvTodayHot.setSelected(true);
        if (FacehubApi.getApi().getUser().isLoginin())
            FacehubApi.getApi().getUser().downloadHeader();
        return v;
    }
    public void initActionbar(){
        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

         // Inflated once and reused; the lookups below run on every call but return the same
         // views.
         if (abView == null) abView = View.inflate(activity, R.layout.actionbar_discovery,null);

            actionbar.setCustomView(abView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));

        mTvRandomStroll = (TextView) abView.findViewById(R.id.actionbar_discovery_random_stroll);
        mTvTodayHot = (TextView) abView.findViewById(R.id.actionbar_discovery_today_hot);
        mAvatar = (MySimpleDraweeView) abView.findViewById(R.id.discovery_avatar);
        mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);
    }

    @Override
    public void initData() {
        // The pages are created here, so refresh and the login and logout handlers, which call
        // mHotFragment, depend on initData having run.
        mHotFragment = new HotFragment();
        mRandomFragment = new RandomFragment();
        mHotFragment.setPreview(mPreview);
        mRandomFragment.setPreview(mPreview);
        mPages.add(mHotFragment);
        mPages.add(mRandomFragment);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mViewPager.setAdapter(new DiscoveryAdapter(getChildFragmentManager()));
    }

    @Override
    public void initListener() {
        mTvRandomStroll.setOnClickListener(this);
        mTvTodayHot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == mTvTodayHot){
            selectPageHot();
        }else if (view == mTvRandomStroll){
            selectPageRandom();
        }
    }
    /**
     * Time of the last accepted refresh; because it starts at 0, the first call always passes. For
     * example, after a refresh at 10000 ms, a call at 11500 ms sees 1500 < 2000 and returns, while
     * one at 12100 ms sees 2100 and runs.
     */
    long refreshMillis = 0;
    public void refresh(){
        // ignore refreshes within 2 seconds of the previous one
        if (System.currentTimeMillis() - refreshMillis < 2000) return;
        refreshMillis = System.currentTimeMillis();
        // Index 0 is the hot page and any other index the random page, matching the order in which
        // pages were added in initData.
        if (mViewPager.getCurrentItem() == 0){
            mHotFragment.refresh();
        }else {
            mRandomFragment.refreshRandom();
        }
    }

    /**
     * Updates both tab labels, moves the pager to page 0, then records an analytics event for this
     * tab.
     */
    public void selectPageHot(){
        mTvTodayHot.setSelected(true);
        mTvRandomStroll.setSelected(false);
        mViewPager.setCurrentItem(0);
        RecordOperation.recordEvent(getActivity(),"发现-今日最火");
    }

    /**
     * Mirror of selectPageHot for page 1, with its own analytics label.
     */
    public void selectPageRandom(){
        mTvTodayHot.setSelected(false);
        mTvRandomStroll.setSelected(true);
        mViewPager.setCurrentItem(1);
        RecordOperation.recordEvent(getActivity(),"发现-随便逛逛");
    }

    /**
     * A finished head download while logged in is treated as a login: the avatar shows the file
     * and the hot page reloads with logoutOrLoginRefresh(false).
     */
    public void onEventMainThread(HeadDownloadEvent e){
        if (FacehubApi.getApi().getUser().isLoginin()){
            mAvatar.setImage(Uri.parse("file://"+e.path));
            LogEx.fastLog("@@ login!!!");
            mHotFragment.logoutOrLoginRefresh(false);
        }
    }

    public void onEventMainThread(ExitEvent exitEvent){
        // Only a logout swaps the avatar for a bundled resource and reloads the hot page with
        // true; other exits change nothing.
        if (exitEvent.doLogout) {
            mAvatar.setImage(Uri.parse("android.resource://"+ ViewUtils.getPackageName()+"/2130837711"));
            mHotFragment.logoutOrLoginRefresh(true);
        }
    }
    /**
     * FragmentPagerAdapter keeps created pages in the child fragment manager and asks getItem only
     * for positions not yet created; the count follows mPages.
     */
    class DiscoveryAdapter extends FragmentPagerAdapter{
        public DiscoveryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }

    /**
     * Only a new_message result shows the red dot; HideHeadRedEvent below hides it.
     */
    public void onEvent(ResultEvent event){
        if (event.type == ResultEvent.Type.new_message){
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(HideHeadRedEvent e){
        mHeadRedPoint.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in initView, so none of the handlers above are
        // called after destruction.
        EventBus.getDefault().unregister(this);
    }
}
