package com.bellatec.facehub.rcmmdPage;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bellatec.facehub.R;

/**
 * The pull-to-refresh header of the recommend page (RcmmdFragmentEx hands it to its PtrFrameLayout).
 */
class RefreshHeader extends TextView {

    public RefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The search bar's left padding is reused as top and bottom padding, so the header follows
        // that dimension.
        int padding = getResources().getDimensionPixelSize(R.dimen.search_bar_padding_left);
        setPadding(0, padding, 0, padding);
        setText(R.string.rcmmd_refresh_header);
    }
}
