/*
 * Custom FrameLayout view for a favorite-tag item; each of the four standard view constructors
 * only hands its arguments to FrameLayout, and a private helper keeps the context and inflates the
 * favor_tag_item layout as the view's single child.
 */
package com.bellatec.facehub.rcmmdPage.rcmmdSection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;

public class FavorTagItem extends FrameLayout {

    private Context context;
    private View mainView;

    public FavorTagItem(Context context) {
        super(context);
    }

    public FavorTagItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavorTagItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FavorTagItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null parent drops the root's layout_ attributes, so addView gives the
        // child FrameLayout's default params, which fill this view in both directions.
        mainView = LayoutInflater.from(context).inflate(R.layout.favor_tag_item, null);
        addView(mainView);
    }


}
