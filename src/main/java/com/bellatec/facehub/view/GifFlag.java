/*
 * Wraps the gif_flag layout in a LinearLayout and shows or hides the whole block with VISIBLE and
 * GONE.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;

public class GifFlag extends LinearLayout {

    private View mainContent;

    public GifFlag(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent drops the layout parameters of the XML root.
        mainContent = LayoutInflater.from(context).inflate(R.layout.gif_flag, null);
        this.addView(mainContent);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }
}
