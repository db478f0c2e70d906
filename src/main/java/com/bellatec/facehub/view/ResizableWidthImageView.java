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
        // The return value is discarded, so this call has no effect on measuring.
        getDrawable();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
