/*
 * ImageView that measures exactly like ImageView and has only the two-argument constructor, so it
 * is built from layout XML.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableWidthImageView extends ImageView{

    public ResizableWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
