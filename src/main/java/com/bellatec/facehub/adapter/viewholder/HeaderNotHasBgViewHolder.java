/*
 * Binds a package's detail to a header row without a background picture. Each loadData call loads
 * the cover from a local file through a Fresco request built inline with the same settings as the
 * background header. It then fills the author line, description and name text views.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.utils.ViewUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 精选标签
 */
public class HeaderNotHasBgViewHolder extends RecyclerView.ViewHolder{

    private TextView mPkgNotHasBgAuthorName;
    private TextView mPkgNotHasBgDesc;
    private TextView mPkgNotHasBgName;
    private SimpleDraweeView mPkgNotHasBgImage;

    public HeaderNotHasBgViewHolder(View itemView) {
        super(itemView);

        mPkgNotHasBgAuthorName = (TextView) itemView.findViewById(R.id.pkg_not_has_bg_author_name);
        mPkgNotHasBgDesc = (TextView) itemView.findViewById(R.id.pkg_not_has_bg_desc);
        mPkgNotHasBgName = (TextView) itemView.findViewById(R.id.pkg_not_has_bg_name);
        mPkgNotHasBgImage = (SimpleDraweeView) itemView.findViewById(R.id.pkg_not_has_bg_image);
    }

    public void loadData(PackageDetail packageDetail){
        // cover_detail must be non-null; its local path gets a file scheme prefix to form the URI.
        Uri uri = Uri.parse("file://" + packageDetail.cover_detail.getAutoPath());
        // The 80 by 80 dp resize hint keeps the decoded bitmap small. The full-fetch level lets
        // the pipeline load from disk when nothing is cached, and progressive rendering is off, so
        // only the finished image shows.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(ViewUtils.dip2px(80), ViewUtils.dip2px(80)))
                .build();

        // Handing over the old controller lets Fresco reuse it across rebinds of this row.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mPkgNotHasBgImage.getController())
                .build();
        mPkgNotHasBgImage.setController(controller);

        // The author line is the author_name string template filled with packageDetail.source,
        // unlike the background header, which reads an author object.
        String author_name = String.format(ViewUtils.getString(R.string.author_name), packageDetail.source);
        mPkgNotHasBgAuthorName.setText(author_name);
        mPkgNotHasBgDesc.setText(packageDetail.description);
        mPkgNotHasBgName.setText(packageDetail.name);

    }
}
