/*
 * Builds the recommendation list, where row 0 is a single cached banner view and each later row
 * shows one section with three emoticon packages. Data comes in through EventBus: a successful
 * get_recommend result reloads sections and headers from FacehubApi, restarts the slider banner
 * and refreshes the list. Section rows load cover images asynchronously and open a package detail
 * screen or a section's more screen on click. putBanner sets up a ViewPager banner with nav dots
 * and starts a static Timer that pages it every five seconds. The Timer also stops itself and
 * unregisters this adapter from the bus once the hosting Activity is finishing. getView must have
 * built row 0 before any code that uses the banner view or sliderBannerController runs.
 */
package com.bellatec.facehub.yardField.recommandField;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Recommend;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.Event.recommend.SetBannerPageEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.activity.RcmmdMoreActivity;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.bellatec.facehub.yardField.recommandField.Banner.BannerPageAdapter;
import com.bellatec.facehub.yardField.recommandField.Banner.NavDotsAdapter;

import de.greenrobot.event.EventBus;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.banner.SliderBanner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RcmmdMainListAdapter extends BaseAdapter {

    private Context mContext;
    private final int BANNER_TIMER = 5;
    /**
     * Static, so every adapter instance shares one Timer; pageSwitcher cancels the previous one
     * before starting a new one.
     */
    private static Timer timer;                                     //轮播计时器
    private ArrayList<Recommend.Section> sections = new ArrayList<>();
    private ArrayList<Recommend.Header> headers = new ArrayList<>();
    private FragmentManager fragmentManager;
    private final String BANNER = "banner";
    private Recommend recommend;
    /**
     * Inflated once, the first time getView is asked for row 0, then returned unchanged for that
     * row on every later call.
     */
    private View banner = null;
    /**
     * -2 means no position has been set yet: putBanner treats any value below -1 as unset and
     * starts at Integer.MAX_VALUE / 2.
     */
    private int currentBannerPosition = -2;
    /**
     * Stays 0 until setScreenWidth is called, and caculatePagerHeight returns 0 while it is 0.
     */
    private int screenWidth = 0;

    private SliderBannerController sliderBannerController;



    public RcmmdMainListAdapter(Context context) {
        super();
        mContext = context;
        // Stays registered until a BannerTask tick finds the Activity finishing and unregisters
        // it.
        EventBus.getDefault().register(this);
    }


    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
        this.sections = recommend.getSections();
        this.headers = recommend.getHeaders();
    }



    /**
     * Uses sliderBannerController, which exists only after getView has built row 0.
     */
    public void onEvent(ResultEvent resultEvent) {
        if (resultEvent.status.type.equals(Status.Type.ok)) {
            switch (resultEvent.type) {
                case get_recommend:
                    Recommend re = FacehubApi.getApi().getRecommend();
                    setRecommend(re);
                    sliderBannerController.play(headers);
                    notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    public int getCount() {
        // One extra row for the banner, so an empty sections list still yields a count of 1.
        return sections.size() + 1;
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
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (position == 0) {
            if (banner != null) {
                v = banner;
            } else {
                // The slider is as wide as the screen and as tall as SliderBannerController.Height
                // plus the nav dots height.
                banner = layoutInflater.inflate(R.layout.fragment_recommend_banner, null);
                SliderBanner mSliderBanner = (SliderBanner) banner.findViewById(R.id.slider_banner);  //init
                LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LocalDisplay.SCREEN_WIDTH_PIXELS, SliderBannerController.Height + banner.getResources().getDimensionPixelSize(R.dimen.nav_dots_total_height));
                mSliderBanner.setLayoutParams(lyp);
                sliderBannerController = new SliderBannerController(mSliderBanner);
                v = banner;
            }
        } else {
            // The cached banner can come back as convertView; it is dropped here so it never gets
            // reused and filled as a section row.
            if (convertView != null && convertView == this.banner){
                convertView = null;
            }
            if (convertView == null)
                convertView = layoutInflater.inflate(R.layout.recommand_main_list_item, null);
            int realPosition = position - 1;
            // The row itself takes no clicks; only the more button and the package views inside it
            // have listeners.
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
            putRcmmdSections(convertView, realPosition);
            v = convertView;

        }
        return v;
    }



    public void putBanner() {
        final ViewPager bannerPager = (ViewPager) banner.findViewById(R.id.rcmmd_banner_pager);
        final HorizontalListView navDots = (HorizontalListView) banner.findViewById(R.id.nav_dots);

        final BannerPageAdapter bannerPageAdapter = new BannerPageAdapter(mContext);
        NavDotsAdapter navDotsAdapter = new NavDotsAdapter(mContext);
        bannerPageAdapter.setHeaders(headers);
        navDotsAdapter.setHeaders(headers);
        bannerPager.setAdapter(bannerPageAdapter);
        navDots.setAdapter(navDotsAdapter);

        Resources resources = mContext.getResources();
        // Each dot takes its height plus a margin on both sides; for example, 4 headers with a 10
        // px height and a 3 px margin give 4 * (10 + 6) = 64 px.
        int navWidth = navDotsAdapter.getCount() * (resources.getDimensionPixelSize(R.dimen.nav_dots_height) + resources.getDimensionPixelSize(R.dimen.nav_dots_margin) * 2);
        navDots.setLayoutParams(new LinearLayout.LayoutParams(navWidth, navDots.getLayoutParams().height));

        // Downloads every header image at full size; each response resizes the pager to that
        // image's aspect ratio, so the response that arrives last sets the final height.
        for (int i = 0; i < headers.size(); i++) {
            FacehubApi.getApi().getEmoticonApi().download(headers.get(i).emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    Emoticon emoticon = (Emoticon) response;
                    bannerPager.setLayoutParams(new LinearLayout.LayoutParams(-1, caculatePagerHeight(emoticon)));
                    bannerPager.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

        // Starting near the middle of the int range leaves the pager room to move in either
        // direction.
        if (currentBannerPosition < -1) {
            currentBannerPosition = Integer.MAX_VALUE / 2;
        }
        bannerPager.setCurrentItem(currentBannerPosition);
        navDotsAdapter.setCurrentPosition(currentBannerPosition);
        navDotsAdapter.notifyDataSetChanged();
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the shared position and the highlighted dot in step with manual swipes,
                // which the timer then continues from.
                currentBannerPosition = position;
                NavDotsAdapter adapter = (NavDotsAdapter) navDots.getAdapter();
                adapter.setCurrentPosition(currentBannerPosition);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageSwitcher(bannerPager, BANNER_TIMER);
    }


    private void putRcmmdSections(View listItemView, int realPosition) {

        TextView rcmmdFieldName = (TextView) listItemView.findViewById(R.id.rcmmd_field_name);
        // realPosition is the list position minus the banner row, so list row 1 shows sections[0].
        Recommend.Section section = sections.get(realPosition);      //section=1条推荐列表,包括sectionId,name,color
        ArrayList<List> lists = section.recommend;                  //list=表情专辑,包括专辑id,icon,name等

        rcmmdFieldName.setText(section.name);
        // Color.parseColor throws IllegalArgumentException if section.color is not a colour string
        // it understands.
        rcmmdFieldName.setBackgroundColor(Color.parseColor(section.color));
        View rcmmdMore = listItemView.findViewById(R.id.rcmmd_more);
        rcmmdMore.setTag(section);
        rcmmdMore.setOnClickListener(new OnMoreClicked());      //点击更多
        // first 推荐项
        View rcmmd_package1 = listItemView.findViewById(R.id.rcmmd_package1);
        View rcmmd_package2 = listItemView.findViewById(R.id.rcmmd_package2);
        View rcmmd_package3 = listItemView.findViewById(R.id.rcmmd_package3);
        final ArrayList<View> packageViews = new ArrayList<>();
        packageViews.add(rcmmd_package1);
        packageViews.add(rcmmd_package2);
        packageViews.add(rcmmd_package3);

        //name
        TextView packageName1 = (TextView) listItemView.findViewById(R.id.rcmmd_package1_name);
        TextView packageName2 = (TextView) listItemView.findViewById(R.id.rcmmd_package2_name);
        TextView packageName3 = (TextView) listItemView.findViewById(R.id.rcmmd_package3_name);
        // Each row needs at least three lists, because the names are read from indexes 0, 1 and 2.
        packageName1.setText(lists.get(0).getName());
        packageName2.setText(lists.get(1).getName());
        packageName3.setText(lists.get(2).getName());


        //owner
        TextView packageOwner1 = (TextView) listItemView.findViewById(R.id.rcmmd_package1_owner);
        TextView packageOwner2 = (TextView) listItemView.findViewById(R.id.rcmmd_package2_owner);
        TextView packageOwner3 = (TextView) listItemView.findViewById(R.id.rcmmd_package3_owner);
        packageOwner1.setVisibility(View.VISIBLE);
        // Owner lines appear only for the section whose name equals this literal; every other
        // section hides all three, including the one made visible just above.
        if (section.name.equals("原作者授权")) {
            packageOwner2.setVisibility(View.VISIBLE);
            packageOwner3.setVisibility(View.VISIBLE);
            packageOwner1.setText("by." + lists.get(0).getSource());
            packageOwner2.setText("by." + lists.get(1).getSource());
            packageOwner3.setText("by." + lists.get(2).getSource());
        } else {
            packageOwner1.setVisibility(View.GONE);
            packageOwner2.setVisibility(View.GONE);
            packageOwner3.setVisibility(View.GONE);
        }


        //cover
        final DynamicHeightDraweeView cover1 = (DynamicHeightDraweeView) listItemView.findViewById(R.id.rcmmd_package1_cover);
        final DynamicHeightDraweeView cover2 = (DynamicHeightDraweeView) listItemView.findViewById(R.id.rcmmd_package2_cover);
        final DynamicHeightDraweeView cover3 = (DynamicHeightDraweeView) listItemView.findViewById(R.id.rcmmd_package3_cover);
        cover1.setHeightRatio(1.0);
        cover2.setHeightRatio(1.0);
        cover3.setHeightRatio(1.0);

        final ArrayList<DynamicHeightDraweeView> covers = new ArrayList<>();
        covers.add(cover1);
        covers.add(cover2);
        covers.add(cover3);

        //count
        TextView count1 = (TextView) listItemView.findViewById(R.id.rcmmd_package1_count);
        TextView count2 = (TextView) listItemView.findViewById(R.id.rcmmd_package2_count);
        TextView count3 = (TextView) listItemView.findViewById(R.id.rcmmd_package3_count);

        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(count1);
        textViews.add(count2);
        textViews.add(count3);


        // There are only three count, package and cover views, so a section holding more than
        // three lists would index past them.
        for (int i = 0; i < lists.size(); i++) {
            textViews.get(i).setText(lists.get(i).getCount() + "");
            final int finalI = i;
            if(lists.get(i)==null){
                break;
            }



            final List list = lists.get(i);
            packageViews.get(i).setTag(list);
            packageViews.get(i).setOnClickListener(new OnPackageClicked()); // set tag+click 打开表情包
            Emoticon coverEmoticon = list.getCover();
            // The size is picked from the network type, and the same size is passed to getFilePath
            // so the downloaded file is the one that gets read back.
            final Emoticon.Size size = HelpMethods.getAutoSizeByNetType();


            FacehubApi.getApi().getEmoticonApi().download(coverEmoticon.getId(), size, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    Emoticon emoticon = (Emoticon) response;
                    // finalI ties each response to the cover at the same index in this row,
                    // whatever order the downloads finish in.
                    DynamicHeightDraweeView cover = covers.get(finalI);
                    cover.setImage(emoticon.getFilePath(size));
                    cover.setHeightRatio(1.0);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

    }


    class OnPackageClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the List set in putRcmmdSections; clicks on views with any other tag do
            // nothing.
            if ((v.getTag()) instanceof List) {
                List list = (List) v.getTag();
                String listId = list.getId();
                RecordOperation.recordEvent(v.getContext(), "推荐-打开表情包");
                Intent intent = new Intent(mContext, RcmmdDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("listId", listId);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }


    public void onEvent(SetBannerPageEvent event) {
        // Requires banner to have been inflated by getView.
        ViewPager bannerPager = (ViewPager) banner.findViewById(R.id.rcmmd_banner_pager);
        bannerPager.setCurrentItem(event.page);
    }


    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }


    private int caculatePagerHeight(Emoticon bannerEmoticon) {

        Resources resources = mContext.getResources();
        // Scales the image height to the screen width; for example, screenWidth 1080 and a 640 x
        // 280 image give 1080 * 280 / 640 = 472.5, truncated to 472.
        int h = (int) ((float) screenWidth * bannerEmoticon.getHeight() / bannerEmoticon.getWidth());
        return h;
    }


    /**
     * 推荐页banner轮播
     *
     * @param viewPager banner的ViewPager
     * @param seconds   轮播的时间间隔 单位:秒
     */
    private void pageSwitcher(ViewPager viewPager, int seconds) {
        // timer is static, so each call cancels and replaces the shared Timer. The first
        // tick comes after 20 ms, then one every seconds * 1000 ms (5000 ms for BANNER_TIMER).
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new BannerTask(viewPager), 20, seconds * 1000);
    }


    /**
     * banner轮播计时器的task
     */
    class BannerTask extends TimerTask {

        private ViewPager viewPager;

        public BannerTask(ViewPager adpager) {
            viewPager = adpager;
        }

        @Override
        public void run() {
            // Once the screen is closed the task is cancelled and the adapter leaves the bus, so
            // neither holds the activity.
            if (((Activity) mContext).isFinishing()) {
                cancel();
                EventBus.getDefault().unregister(RcmmdMainListAdapter.this);
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counts up by one per tick; when the value reaches 7 it is set to -1, so that
                    // tick passes -1 to setCurrentItem, the field becomes 0, and the next tick
                    // passes 0.
                    if (currentBannerPosition == 7){
                        currentBannerPosition = -1;
                    }
                    viewPager.setCurrentItem(currentBannerPosition++);
                }
            });
        }
    }


    class OnMoreClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Section set on the more button in putRcmmdSections.
            Recommend.Section section = (Recommend.Section) v.getTag();
            // A failure while recording the event is only logged, so opening the more screen still
            // goes ahead.
            try {
                RecordOperation.recordEvent(v.getContext(), "推荐-" + section.name + "更多");
            } catch (Exception e) {
                e.getStackTrace();
                HelpMethods.fastLog("友盟记录出错(更多推荐) : " + e.toString());
            }
            Intent intent = new Intent(mContext, RcmmdMoreActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("sectionId", section.sectionId);//sectionId
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Only stored here; nothing else in this class reads fragmentManager.
     */
    public void setFragmentManager(FragmentManager supportFragmentManager) {
        fragmentManager = supportFragmentManager;
    }
}
