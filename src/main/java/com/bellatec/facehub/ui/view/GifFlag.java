/*
 * Shows the gif_flag layout as a badge, with show and hide toggling visibility, where GONE also
 * frees the space the badge takes in layout.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;

public class GifFlag extends LinearLayout{
    private View mainContent;
    public GifFlag(Context context,AttributeSet attrs) {
        super(context, attrs);
        mainContent=LayoutInflater.from(context).inflate(R.layout.gif_flag,null);
        addView(mainContent);


    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public void hide(){
        setVisibility(GONE);
    }
}
