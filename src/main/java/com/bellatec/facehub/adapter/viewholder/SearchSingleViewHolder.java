/*
 * Binds one emoticon to a search result cell: a GIF marker, selection overlays and the image. How
 * selection is shown depends on the static isSelectStatus, shared by all cells, together with the
 * per-cell isSelect flag passed to loadData. The image falls back to bundled pictures when the
 * download failed or no local path exists yet.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.SpImageView;

/**
 * 搜索的Single Item
 */
public class SearchSingleViewHolder extends RecyclerView.ViewHolder{
    private final SpImageView mImage;
    private final View mSelect;
    private final GifFlag mGifFlag;
    /**
     * Static, so turning select mode on or off applies to every cell on its next bind.
     */
    public static boolean isSelectStatus = false;
    private static final String TAG = "SearchSingleViewHolder";
    private final View mTransparentWhite;


    public SearchSingleViewHolder(View itemView) {
        super(itemView);
        mImage = (SpImageView) itemView.findViewById(R.id.search_single_image);
        mSelect = itemView.findViewById(R.id.search_single_select);
        mGifFlag = (GifFlag) itemView.findViewById(R.id.search_single_gifflag);
        mTransparentWhite = itemView.findViewById(R.id.transparent_white);
    }

    public void loadData(Emoticon emoticon,boolean isSelect){

        final Emoticon.Format format = emoticon.getFormat();
        if (format == Emoticon.Format.GIF)
        {
            mGifFlag.show();
        }else{
            mGifFlag.hide();
        }

        // There are three cases. In select mode, a selected cell shows the select mark and hides
        // the white overlay, and an unselected cell shows only the white overlay. Outside select
        // mode, both are hidden.
        if(isSelectStatus){
            if(isSelect){
                mSelect.setVisibility(View.VISIBLE);
                mTransparentWhite.setVisibility(View.GONE);

            }else{
                mSelect.setVisibility(View.GONE);
                mTransparentWhite.setVisibility(View.VISIBLE);
            }
        }else{
            mTransparentWhite.setVisibility(View.GONE);
            mSelect.setVisibility(View.GONE);
        }
        // A failed download wins over any path. Otherwise a null path shows the loading picture,
        // and a present path loads the file.
        if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
            mImage.setImageResource(R.drawable.failed_image);
        }else{
            if(emoticon.getAutoPath() == null){
                mImage.setImageResource(R.drawable.loading);
            }else{
                mImage.displayFile(emoticon.getAutoPath());
                Log.d(TAG, "path:"+emoticon.getAutoPath());
            }
        }

    }

}
