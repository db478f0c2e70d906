/*
 * Shows one emoticon tile in a selection grid, with a white overlay when unselected and a check
 * mark when selected. The holder keeps no selection state of its own; the caller passes it to
 * loadData or calls select and unSelect directly.
 */
package com.bellatec.facehub.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.SpImageView;

public class SelectEmoticonViewHolder extends RecyclerView.ViewHolder {
    private SpImageView image;
    private FrameLayout addEmoticon;
    private ImageView transparentWhite;
    private ImageView collectIsSelected;
    public SelectEmoticonViewHolder(View itemView) {
        super(itemView);
        image = (SpImageView) itemView.findViewById(R.id.image);
        addEmoticon = (FrameLayout) itemView.findViewById(R.id.add_emoticon);
        transparentWhite = (ImageView) itemView.findViewById(R.id.transparent_white);
        collectIsSelected = (ImageView) itemView.findViewById(R.id.collect_is_selected);

        // The add-emoticon cell is hidden for every tile here, and the ratio 1.0 makes each image
        // square.
        addEmoticon.setVisibility(View.GONE);
        image.setHeightRatio(1.0);
    }

    public void loadData(Emoticon emotcion, boolean isSelect) {
        // Until the emoticon has a local path, a loading placeholder is shown in its place.
        if(emotcion.getAutoPath()!=null)image.displayFile(emotcion.getAutoPath());
        else image.displayImage(R.drawable.loading);

        LogEx.fastLog("@@ emotcion.getAutoPath():"+emotcion.getAutoPath());

        if (isSelect) {
            select();
        } else {
            unSelect();
        }
    }

    /****
     * 选中
     */
    public void select() {
        // select and unSelect always toggle these two views together, so exactly one of overlay
        // and check mark is visible.
        transparentWhite.setVisibility(View.GONE);
        collectIsSelected.setVisibility(View.VISIBLE);
    }

    /******
     * 解除选中
     */
    public void unSelect() {
        transparentWhite.setVisibility(View.VISIBLE);
        collectIsSelected.setVisibility(View.GONE);
    }
}
