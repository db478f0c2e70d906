/*
 * Three touch listeners that give pressed feedback. The first fades the view, the second greys its
 * background with a colour filter, and the third swaps in a dark background colour. Each applies
 * its effect on ACTION_DOWN and undoes it on ACTION_UP or ACTION_CANCEL.
 */
package com.bellatec.facehub.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

import com.bellatec.facehub.R;

public class TouchEffect {


    public static class OnTouchEffect1 implements View.OnTouchListener {

        /**
         * Used for the pressed state, either 0.5 or the value given to the constructor.
         */
        private float alpha = .5f;

        public OnTouchEffect1() {
        }

        public OnTouchEffect1(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(alpha);
            // CANCEL is handled as well, so a gesture taken over by a parent does not leave the
            // view faded.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha(1);
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    }

    public static class OnTouchEffect2 implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // MULTIPLY with light grey scales down every colour channel, which darkens the
                // drawable without replacing it.
                PorterDuffColorFilter greyFilter = new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                v.getBackground().setColorFilter(greyFilter);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.getBackground().clearColorFilter();
            return false;
        }
    }

    public static class OnTouchEffect3 implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(v.getResources().getColor(R.color.dark_alpha));
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setBackgroundColor(v.getResources().getColor(R.color.transparent));
            return false;
        }
    }

}
