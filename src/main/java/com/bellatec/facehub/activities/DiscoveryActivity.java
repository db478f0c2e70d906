/*
 * Hosts a pager with two pages, a hot list and a random list, built once in onCreate. Back presses
 * are ignored while Constants.isViewAnimating is set. Otherwise they go first to the random page's
 * collect drawer, which can consume them. exitActivity leaves the screen without either check.
 */
package com.bellatec.facehub.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.fragment.HotFragment;
import com.bellatec.facehub.ui.fragment.RandomFragment;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity extends BaseSwipeActivity {

    private ViewPager mViewPager;
    /**
     * Pages in pager order, index 0 hot and index 1 random; the adapter reads them by position.
     */
    private List<BaseFragment> mPages = new ArrayList<BaseFragment>();
    private RandomFragment mRandomFragment;
    private Preview preview;
    private CollectDrawer collectDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discovery);
        initView();
        initDate();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.discovery_vp);
    }

    private void initDate() {
        mPages.add(new HotFragment());
        // Kept in a field because onBackPressed needs its collect drawer.
        mRandomFragment=new RandomFragment();
        mPages.add(mRandomFragment);

        mViewPager.setAdapter(new DiscoveryAdapter(getSupportFragmentManager()));

    }

    /**
     * Calls the base back handling directly, bypassing the animation and drawer checks in
     * onBackPressed.
     */
    public void exitActivity(Preview preview, CollectDrawer collectDrawer) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While a view animation runs, back presses are dropped entirely.
        if(!Constants.isViewAnimating){
            if(!mRandomFragment.getCollectDrawer().onBackPressHandled()){
                super.onBackPressed();
            }
        }
    }

    /**
     * Serves the fixed mPages instances, so the same fragment object is returned for a given
     * position each time.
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
