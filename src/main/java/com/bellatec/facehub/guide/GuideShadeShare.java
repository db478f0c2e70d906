/*
 * Single-page guide overlay that hides itself when its inflated content is clicked. showGuide
 * makes it visible and records HAS_SHOWN_GUIDE_SHADE_SHARE in the guide preferences.
 * GuideUtil.autoClearGuide resets that same key to false.
 */
package com.bellatec.facehub.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.OnTouchDoNothing;

public class GuideShadeShare extends FrameLayout {

    private Context context;
    private View mainView;

    public GuideShadeShare(Context context) {
        super(context);
        initView(context);
    }

    public GuideShadeShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuideShadeShare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideShadeShare(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context=context;
        mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_share,null);
        this.addView(mainView);
        // Touches on the frame itself go to OnTouchDoNothing, while clicks are handled on the
        // inflated child.
        this.setOnTouchListener(new OnTouchDoNothing());
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpMethods.fastLog("click shade.");
                // Only hides the overlay; the shown flag was already written by showGuide.
                GuideShadeShare.this.setVisibility(View.GONE);
            }
        });
    }

    public void showGuide()
    {
        this.setVisibility(View.VISIBLE);

        SharedPreferences sharedPref = context.getSharedPreferences(GuideUtil.GUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written on every showGuide call, so repeated calls leave it true;
        // GuideUtil.autoClearGuide is what sets it back to false.
        editor.putBoolean(GuideUtil.HAS_SHOWN_GUIDE_SHADE_SHARE,true);
        editor.apply();
    }

}
