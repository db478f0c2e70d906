/*
 * Binds one package to a list row: cover image, name, subtitle and favorite count. loadDatas
 * stores the package and rewires the row's click listeners on every bind. A tap on the row opens
 * the package detail screen with the package's id and name. A tap on the favorite area by a
 * logged-in user fetches the package detail and opens the collect drawer with the detail's items
 * and name. The drawer comes from setCollectDrawer and must be set before a favorite reply
 * arrives.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

public class PackageListViewHolder extends RecyclerView.ViewHolder{
    private final SpImageView mSpImage;
    private final TextView mTvName;
    private final TextView mTvDesc;
    private final TextView mTvFavor;
    private final LinearLayout mLlFavor;
    private View rootView;
    private com.bellatec.facehub.models.Package pkg;
    private CollectDrawer mCollectDrawer;

    public PackageListViewHolder(final View itemView) {
        super(itemView);
        rootView = itemView;
        mSpImage = (SpImageView) itemView.findViewById(R.id.package_image);
        mTvName = (TextView) itemView.findViewById(R.id.package_name);
        mTvDesc = (TextView) itemView.findViewById(R.id.package_desc);
        mTvFavor = (TextView) itemView.findViewById(R.id.package_favor);
        mLlFavor = (LinearLayout) itemView.findViewById(R.id.package_ll_favor);


    }

    /**
     * Called from each loadDatas, so the listeners set here replace those of the previous bind and
     * capture the current id and name.
     */
    private void initListener(final String pkgId, final String pkgName) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lets startActivity run from FacehubApi.getContext() even when that
                // context is not an Activity.
                Intent intent = new Intent(FacehubApi.getContext(), PackageDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package_id", pkgId);
                intent.putExtra("package_name", pkgName);
                FacehubApi.getContext().startActivity(intent);
            }
        });

        mLlFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a confirmed login, only an event is recorded and no detail is fetched.
                if (!UtilMethods.isLoginConfirmed(v.getContext())) {
                    RecordOperation.recordEvent(v.getContext(), "登录-专区详情-收藏");
                } else {
                    LogEx.fastLog("@@ mLlFavor click:" + pkgId);
                    FacehubApi.getApi().getPackageDetailApi().get(pkgId, new ResultHandlerInterface() {
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onResponse(Object response) {
                            LogEx.fastLog("@@ mLlFavor onResponse:" + mCollectDrawer);
                            PackageDetail packageDetail = (PackageDetail) response;
                            mCollectDrawer.showDrawer(packageDetail.details, packageDetail.name, Preview.PreviewScene.NONE);

                            // Raises the count in the model only; the shown favorite text changes
                            // on the next loadDatas.
                            ++pkg.collect;

                            // P4 is recorded only after the detail arrives and the drawer opens.
                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.P4, pkgId));
                        }
                    });

                }
            }
        });
    }


    public void loadDatas(com.bellatec.facehub.models.Package pkg)
    {
        this.pkg = pkg;
        initListener(pkg.id, pkg.name);

        // With no cover detail, the image view keeps whatever it showed before.
        if (pkg.cover_detail != null) {
            Uri uri = null;
            // A failed cover download shows a bundled failure image through an android.resource
            // URI instead of the local file.
            if(pkg.cover_detail.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
                uri = Uri.parse("android.resource://"+ViewUtils.getPackageName()+"/res/failed_image.png");
            }else{
                uri = Uri.parse("file://"+ pkg.cover_detail.getAutoPath());
            }
            // The second argument is 7dp converted to pixels.
            mSpImage.displayCircleImage(uri.toString(), ViewUtils.dip2px(7));
        }

        mTvName.setText(pkg.name);

        mTvDesc.setText(pkg.sub_title);

        // favor_num is a template filled with the package's collect count.
        String format = String.format(ViewUtils.getString(R.string.favor_num), pkg.collect);
        mTvFavor.setText(format);

    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        this.mCollectDrawer = collectDrawer;
    }
}
