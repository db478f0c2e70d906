/*
 * Shows the emoticons of a PackageDetail, read from the arguments under package_detail, in a
 * four-column vertical staggered grid. A full-size download is started for every emoticon, and the
 * whole adapter is redrawn after each one succeeds. Tapping an item opens the Preview in the
 * DETAIL scene; favoring from the preview opens the CollectDrawer, and hiding the drawer restores
 * the preview. The Preview and CollectDrawer come from the host through setPreview and
 * setCollectDrawer and must be set before initData and initListener, which use them without null
 * checks.
 */
package com.bellatec.facehub.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.PackageDetailAdapter;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.DrawerLayoutInterface;
import com.bellatec.facehub.interfaces.OnShowPreviewClickListener;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

/**
 * Fragment showing the emoticons of a package
 */
public class PackageDetailFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private PackageDetailAdapter mPackageDetailAdapter;
    private PackageDetail mPackageDetail;
    private Preview mPreview;    //预览视图
    private CollectDrawer mCollectDrawer;

    public PackageDetailFragment() {
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_package_detail, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_detail_recyclerview);
        return view;
    }

    @Override
    public void initData() {
        // getArguments() must hold a serializable PackageDetail; its details list drives both the
        // downloads and the adapter.
        mPackageDetail = (PackageDetail) getArguments().getSerializable("package_detail");
        mPackageDetailAdapter = new PackageDetailAdapter(mPackageDetail);

        for (Emoticon emoticon : mPackageDetail.details) {
            // Each successful download calls notifyDataSetChanged, so N emoticons lead to up to N
            // full redraws as their files arrive.
            FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    mPackageDetailAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // The drawer is passed to the adapter as it stands at this moment, so setCollectDrawer has
        // to run before initData.
        mPackageDetailAdapter.setCollectDrawer(mCollectDrawer);
        mPackageDetailAdapter.setOnItemClickListener(new OnShowPreviewClickListener() {
            @Override
            public void onItemClick(Emoticon emoticon, ArrayList<Emoticon> emoticons) {
                mPreview.show(emoticon, emoticons, Preview.PreviewScene.DETAIL);
            }
        });
        mRecyclerView.setAdapter(mPackageDetailAdapter);
    }

    private DrawerLayoutInterface drawerLayoutInterface = new DrawerLayoutInterface() {
        @Override
        public void onDrawerStateChange(boolean isOpen) {

        }
    };

    @Override
    public void initListener() {
        mPreview.setFavorInterface(new SingleFavorInterface() {
            @Override
            public void onFavor(Emoticon Emoticon, Preview.PreviewScene favorScene) {
                drawerLayoutInterface.onDrawerStateChange(false);
                // The drawer receives the preview's current emoticon, not the callback's argument,
                // together with the scene the preview reported.
                mCollectDrawer.showDrawer(mPreview.getCurrentEmoticon(), favorScene);
            }
        });

        mCollectDrawer.setDrawerHideListener(new DrawerHideListener() {
            @Override
            public void onDrawerHide() {
                // Hiding the drawer hands display back to the preview that opened it.
                mPreview.rescuePreview();
                drawerLayoutInterface.onDrawerStateChange(true);
            }
        });

    }

    public void setCollectDrawer(CollectDrawer drawer) {
        this.mCollectDrawer = drawer;
    }

    public void setPreview(Preview mPreview) {
        this.mPreview = mPreview;
    }
}
