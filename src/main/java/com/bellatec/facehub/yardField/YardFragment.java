/*
 * Hosts three tabs in a ViewPager (hot, recommend and random browsing) with a sliding tab strip
 * and one Preview overlay shared by the page. onCreateView builds the child fragments in tab
 * order, passes the preview, title field, collect drawer and fragment manager into them, and opens
 * on the middle tab. Any swipe or tab change hides a visible preview and records which tab was
 * chosen. setCollectDrawer, setTitleField and setFragmentManager must be called before the view is
 * created, because their values are copied into the children only there.
 */
package com.bellatec.facehub.yardField;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatec.facehub.Event.GetPreviewEvent;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.preview.Preview;
import com.bellatec.facehub.view.CollectDrawer;
import com.bellatec.facehub.view.SlidingTabLayout;
import com.bellatec.facehub.yardField.HotFragment.HotFragment;
import com.bellatec.facehub.yardField.Random.RandomFragment;
import com.bellatec.facehub.yardField.recommandField.RcmmdMainFragment;

public class YardFragment extends BaseFragment
{
    private Context context;
    public TextView logView = null;
    private View titleField = null;
    private CollectDrawer collectDrawer = null;
    public void setCollectDrawer(CollectDrawer cd){ collectDrawer = cd; }
    Resources resources = null;
    int screenWidth = 0;
    int screenHeight = 0;
    private String LOG_TAG1 = null;

    private SlideAdapter adapter;
    private Preview preview;
    private ViewPager hotYardPager;
    private SlidingTabLayout mSlidingTabLayout;

    private FragmentManager fragmentManager;

    private View mainView;

    /**
     * Kept as a field so the GetPreviewEvent handler can reach it; it is assigned only inside
     * onCreateView.
     */
    HotFragment newHotFragment;
    public YardFragment(){}
    public static YardFragment newInstance() {
        YardFragment fragment = new YardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_yard, container, false);
        context = mainView.getContext();
        resources = getResources();
        LOG_TAG1 = getString(R.string.LOG_TAG1);

        //init屏幕宽高信息。
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        //find component.
        adapter = new SlideAdapter(getChildFragmentManager());

        Preview preview = (Preview) mainView.findViewById(R.id.preview);
        preview.setOperator("yard");
        this.preview=preview;

        newHotFragment = new HotFragment();
        // The order of the addFragment calls fixes tab positions 0, 1 and 2, which setCurrentItem,
        // clearYard and the switch in onPageSelected depend on.
        adapter.addFragment(newHotFragment,"今日最火");
        newHotFragment.setPreview(preview);
        newHotFragment.setTitleField(titleField);
        newHotFragment.setCollectDrawer(collectDrawer);

        RcmmdMainFragment recommendMainFragment = new RcmmdMainFragment();
        // This is the manager given through setFragmentManager, and it is null if that was not
        // called first.
        recommendMainFragment.setFragmentManager(fragmentManager);
        adapter.addFragment(recommendMainFragment,"推荐");

        RandomFragment f = new RandomFragment();
        adapter.addFragment(f,"随便逛逛");
        hotYardPager = (ViewPager) mainView.findViewById(R.id.pager);
        hotYardPager.setAdapter(adapter);
        //默认显示中间的推荐页
        hotYardPager.setCurrentItem(1);

        mSlidingTabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setScreenWidth(screenWidth);
        mSlidingTabLayout.setViewPager(hotYardPager);


        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Runs repeatedly while a swipe is in progress, so the preview closes as soon as
                // dragging starts, not only when the new page settles.
                if(preview.getVisibility()==View.VISIBLE) //隐藏预览框。
                {

                    preview.hidePreview();
                }
            }

            @Override
            public void onPageSelected(int position) {

                if(preview.getVisibility()==View.VISIBLE)
                {
                    preview.hidePreview(); //换页则关闭预览.
                }
                String str="null.";
                switch (position){
                    case 0:
                        str="今日最火（二级导航切换）";
                        break;
                    case 1:
                        str="推荐（二级导航切换）";
                        break;
                    case 2:
                        str="随便逛逛（二级导航切换）";
                        break;
                    // Any other position is recorded with the placeholder text "null.".
                    default:
                        break;
                }
                RecordOperation.recordEvent(context,str);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Log.v(LOG_TAG1,"visible ? "+preview.getHeight());
        return mainView;
    }

    /**
     * Answers HotFragment's request when it had no preview: it hands over the preview found in
     * onCreateView and restarts the hot list load.
     */
    public void onEvent(GetPreviewEvent e)
    {
        newHotFragment.setPreview(preview);
        newHotFragment.initiateHotList();
    }

    public Preview getPreview(){return preview;}

    public void setFragmentManager(FragmentManager fm){
        fragmentManager = fm;
    }

    /**
     * Returns the pager to the recommend tab at position 1.
     */
    public void clearYard(){
        hotYardPager.setCurrentItem(1);
    }

    public void setTitleField(View titleField) {
        this.titleField = titleField;
    }
}
