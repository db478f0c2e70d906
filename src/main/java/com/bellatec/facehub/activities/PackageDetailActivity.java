/*
 * Shows one emoticon package, identified by the "package_id" extra of the launching intent, and
 * adds a comments fragment for that package. refreshUI requests the package detail, then fills a
 * four-column staggered grid with its emoticons and downloads each full-size image, refreshing the
 * grid as each one arrives. The Preview and CollectDrawer hand off to each other: favoring in the
 * preview opens the drawer, and hiding the drawer restores the preview. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, so onEventMainThread only receives
 * events while the activity is alive.
 */
package com.bellatec.facehub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.SimpleRvAdapter;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.DrawerLayoutInterface;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.ui.fragment.PackageDetailCommentFragment;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.AreaButtom;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.LoadingUI;
import com.bellatec.facehub.ui.view.Preview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PackageDetailActivity extends BaseActivity implements View.OnClickListener{

    private String packageId;//表情包id
    /**
     * Set only by a successful response in refreshUI, so it stays null until the first detail
     * arrives.
     */
    private PackageDetail packageDetail;
    private LinearLayout mHeaderNothasBgContainer,mHeaderHasBgContainer;
    private Toolbar mToolbar;
    private TextView mTvTitleName;
    private ImageView mIvBackImg;
    private RecyclerView mRecyclerView;
    /**
     * Recreated on every successful refresh; the download callbacks call notifyDataSetChanged on
     * whichever instance is current.
     */
    private SimpleRvAdapter simpleGVAdapter;
    private LinearLayout mBtnArea;
    /**
     * Floating copy of the area item, shown by the scroll listener whenever the in-list copy is
     * off screen.
     */
    private AreaButtom mFloatArea;
    private LoadingUI mLoadingUI;


    private Preview mPreview;
    private CollectDrawer mCollectDrawer;
    /**
     * Its body does nothing; the preview favor handler calls it with false before opening the
     * drawer, and the drawer-hide listener calls it with true.
     */
    private DrawerLayoutInterface drawerLayoutInterface = new DrawerLayoutInterface() {
        @Override
        public void onDrawerStateChange(boolean canOpen) {
            
        }
    };

    /**
     * initView must run first, because initData uses mToolbar and mLoadingUI. initData must run
     * before initListener, because initActionbar inside it creates mIvBackImg, which initListener
     * wires to onClick.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListener();
    }



    /**
     * Runs after setSupportActionBar(mToolbar), so the custom title-and-back view is placed into
     * the toolbar-backed action bar.
     */
    private void initActionbar(){

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        View abView = View.inflate(this, R.layout.actionbar_title_back, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(abView,layout);
        mTvTitleName = (TextView)abView.findViewById(R.id.back_title_name);
        mIvBackImg = (ImageView)abView.findViewById(R.id.back_title_back_img);



    }

    private void initListener(){
        mLoadingUI.setOnRetryListener(new LoadingUI.OnRetryListener() {
            @Override
            public void retry() {
                refreshUI();
            }
        });
        mIvBackImg.setOnClickListener(this);
        mFloatArea.setOnFavorListener(new AreaButtom.OnFavorListener() {
            @Override
            public void onFavor() {
                // The drawer opens with the package's whole emoticon list only when
                // UtilMethods.checkNet() returns false.
                if (UtilMethods.checkNet() == false) {
                    mCollectDrawer.showDrawer(packageDetail.details, Preview.PreviewScene.DETAIL);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findViewById returns null once the area item has been recycled off screen, and
                // the floating area is then shown. For example, an area item at y = -12 has
                // scrolled partly above the list, so the floating area becomes VISIBLE; at y = 40
                // it is still in view, so the floating area is GONE.
                View view = recyclerView.findViewById(R.id.area_item_fl);
                if(view==null){
                    mFloatArea.setVisibility(View.VISIBLE);
                    LogEx.fastLog("@@ is null");
                }else{
                    if(view.getY()<0){
                        mFloatArea.setVisibility(View.VISIBLE);
                    }else{
                        mFloatArea.setVisibility(View.GONE);
                    }
                    LogEx.fastLog("@@ view Y:"+view.getY());
                }

            }
        });
        mPreview.setFavorInterface(new SingleFavorInterface() {
            @Override
            public void onFavor(Emoticon emoticon, Preview.PreviewScene favorScene) {
                drawerLayoutInterface.onDrawerStateChange(false);
                // The drawer is given the preview's current emoticon, not the emoticon passed to
                // onFavor.
                mCollectDrawer.showDrawer(mPreview.getCurrentEmoticon(), favorScene);
            }
        });

        mCollectDrawer.setDrawerHideListener(new DrawerHideListener() {
            @Override
            public void onDrawerHide() {
                // Restores the preview the drawer covered, then reports through
                // drawerLayoutInterface that the drawer can open again.
                mPreview.rescuePreview();
                drawerLayoutInterface.onDrawerStateChange(true);
            }
        });
    }

    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.pkg_detail_bottom_rv);
        mFloatArea = (AreaButtom)findViewById(R.id.detail_area);
        mToolbar = (Toolbar)findViewById(R.id.pkg_detail_toolbar);
        mPreview = (Preview)findViewById(R.id.pkg_detail_preview);
        mCollectDrawer = (CollectDrawer)findViewById(R.id.collect_drawer);
        mLoadingUI = (LoadingUI) findViewById(R.id.loading_ui);
    }

    private void initData(){




        // The return value is ignored here; refreshUI decides offline handling from
        // FacehubApi.NetworkType_2.
        UtilMethods.checkNet();
        setSupportActionBar(mToolbar);
        // Removing the toolbar's start and end insets lets the MATCH_PARENT custom view span the
        // full width.
        mToolbar.setContentInsetsAbsolute(0,0);
        initActionbar();

        //从intent中获取表情包id.
        Intent intent = getIntent();
        packageId = intent.getStringExtra("package_id");
        String packageName = intent.getStringExtra("package_name");
        // A missing name gives an empty title until the response sets packageDetail.name.
        if(packageName==null){
            packageName = "";
        }
        mTvTitleName.setText(packageName);
        LogEx.fastLog("@@ package id:"+packageId);

        // The package's comments, with the send bar of this screen.
        PackageDetailCommentFragment commentFragment = new PackageDetailCommentFragment();
        Bundle args = new Bundle();
        args.putString("package_id", packageId);
        commentFragment.setArguments(args);
        // The fragment gets this screen's send-comment bar before it is added to
        // pkg_detail_comment_container.
        commentFragment.setSendCommentContainer((LinearLayout) findViewById(R.id.pkg_detail_send_comment));
        getSupportFragmentManager().beginTransaction().add(R.id.pkg_detail_comment_container, commentFragment).commit();



        // The loading state stays up until refreshUI's response hides it or an error replaces it.
        // The retry listener calls refreshUI again.
        mLoadingUI.loading();

        refreshUI();


    }

    public void refreshUI(){

        // With no network, no request is made and the retryable error state is shown at once.
        if(FacehubApi.NetworkType_2==FacehubApi.NetworkType.None){
            mLoadingUI.error();
        }else {
            FacehubApi.getApi().getPackageDetailApi().get(packageId, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object object) {
                    mLoadingUI.hide();
                    packageDetail= (PackageDetail) object;

                    mFloatArea.setPackageDetail(packageDetail);
                    mTvTitleName.setText(packageDetail.name);

                    // The adapter is built from the fresh detail, so a retry replaces the grid's
                    // contents rather than appending to them.
                    simpleGVAdapter = new SimpleRvAdapter(packageDetail);
                    simpleGVAdapter.setCollectDrawer(mCollectDrawer);
                    simpleGVAdapter.setOnItemClickListener(new OnShowPreviewClickListener() {
                        @Override
                        public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> emoticons) {
                            mPreview.show(emoticon, emoticons, Preview.PreviewScene.NONE);
                        }
                    });
                    mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                    mRecyclerView.setAdapter(simpleGVAdapter);


                    //下载详情图！
                    for (Emoticon emoticon : packageDetail.details) {
                        // Each emoticon is fetched at FULL size. Every completed download redraws
                        // the whole grid, and failed downloads are ignored.
                        FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object object) {
                        simpleGVAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }

                    //背景图加进来！
                    if(packageDetail.background_detail!=null) {
                        // The background image is optional, but the cover is downloaded
                        // unconditionally.
                        emoticonDownload(packageDetail.background_detail);
                    }
                    //封面图加进来
                    emoticonDownload(packageDetail.cover_detail);
                }

                @Override
                public void onError(Exception e) {
                    mLoadingUI.error();
                }
            });
        }
    }

    /**
     * Copies the model's medium_url and full_url into its MEDIUM and FULL file URLs, then requests
     * the FULL download. The completion is posted through ViewUtils.post before the grid
     * refreshes. It is only called after simpleGVAdapter has been assigned in refreshUI's
     * response.
     */
    public void emoticonDownload(com.bellatec.facehub.models.Package.Emoticon emoticon){

        emoticon.setFileUrl(Emoticon.Size.MEDIUM, emoticon.medium_url);
        emoticon.setFileUrl(Emoticon.Size.FULL, emoticon.full_url);

        FacehubApi.getApi().getPackageApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object object) {
                ViewUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        simpleGVAdapter.notifyDataSetChanged();
                    }
                });
            }
            @Override
            public void onError(Exception e) {}
        });

    }

    @Override
    public void onClick(View view) {
        if(view==mIvBackImg){
            finish();
        }
    }
    /**
     * EventBus delivers this on the main thread. A non-ok status is only logged. An add_emotion
     * event records a P4 event for this package and posts add_packages, so other subscribers can
     * react.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        if (resultEvent.status.type != Status.Type.ok) {
            Logger.v("debug", getClass().getName() + " resultEvent失败");
        } else {
            switch (resultEvent.type) {
                case add_emotion:
                    LogEx.fastLog("@@ 有数据变化");
                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.P4,packageId));
                    EventBus.getDefault().post(new ResultEvent(ResultEvent.Type.add_packages));
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The drawer gets the back press first, then the preview; the activity finishes only if
        // neither consumes it.
        if (mCollectDrawer.onBackPressHandled() == true) return;
        if (mPreview.onBackPressHandled() == true) return;
        else super.onBackPressed();
    }
}
