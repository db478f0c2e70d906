package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPagerEx that starts with swiping off: the main screen changes pages from its bottom
 * buttons. With swiping off it neither takes nor intercepts touches, so the pages' own views (an
 * inner pager too) still get them.
 */
public class NoScrollViewPager extends ViewPagerEx {

    public NoScrollViewPager(Context context) {
        super(context);
        // Both constructors turn swiping off, however the view is created.
        setPagingEnabled(false);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagingEnabled(false);
    }
}
