/*
 * Animates a view's layout height, or its width when byWidth is set, from its current layout value
 * to a target by rewriting the layout params on each frame.
 */
package com.bellatec.facehub.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

//resize动画
public class ResizeAnimation  extends Animation{
    View view;
    int startH,endH,diff,startW,endW;
    private boolean byWidth = false;
    public ResizeAnimation(View v, int newH) {
        view = v;
        this.startH = v.getLayoutParams().height;
        this.endH = newH;
        this.diff = endH - startH;
    }

    public ResizeAnimation(View v, int newH, boolean byWidth)
    {
        this.byWidth = byWidth;
        if(!byWidth) {
            view = v;
            this.startH = v.getLayoutParams().height;
            this.endH = newH;
            this.diff = endH - startH;
        } else {
            view = v;
            this.startW = v.getLayoutParams().width;
            // MATCH_PARENT is a negative flag, not a size, so the measured width is used as the
            // start. For example, a measured 200 px growing to 500 gives a diff of 300.
            if(startW == ViewGroup.LayoutParams.MATCH_PARENT) startW = v.getWidth();
            this.endW = newH;
            this.diff = endW - startW;
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(byWidth) {
            // At interpolatedTime 0.5 with startW 200 and diff 300, the width is 350.
            // requestLayout is needed because editing the params alone does not remeasure the
            // view.
            view.getLayoutParams().width = startW + (int)(diff*interpolatedTime);
        } else {
            view.getLayoutParams().height = startH + (int)(diff*interpolatedTime);
        }
        view.requestLayout();
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
