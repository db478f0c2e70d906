/*
 * Binds one package row: it sets a click handler that opens the package detail screen, picks a
 * cover image URI from the package's cover state, and fills in the name and an optional author
 * line. loadData runs on every bind, so each call replaces the previous click listener and texts
 * of the recycled row.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.activities.PackageDetailActivity;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.ViewUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class SectionIndexViewHolder extends RecyclerView.ViewHolder {
    private final SpImageView mSdvImage;
    private final TextView mTvName;
    private final TextView mTvAuthorName;
    View rootView;
    private DraweeController controller;
    private ImageRequest request;
    /**
     * Looks up the three child views once, so each bind only sets their content.
     */
    public SectionIndexViewHolder(final View itemView) {
        super(itemView);
        rootView = itemView;
        mSdvImage = (SpImageView) itemView.findViewById(R.id.cover_image);
        mTvName = (TextView) itemView.findViewById(R.id.list_name);
        mTvAuthorName = (TextView) itemView.findViewById(R.id.author_name);
    }

    public void loadData(final com.bellatec.facehub.models.Package pkg, boolean needAuthor) {
        // The listener captures this package's id and name, so binding a recycled holder to
        // another package sends clicks to the new one.
        initListener(pkg.id, pkg.name);

        Uri uri=null;
        // Without cover details the package's own file path is used. With them, a failed cover
        // download falls back to the bundled failure image, and any other status uses the cover's
        // local path.
        if(pkg.cover_detail==null) uri = Uri.parse("file://"+pkg.file_path);
        else
        {
            if(pkg.cover_detail.getDownloadStatus()== Emoticon.DownloadStatus.DOWNLOAD_FAIL)
                uri=Uri.parse("android.resource://"+ViewUtils.getPackageName()+"/res/failed_image.png");
            else uri = Uri.parse("file://"+pkg.cover_detail.getAutoPath());
        }



        mSdvImage.displayCircleImage(uri.toString(),ViewUtils.dip2px(8));

        if (needAuthor) {
            mTvAuthorName.setVisibility(View.VISIBLE);
            String author_name;
            // Author text comes from three sources in order: the author object's name put into the
            // format string, then author_name used as is without formatting, then the format
            // string with a fixed default name.
            if (pkg.author != null) {
                author_name = String.format(ViewUtils.getString(R.string.square_author_name), pkg.author.name);
            } else if (pkg.author_name != null) {
                author_name = pkg.author_name;
            } else {
                author_name = String.format(ViewUtils.getString(R.string.square_author_name), "面小二");
            }
            mTvAuthorName.setText(author_name);
        } else {
            // GONE rather than INVISIBLE, so the row gives up the author line's space.
            mTvAuthorName.setVisibility(View.GONE);
        }
        LogEx.fastLog("@@ package image uri:"+uri.toString());

        mTvName.setText(pkg.name);

    }

    private void initListener(final String pkgId,final String pkgName) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FacehubApi.getContext(), PackageDetailActivity.class);
                // The flag lets startActivity run from the context FacehubApi returns, which need
                // not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package_id", pkgId);
                intent.putExtra("package_name", pkgName);
                FacehubApi.getContext().startActivity(intent);
            }
        });
    }
}
