package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes its width and keeps its image's aspect ratio in its height, or a height
 * ratio that is set.
 */
public class ResizableImageView extends ImageView {
    /**
     * 0, or any value not above 0, means no ratio is set.
     */
    private double heightRatio;
    private boolean doResize = true;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (!doResize) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: 400 wide with a ratio of 0.75 gives 300 high. The height spec is not
            // consulted.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else if (d != null && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: 400 wide with an 800 by 600 image gives 300 high; integer division rounds
            // down. An image with no intrinsic width falls through to ImageView's own measuring.
            setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * With false the view keeps the size its layout gives it, whatever the image's ratio.
     */
    public void setDoResize(boolean doResize) {
        if (doResize != this.doResize) {
            this.doResize = doResize;
            requestLayout();
        }
    }

    /**
     * Height as a multiple of the width; 0 goes back to the image's own ratio.
     */
    public void setHeightRatio(double ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }
}
