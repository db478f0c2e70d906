/*
 * Row holder for the list column: shade and thumbnail images, a selection flag and that row's
 * List.
 */
package com.bellatec.facehub.mineField;

import android.widget.ImageView;

import com.bellatec.facehub.models.List;

public final class NavListViewHolder {
    public ImageView listShade;
    /**List标签图标*/
    public ImageView listThumb;
    /**标识，判断List被选中状态*/
    public boolean isSelected = false;

    public List list;
}
