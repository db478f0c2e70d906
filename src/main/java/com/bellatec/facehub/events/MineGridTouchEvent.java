/*
 * Forwards one MotionEvent to subscribers; the field is null until set.
 */
package com.bellatec.facehub.events;

import android.view.MotionEvent;

public class MineGridTouchEvent {
    public MotionEvent motionEvent;
}
