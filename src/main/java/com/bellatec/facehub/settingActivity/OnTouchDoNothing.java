/*
 * Consumes every touch event on its view by returning true, and acts on none of them.
 */
package com.bellatec.facehub.settingActivity;

import android.view.MotionEvent;
import android.view.View;

public class OnTouchDoNothing implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
