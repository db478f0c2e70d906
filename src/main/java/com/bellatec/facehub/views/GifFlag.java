/*
 * Marker view that inflates the gif_flag layout into itself; show and hide switch this whole
 * container between VISIBLE and GONE.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;

/**
 * 展示该表情是Gif
 */
public class GifFlag extends LinearLayout {

    private View mainContent;

    public GifFlag(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainContent= LayoutInflater.from(context).inflate(R.layout.gif_flag,null);
        addView(mainContent);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }
}
