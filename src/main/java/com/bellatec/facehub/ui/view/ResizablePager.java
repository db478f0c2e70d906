package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that can wrap its content: unless its height is fixed, it takes the height of its
 * tallest page (within what the parent allows), so it grows and shrinks with its pages. A plain
 * ViewPager fills all the height it is offered.
 */
public class ResizablePager extends ViewPager {

    public ResizablePager(Context context) {
        super(context);
    }

    public ResizablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages around the current one and gives them their widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A fixed height leaves the first pass as final.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return;

        // Pages are measured against the most the pager may take (AT_MOST) rather than without a
        // limit where the parent gives one: a GridView or ListView measured without a limit
        // counts only its first row.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.isDecor) continue;
            // Widths stay as the first pass gave them; a page with a fixed height in its params
            // keeps it.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // Example: pages 300 and 500 tall with 10 padding top and bottom give 520; under an
        // AT_MOST of 400 the pager is 400. Measuring again at that exact height sizes the pages to
        // it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
