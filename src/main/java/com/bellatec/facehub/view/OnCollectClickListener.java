/*
 * Opens a collection drawer when a collect control is clicked, once the user's login is confirmed.
 * A visible preview is slid away first, and a click on the hot card like button stops there.
 * Touching the drawer's shade starts a closing animation whose listener hides the drawer when it
 * ends, while the shared isAnimating flag stops further touches from restarting it.
 */
package com.bellatec.facehub.view;

import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

public class OnCollectClickListener implements View.OnClickListener {
    private Preview preview = null;
    /**
     * True only while the closing animation runs, so touches arriving mid-animation are ignored.
     */
    private boolean isAnimating = false;
    private CollectDrawer collectDrawer = null;
    /**
     * collectDrawer must be non-null before onClick, set here or through setCollectDrawer, since
     * onClick uses it without a check.
     */
    public OnCollectClickListener(Preview preview, CollectDrawer collectDrawer){
        this.preview = preview;
        this.collectDrawer = collectDrawer ;
    }
    public void setCollectDrawer(CollectDrawer collectDrawer){this.collectDrawer = collectDrawer;}
    @Override
    public void onClick(final View v) {
        // The clicked view's context is cast to FragmentActivity, so this listener only works on
        // views hosted by one.
        if (!HelpMethods.isLoginConfirmed((FragmentActivity) v.getContext())) return;
        if (preview != null && preview.getVisibility() == View.VISIBLE) {
            MySlideFadeInAnimation.startSlideAnimation(preview, 250, 1, null);
            if (v.getId() == R.id.hot_card_like)
                return;
        }
        final View collectDrawerContent = collectDrawer.findViewById(R.id.collect_drawer_content);
        final View collectDrawerShade = collectDrawer.findViewById(R.id.collect_drawer_shade);
        collectDrawer.setVisibility(View.VISIBLE);
        collectDrawerShade.setVisibility(View.VISIBLE);
        MySlideFadeInAnimation.startSlideAnimation(collectDrawerContent, 250, 2, null);
        // Each open installs a new touch listener on the shade, replacing the previous one.
        collectDrawerShade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (!isAnimating && (action == event.ACTION_DOWN || action == event.ACTION_SCROLL || action == event.ACTION_MOVE || action == event.ACTION_UP ))
                {
                    // Only a release hides the shade at once; other gestures just start the
                    // closing animation.
                    if (action == event.ACTION_UP){
                        collectDrawerShade.setVisibility(View.GONE);
                    }
                    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimating = true;
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimating = false;
                            collectDrawer.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    };
                    MySlideFadeInAnimation.startSlideAnimation(collectDrawer.findViewById(R.id.collect_drawer_content), 250, 3, animationListener);
                }
                // Returning true consumes every touch, even ignored ones, so the shade keeps
                // receiving the rest of the gesture.
                return true;
            }
        });
    }
}
