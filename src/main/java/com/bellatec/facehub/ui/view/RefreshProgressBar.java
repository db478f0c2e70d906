/*
 * Draws a horizontal progress bar from two weighted children of a LinearLayout in the inflated
 * layout, one for the filled part and one for the remainder. setPercentage clamps its input,
 * stores it for getPercentage, and splits a total weight of 100 between the two children. Every
 * constructor inflates the layout and starts the bar at zero.
 */
package com.bellatec.facehub.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;

public class RefreshProgressBar extends FrameLayout {
    private View mainView;
    private Context context;
    private float percentage = 0.0f;

    public RefreshProgressBar(Context context) {
        super(context);
        constructView(context);
    }

    public RefreshProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public RefreshProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RefreshProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        mainView = LayoutInflater.from(context).inflate(R.layout.refresh_progress_bar, null);
        addView(mainView);
        setPercentage(0.0f);
    }

    public void setPercentage(float f) {

        // The views are looked up by id on each call, so the inflated layout must contain both ids
        // inside a LinearLayout, or the casts below fail.
        final View percentageView = findViewById(R.id.percentage);
        final View remainView = findViewById(R.id.view2);

        // Clamps to 0–100, so -5 becomes 0 and 130 becomes 100. NaN fails both comparisons and
        // passes through unchanged.
        f = f<0? 0:f;
        f = f>100? 100:f;

        percentage = f;

        final LinearLayout.LayoutParams percentageParams;
        final LinearLayout.LayoutParams remainParams;

        percentageParams = (LinearLayout.LayoutParams) percentageView.getLayoutParams();
        remainParams = (LinearLayout.LayoutParams) remainView.getLayoutParams();

        // For example, 30 gives weights 30 and 70, and the filled part takes 30% of the width.
        percentageParams.weight = f;
        remainParams.weight = 100-f;

        // The weights on the params objects change immediately, but setLayoutParams, which
        // triggers the relayout, runs 100 ms later. getPercentage already reports the new value
        // during that gap.
        remainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                percentageView.setLayoutParams(percentageParams);
                remainView.setLayoutParams(remainParams);


            }
        }, 100);
    }

    public float getPercentage() {
        return percentage;
    }
}
