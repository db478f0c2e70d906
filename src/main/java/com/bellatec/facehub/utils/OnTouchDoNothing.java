/*
 * Touch listener that consumes every touch event without acting on it.
 */
package com.bellatec.facehub.utils;

import android.view.MotionEvent;
import android.view.View;

public class OnTouchDoNothing implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
