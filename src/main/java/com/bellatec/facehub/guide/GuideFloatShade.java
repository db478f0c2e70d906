/*
 * Overlay that shows a one-time hint over its host, records in the guide preferences that it was
 * shown, and hides itself when tapped. The host shows it with showFloatGuide and may hide it with
 * hideFloatGuide. The host can also ask onBackPressed whether the back key should be swallowed
 * while the overlay is visible.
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

import com.bellatec.facehub.R;

public class GuideFloatShade extends FrameLayout {

    private Context context;
    private View mainView;

    public GuideFloatShade(Context context) {
        super(context);
        initView(context);
    }

    public GuideFloatShade(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuideFloatShade(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideFloatShade(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context=context;
        mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_float,null);
        this.addView(mainView);

        // A tap anywhere on the overlay dismisses it; the shown flag was already written in
        // showFloatGuide, so dismissal writes nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getVisibility()==View.VISIBLE) {
                    GuideFloatShade.this.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showFloatGuide()
    {
        this.setVisibility(View.VISIBLE);

        SharedPreferences sharedPref = context.getSharedPreferences(GuideUtil.GUIDE, Context.MODE_PRIVATE);
        // apply writes asynchronously, and the flag is set when the hint is displayed, not when it
        // is dismissed.
        sharedPref.edit().putBoolean(GuideUtil.HAS_SHOWN_FLOAT_GUIDE, true).apply();
    }

    public void hideFloatGuide()
    {
        this.setVisibility(View.GONE);
    }

    public boolean onBackPressed()
    {
        // Only reports visibility and does not hide the overlay; the caller must hide it if back
        // should close it.
        if(this.getVisibility()==View.VISIBLE)
            return true;
        return false;
    }

}
