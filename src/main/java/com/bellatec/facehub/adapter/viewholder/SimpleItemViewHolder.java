/*
 * Shows one emoticon in a package detail grid. A GIF badge follows the emoticon's format, and the
 * image comes from its local file, a loading placeholder, or a failure image.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.ui.view.SpImageView;

import java.io.File;

public class SimpleItemViewHolder extends RecyclerView.ViewHolder {
    public SpImageView spImage;
    private GifFlag mGifFlag;

    public View rootView;

    public SimpleItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        spImage = (SpImageView) itemView.findViewById(R.id.pkg_detail_item_image);
        mGifFlag = (GifFlag) itemView.findViewById(R.id.pkg_detail_item_gif_flag);
        spImage.setHeightRatio(1.0);
    }


    public void loadData(Emoticon emoticon) {
        if (emoticon.getFormat().equals(Emoticon.Format.GIF)) {
            mGifFlag.show();
        } else {
            mGifFlag.hide();
        }
        // fp is a fallback path with every "jpg" in the path replaced by "jpeg", so /x/a.jpg
        // becomes /x/a.jpeg. It is built only when the original file is missing.
        String fp=null;
        if(emoticon.getAutoPath()!=null)
            if(!(new File(emoticon.getAutoPath()).exists()))
                fp=emoticon.getAutoPath().replace("jpg","jpeg");
        if(emoticon.getAutoPath()==null)
            spImage.setImageResource(R.drawable.loading);
        else if((emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) ||( !(new File(emoticon.getAutoPath()).exists()) && !(new File(fp).exists())))
            spImage.setImageResource(R.drawable.failed_image);
        else
        {
            if(!(new File(emoticon.getAutoPath()).exists()))
                spImage.displayImageSync("file://"+fp);
            else spImage.displayImageSync("file://"+emoticon.getAutoPath());
        }

    }

}
