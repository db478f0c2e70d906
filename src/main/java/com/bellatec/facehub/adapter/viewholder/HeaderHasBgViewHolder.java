/*
 * Binds a package's detail to a header row that has a background picture. The background is loaded
 * from a local file through a Fresco request. The author's avatar and name, the description and
 * the title are set on views found once in the constructor and reused on each bind. loadData is
 * the entry point and calls frescoLoadImage for the background. A package with no author gets a
 * bundled default avatar and a fixed default name.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ViewUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 精选专辑
 */
public class HeaderHasBgViewHolder extends RecyclerView.ViewHolder{

    private SimpleDraweeView mPkgHasBgImageBg;  // 图片背景
    private SpImageView mPkgHasBgAuthorImage; // 作者图像
    private TextView mPkgHasBgAuthorName; // 作者名称
    private TextView mPkgHasBgDesc; // 介绍文字
    private TextView mPkgHasBgName; // 主题名称

    public HeaderHasBgViewHolder(View itemView) {
        super(itemView);
        mPkgHasBgImageBg = (SimpleDraweeView) itemView.findViewById(R.id.pkg_has_bg_image_bg);
        mPkgHasBgAuthorImage = (SpImageView) itemView.findViewById(R.id.pkg_has_bg_author_image);
        mPkgHasBgAuthorName = (TextView) itemView.findViewById(R.id.pkg_has_bg_author_name);
        mPkgHasBgDesc = (TextView) itemView.findViewById(R.id.pkg_has_bg_desc);
        mPkgHasBgName = (TextView) itemView.findViewById(R.id.pkg_has_bg_name);
    }

    public void loadData(PackageDetail packageDetail){
        // background_detail must be non-null here; its local path gets a file scheme prefix to
        // form the URI.
        frescoLoadImage(mPkgHasBgImageBg,Uri.parse("file://"+packageDetail.background_detail.getAutoPath()));

        LogEx.fastLog("@@ package id:" + packageDetail.id + " -- " + packageDetail.author);
        // A null author selects the fallback branch; otherwise the avatar URL is shown with 40dp,
        // converted to pixels, as the size argument.
        if(packageDetail.author == null){
            mPkgHasBgAuthorImage.displayCircleImage(R.drawable.author_default);
            mPkgHasBgAuthorName.setText("面小二");
        }else{
            mPkgHasBgAuthorImage.displayCircleImage(packageDetail.author.avatar, ViewUtils.dip2px(40));
            mPkgHasBgAuthorName.setText(packageDetail.author.name);
        }

        mPkgHasBgDesc.setText(packageDetail.description);
        mPkgHasBgName.setText(packageDetail.name);

    }

    /**
     * 使用Fresco加载图片
     *
     * @param sdv 使用SimpleDraweeView加载并显示图片
     * @param uri 图片地址
     */
    public void frescoLoadImage(SimpleDraweeView sdv, Uri uri) {
        // The request lets the pipeline go down to a full fetch and shows a local thumbnail first
        // when one exists. Progressive rendering is off, so only the complete image is drawn, and
        // the decode is scaled down toward 80 by 80 dp to keep the bitmap small.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(ViewUtils.dip2px(80),ViewUtils.dip2px(80)))
                .build();

        // Passing the drawee's current controller lets Fresco reuse it instead of allocating a new
        // one each time the row is rebound.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(sdv.getController())
                .build();
        sdv.setController(controller);

    }
}
