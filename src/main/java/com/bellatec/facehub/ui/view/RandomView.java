/*
 * A square view whose side is a quarter of the screen width, showing a circular result image under
 * a circular shifting animation and a begin overlay. Callers run begin first, then showResult or
 * showError. Those set the result image and hide the overlay and animation after a random delay,
 * so the change looks like a draw rather than an instant swap.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.utils.ViewUtils;

public class RandomView extends FrameLayout {
    private GifView mResult;
    private GifView mAniamtion;
    private View mBeginView;
    private int width;


    public RandomView(Context context) {
        this(context, null);

    }

    public RandomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without a parent, so its size comes from the params set explicitly below rather
        // than from the XML root.
        View v = LayoutInflater.from(context).inflate(R.layout.view_random, null);
        mResult = (GifView) v.findViewById(R.id.random_result);
        mBeginView = v.findViewById(R.id.random_begin);
        mAniamtion = (GifView) v.findViewById(R.id.random_animation);
        mResult.setShowAsCircle(true);
        mAniamtion.setShowAsCircle(true);


        // For example, a 1080 px wide screen gives a 270 by 270 px square for the container, the
        // result and the animation.
        width = ViewUtils.getScreenWidth(context) / 4;
        int height = width;

        v.setLayoutParams(new LayoutParams(width, height));
        mResult.setLayoutParams(new LayoutParams(width, height));
        mAniamtion.setLayoutParams(new LayoutParams(width, height));


        addView(v);
    }

    public void begin() {
        mBeginView.setVisibility(VISIBLE);
        mAniamtion.setVisibility(VISIBLE);
        // Both overlay views must be shown again here because showResult and showError leave them
        // GONE.
        mAniamtion.setGifPath("android_res/drawable/shifting.gif");
    }

    public void showResult(Emoticon emoticon) {
        mResult.setGifPath(emoticon.getAutoPath());
        // Math.random lies in [0, 1), so the delay is 400 to 699 ms after the cast and the added
        // 400.
        ViewUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBeginView.setVisibility(GONE);
                mAniamtion.setVisibility(GONE);
            }
        }, (long) (Math.random() * 300) + 400);
    }


    public void showError() {
        mResult.setGifPath("android_res/drawable/failed_image");
        // The delay here ranges from 0 to 999 ms, so an error can hide the animation almost at
        // once.
        ViewUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBeginView.setVisibility(GONE);
                mAniamtion.setVisibility(GONE);
            }
        }, (long) (Math.random() * 1000));
    }


}
