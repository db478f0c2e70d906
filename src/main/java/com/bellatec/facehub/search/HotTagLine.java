/*
 * Wraps an inflated row layout and appends tag views to its inner LinearLayout in call order.
 */
package com.bellatec.facehub.search;

import com.bellatec.facehub.ui.view.HotTagItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;

/**
 * 一排（行）热门关键词
 */
public class HotTagLine extends FrameLayout{
    private Context context;

    private FrameLayout mainView;
    private LinearLayout line;

    public HotTagLine(Context c){
        super(c);
        mainView = (FrameLayout)LayoutInflater.from(c).inflate(R.layout.hot_tag_line,null);
        line=(LinearLayout)mainView.findViewById(R.id.hot_tag_line);
        addView(mainView);
    }

    /**
     * Takes the HotTagItem from the ui.view package imported above, not the same-named class in
     * this package.
     */
    public void addItem(HotTagItem item){
        line.addView(item);
    }

}
