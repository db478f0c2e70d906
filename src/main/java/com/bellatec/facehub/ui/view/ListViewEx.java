package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The recommend page's series list (rcmmdPage/RcmmdPagerItem): a ListView that the page's scroll
 * listener and pull-to-refresh check read as one.
 */
public class ListViewEx extends ListView {

    /**
     * Adds nothing to ListView; only its type sets it apart.
     */
    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
