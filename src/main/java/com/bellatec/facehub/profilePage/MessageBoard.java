package com.bellatec.facehub.profilePage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The profile page's message board: shown over the list on the second tab (ChangePageEvent page 1),
 * kept just below the header as it collapses.
 */
public class MessageBoard extends FrameLayout {
    public MessageBoard(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor for the view's XML tag.
     */
    public MessageBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
