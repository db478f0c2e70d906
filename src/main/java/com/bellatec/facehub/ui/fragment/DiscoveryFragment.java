/*
 * Shows a discovery screen as a two-page ViewPager, with the hot page at index 0 and the random
 * page at index 1. Two tabs in a custom action bar switch between the pages, and the action bar
 * also holds an avatar and a red dot. initView inflates the layout, registers with EventBus and
 * builds the action bar. initData creates the pages and the adapter, and initListener wires the
 * tabs. Login, logout, avatar and getAll events make the hot page reload, and refresh is throttled
 * to at most once every two seconds.
 */
package com.bellatec.facehub.ui.fragment;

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

import com.bellatec.facehub.R;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.MySimpleDraweeView;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener  {
    private HotFragment mHotFragment;
    private RandomFragment mRandomFragment;
    private TextView mTvRandomStroll;
    private TextView mTvTodayHot;
    private Preview mPreview;
    private ImageView mHeadRedPoint;

    public void setPreview(Preview preview) {
        mPreview = preview;
    }
    /**
     * The order of adds in initData sets the page indexes: 0 for hot and 1 for random. refresh and
     * the selectPage methods rely on this order.
     */
    private List<BaseFragment> mPages = new ArrayList<>();
    private AppCompatActivity activity;
    public ViewPager mViewPager;
    private View abView;
    private MySimpleDraweeView mAvatar;

    @Override
    public boolean onBackPressHandled() {
        // Only a visible preview can consume the back press.
        return mPreview!=null&&mPreview.isShown()&&mPreview.onBackPressHandled();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        activity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_discovery, null);
        mViewPager = (ViewPager) view.findViewById(R.id.discovery_vp);
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initActionbar();
        // Must come after initActionbar, which is what assigns mTvTodayHot.
        mTvTodayHot.setSelected(true);
        if(FacehubApi.getApi().getUser().isLoginin())
            FacehubApi.getApi().getUser().downloadHeader();
        return view;
    }

    public void initActionbar() {
        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The view is inflated only once, so the lookups below return the same views on every
        // call.
        if (abView == null)
            abView = View.inflate(activity, R.layout.actionbar_discovery, null);
        ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(abView, mParams);
        mTvRandomStroll = (TextView) abView.findViewById(R.id.actionbar_discovery_random_stroll);
        mTvTodayHot = (TextView) abView.findViewById(R.id.actionbar_discovery_today_hot);
        mAvatar = (MySimpleDraweeView) abView.findViewById(R.id.discovery_avatar);
        mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);
    }

    @Override
    public void initData() {
        mHotFragment = new HotFragment();
        // mPreview is passed as it is now, so setPreview must be called before initData.
        mHotFragment.setPreview(mPreview);
        mPages.add(mHotFragment);
        mRandomFragment = new RandomFragment();
        mRandomFragment.setOnShowPreviewClickInterface(new OnShowPreviewClickListener() {
            @Override
            public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> list) {
                // The random page opens previews directly through this fragment's mPreview, using
                // the RANDOM scene.
                mPreview.show(emoticon, list, Preview.PreviewScene.RANDOM);

            }
        });
        mPages.add(mRandomFragment);
        // The adapter serves mPages through the activity's FragmentManager.
        mViewPager.setAdapter(new DiscoveryAdapter(getActivity().getSupportFragmentManager()));
    }

    @Override
    public void initListener() {
        mTvRandomStroll.setOnClickListener(this);
        mTvTodayHot.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v == mTvTodayHot) {
            selectPageHot();
            // Any open preview is hidden when the tab changes.
            mPreview.hide();
        } else if (v == mTvRandomStroll) {
            selectPageRandom();
            mPreview.hide();
        }
    }
    /**
     * Time of the last accepted refresh. It starts at 0, so the first call always goes through.
     */
    long refreshMillis;
    public void refresh(){
        // Example: a call at 10000 ms runs and stores 10000. A call at 11500 returns because 1500
        // < 2000, and a call at 12000 runs again.
        if(System.currentTimeMillis()-refreshMillis<2000 ) {
            return;
        }
        refreshMillis = System.currentTimeMillis();
        // Only the page currently shown is refreshed.
        if(mViewPager.getCurrentItem()==0)
            mHotFragment.refresh();
        else
            mRandomFragment.refresh();
    }

    public void selectPageHot() {
        mTvTodayHot.setSelected(true);
        mTvRandomStroll.setSelected(false);
        mViewPager.setCurrentItem(0);
        // Records an analytics event under a fixed label.
        RecordOperation.recordEvent(getActivity(),"发现-今日最火");
    }

    public void selectPageRandom() {
        mTvTodayHot.setSelected(false);
        mTvRandomStroll.setSelected(true);
        mViewPager.setCurrentItem(1);
        RecordOperation.recordEvent(getActivity(),"发现-随便逛逛");
    }

    public void onEventMainThread(HeadDownloadEvent event) {
        if(FacehubApi.getApi().getUser().isLoginin()){
            boolean isSetAvatar = mAvatar.setImage(Uri.parse("file://" + event.path));
            // mHotFragment is null until initData has run. The hot page reloads with false, the
            // value used for login, and only if the avatar was actually set.
            if (mHotFragment != null&&isSetAvatar)
                mHotFragment.logoutOrLoginRefresh(false);
        }
    }

    public void onEventMainThread(ExitEvent exitEvent){
        if(exitEvent.doLogout){
            boolean isSetAvatar = mAvatar.setImage(Uri.parse("android.resource://" + ViewUtils.getPackageName() + "/" + R.drawable.head_default));
            // On logout the hot page reloads with true, but only if the default avatar was set.
            if(isSetAvatar)
                mHotFragment.logoutOrLoginRefresh(true);
        }
    }

    public void onEvent(ResultEvent event) {
        if (event.type == ResultEvent.Type.new_message) {
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }else if(event.type == ResultEvent.Type.getAll){
            mHotFragment.logoutOrLoginRefresh(false);
        }
    }

    public void onEvent(HideHeadRedEvent event) {
        mHeadRedPoint.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Serves the pages straight from mPages, so there are two pages once initData has run and none
     * before.
     */
    class DiscoveryAdapter extends FragmentPagerAdapter {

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
}
