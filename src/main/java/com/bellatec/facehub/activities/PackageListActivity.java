/*
 * Lists the emoticon packages of the section named by the "section" intent extra, loading them
 * page by page through refreshUI. Each page of up to ten packages is appended to the adapter, and
 * its cover images are downloaded, with the list refreshing as each arrives. An idle scroll that
 * ends on the last fully visible item while moving down schedules the next page after one second.
 * The shared Constants.isViewAnimating flag keeps such loads from overlapping. The LastItemView
 * footer's type is switched to 1, 2 or 3 depending on the page size or on a failure, and EventBus
 * events are received between onCreate and onDestroy.
 */
package com.bellatec.facehub.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.PackageListAdapter;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.LastItemView;
import com.bellatec.facehub.ui.view.LoadingUI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PackageListActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvTitleName;
    private ImageView mIvBackImg;
    private RecyclerView mRv;
    private Toolbar mToolbar;
    private String mSection;
    private PackageListAdapter mPackageListAdapter;
    /**
     * Passed to the adapter at creation; refreshUI reads its size to decide whether being offline
     * means a full-screen error.
     */
    ArrayList<Package> mPackages = new ArrayList<>();
    /**
     * One-based page number sent with each request. It advances before a load and steps back after
     * a failed one.
     */
    private int page = 1;
    private static final int limit = 10;
    private LastItemView mLastItem;
    /**
     * Set once a page returns fewer than limit packages; after that, scroll-triggered loads skip
     * refreshUI.
     */
    private boolean isEmpty;
    private CollectDrawer mCollectDrawer;
    private LoadingUI mLoadingUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_list);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    private void initActionbar(){
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        View abView = View.inflate(this, R.layout.actionbar_title_back, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(abView, layout);
        mTvTitleName = (TextView)abView.findViewById(R.id.back_title_name);
        mIvBackImg = (ImageView)abView.findViewById(R.id.back_title_back_img);
    }
    private void initView(){
        mRv = (RecyclerView) findViewById(R.id.package_list_rv);
        mToolbar = (Toolbar)findViewById(R.id.package_list_toolbar);
        mLoadingUI = (LoadingUI) findViewById(R.id.loading_ui);
        mCollectDrawer = (CollectDrawer)findViewById(R.id.collect_drawer);
    }
    private void initData(){
        UtilMethods.checkNet();
        setSupportActionBar(mToolbar);
        mToolbar.setContentInsetsAbsolute(0,0);
        initActionbar();
        mSection = getIntent().getStringExtra("section");
        mTvTitleName.setText(mSection);


        // The adapter and its footer are set up before the first request, so each response only
        // appends data.
        mPackageListAdapter = new PackageListAdapter(mPackages);
        mPackageListAdapter.setCollectDrawer(mCollectDrawer);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        // The orientation 1 equals DividerItemDecoration.VERTICAL, which draws dividers between
        // rows.
        mRv.addItemDecoration(new DividerItemDecoration(this,1));
        // Inflated against mRv for layout params but not attached; the adapter places it as the
        // list's last item.
        mLastItem = (LastItemView)LayoutInflater.from(FacehubApi.getContext()).inflate(R.layout.last_item,mRv,false);
        mPackageListAdapter.setLastItem(mLastItem);
        mRv.setAdapter(mPackageListAdapter);

        mLoadingUI.loading();
        refreshUI();

    }
    private void initListener(){
        mIvBackImg.setOnClickListener(this);
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                refreshUI();
            }
        });
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records the direction of the latest onScrolled call, so the idle check below only
            // loads when the list was moving down.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager manager = (LinearLayoutManager) mRv.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // For example, if getItemCount is 11 and position 10 is fully visible after a
                    // downward scroll, the next page is requested.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        if(Constants.isViewAnimating==false) {
                            // The flag is raised before the one-second delay so later idle events
                            // do not schedule more loads. refreshUI clears it on a non-empty page
                            // or on an error.
                            Constants.isViewAnimating = true;
                            ViewUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // page advances even when isEmpty is already true, but the
                                    // request and the Q3 record happen only while more pages may
                                    // exist.
                                    page += 1;
                                    if (!isEmpty) {
                                        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q3, mSection));
                                        refreshUI();
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy大于0表示向下滑动
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });


    }

    public void refreshUI() {
        LogEx.fastLog("@@ FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None："+(FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None));
        // Being offline only blocks the request when nothing is loaded yet; with data on screen,
        // the request goes ahead and a failure reaches onError.
        if((FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None)&&mPackages.size()==0){
            mLoadingUI.error();
        }else {
            FacehubApi.getApi().getPackageApi().get(limit, page, mSection, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object object) {
                    mLoadingUI.hide();
                    ArrayList<Package> packages = (ArrayList<Package>) object;
                    LogEx.fastLog("@@ packages list size:" + packages.size());
                    // An empty page sets footer type 2. A full page of 10 sets type 1. A partial
                    // page, such as 7, ends at type 2 and sets isEmpty, so no further pages load.
                    if (packages.size() == 0) {
                        mLastItem.setItemType(2);
                    } else {
                        mLastItem.setItemType(1);
                        if (packages.size() < limit) {
                            mLastItem.setItemType(2);
                            isEmpty = true;
                        }
                        mPackageListAdapter.addDatas(packages);
                        Constants.isViewAnimating = false;
                        //同时下载所有本页的图片
                        for (int i = 0; i < packages.size(); i++) {
                            // Each cover gets its MEDIUM and FULL file URLs from the model before
                            // its FULL download starts. Every completed download redraws the list.
                            final Package.Emoticon emoticon = packages.get(i).cover_detail;
                            emoticon.setFileUrl(Emoticon.Size.MEDIUM, emoticon.medium_url);
                            emoticon.setFileUrl(Emoticon.Size.FULL, emoticon.full_url);
                            FacehubApi.getApi().getPackageApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object object) {
                                    mPackageListAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                    }

                }

                @Override
                public void onError(Exception e) {
                    Constants.isViewAnimating = false;
                    // With data already shown, the page is rolled back and the footer becomes type
                    // 3. For example, a failed page 3 resets page to 2, so the next scroll
                    // requests page 3 again. With no data, the full-screen error with retry is
                    // shown instead.
                    if(mPackageListAdapter.mPackages.size()>0){
                        page -= 1;
                        mLastItem.setItemType(3);
                    }else {
                        mLoadingUI.error();
                    }
                }
            });
        }
    }

    public void onClick(View view) {
        if(view==mIvBackImg){
            finish();
        }
    }

    /**
     * A non-ok status is only logged. An add_emotion event redraws the list and posts
     * add_packages, so other subscribers can react.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        if (resultEvent.status.type != Status.Type.ok) {
            Logger.v("debug", getClass().getName() + " resultEvent失败");
        } else {
            switch (resultEvent.type) {
                case add_emotion:
                    LogEx.fastLog("@@ 有数据变化");
                    mPackageListAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ResultEvent(ResultEvent.Type.add_packages));
                    break;
                default:
                    break;
            }
        }
    }
}
