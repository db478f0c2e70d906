/*
 * Builds and starts slide animations on a single view, optionally paired with a fade, and sets the
 * view's final visibility to match whether it is entering or leaving. Callers pick one of eight
 * direction codes. The short startSlideAnimation overloads fill in defaults and funnel into the
 * six-argument version, which puts a TranslateAnimation and an AlphaAnimation into one
 * AnimationSet. When no listener is given, that version installs one that toggles the shared
 * static HelpMethods.isViewAnimating flag around the run. startFlyinAnimation builds the same
 * pairs but measures some offsets against the parent's size rather than the view's own.
 */
package com.bellatec.facehub.Animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.bellatec.facehub.HelpMethods;

public class MySlideFadeInAnimation {

    /**
     * Direction codes: every entering code is even and every leaving code is odd, and each in/out
     * pair shares an axis and side. Values outside 0 to 7 match no case below.
     */
    public static final int UP_OUT = 1;
    public static final int UP_IN = 2;
    public static final int DOWN_OUT = 3;
    public static final int DOWN_IN = 0;
    public static final int LEFT_OUT = 5;
    public static final int LEFT_IN = 4;
    public static final int RIGHT_OUT = 7;
    public static final int RIGHT_IN = 6;

    /**
     * Durations in milliseconds, as passed to Animation.setDuration.
     */
    public static final int DURATION_DEFAULT = 250;
    public static final int DURATION_FAST = 100;
    /**
     * Inside the six-argument overloads, the boolean parameter with the same name shadows this
     * field, so the fade choice there comes from the caller.
     */
    private static final boolean FADE = true;



    /**
     * Shortest form: 250 ms duration, no caller listener, fade on and visibility applied.
     */
    public static void startSlideAnimation(View v , int drct){
        startSlideAnimation(v , DURATION_DEFAULT , drct , null);
    }

    public static void startSlideAnimation(View v , int duration , int drct){
        startSlideAnimation(v , duration , drct , null);
    }

    public static void startSlideAnimation(final View v , int drct , Animation.AnimationListener animationListener){
        startSlideAnimation(v , DURATION_DEFAULT , drct , animationListener);
    }


    /**
     * Defaults fade to on; the next overload in turn defaults setV to true.
     */
    public static void startSlideAnimation(final View v ,final int duration , int drct , Animation.AnimationListener animationListener){
        startSlideAnimation(v , duration , drct , animationListener , true);
    }

    public static void startSlideAnimation(final View v ,final int duration , int drct , Animation.AnimationListener animationListener ,boolean FADE){
        startSlideAnimation(v , duration , drct , animationListener , FADE,true);
    }

    /**
     * Six-argument worker. FADE decides whether the alpha step joins the set. setV decides whether
     * the view's visibility is switched as soon as the animation is started: VISIBLE for entering
     * codes, GONE for leaving ones. Offsets are fractions of the view's own size, so DOWN_IN on a
     * 200 px tall view starts 200 px above its place (fromY -1.0) and ends at 0.
     */
    public static void startSlideAnimation(final View v , final int duration , int drct , Animation.AnimationListener animationListener, boolean FADE,boolean setV){

        // Passing true makes every child share the set's interpolator.
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation tas = null;
        AlphaAnimation aas = null;

        // Stays GONE when drct matches no case, so an unknown code with setV true hides the view
        // without animating it.
        int fvisibility = View.GONE;

        switch (drct) {
            case DOWN_IN:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case DOWN_OUT:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            case UP_IN:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case UP_OUT:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            // Horizontal codes name the side the view enters from or leaves toward: RIGHT_IN
            // starts one own width to the right (fromX 1.0) and ends in place.
            case RIGHT_IN:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case RIGHT_OUT:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            case LEFT_IN:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case LEFT_OUT:
                tas = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
        }

        // Guard for unknown codes: no set is started then, though visibility and the listener are
        // still applied below.
        if(tas != null){
            tas.setDuration(duration);
            as.addAnimation(tas);
            // The set's duration is pushed down to its children, so the fade runs exactly as long
            // as the slide.
            as.setDuration(duration);
            if(FADE)
                as.addAnimation(aas);
            v.startAnimation(as);
        }

        if(setV){
            v.setVisibility(fvisibility);
        }


        // Only this fallback listener touches HelpMethods.isViewAnimating; a caller-supplied
        // listener leaves that flag as it was.
        if(animationListener == null){
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    HelpMethods.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HelpMethods.isViewAnimating = false;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        }

        // Attached after startAnimation. The view only begins the set on its next draw pass, so
        // the start callback is still delivered.
        as.setAnimationListener(animationListener);

    }

    public static void startFlyinAnimation(View v , int drct){
        startFlyinAnimation(v,DURATION_DEFAULT,drct);
    }

    /**
     * Unlike the slide version, the fade is always added, visibility is always set, and no
     * listener is attached. Some endpoints use RELATIVE_TO_PARENT. RIGHT_IN starts a full parent
     * width to the right, so inside a 1080 px wide parent it glides from +1080 px to 0. DOWN_OUT
     * ends one parent height below. Where a parent-relative value is 0.0 it adds no offset. drct
     * must be one of the eight codes; otherwise tas stays null and tas.setDuration throws
     * NullPointerException.
     */
    public static void startFlyinAnimation(View v , int duration , int drct){
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation tas = null;
        AlphaAnimation aas = null;

        int fvisibility = View.GONE;

        switch (drct) {
            case DOWN_IN:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case DOWN_OUT:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            case UP_IN:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case UP_OUT:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            case RIGHT_IN:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case RIGHT_OUT:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
            case LEFT_IN:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                aas = new AlphaAnimation(0 , 1);
                fvisibility = View.VISIBLE;
                break;
            case LEFT_OUT:
                tas = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                aas = new AlphaAnimation(1.0f , 0.0f);
                fvisibility = View.GONE;
                break;
        }


        tas.setDuration(duration);
        as.addAnimation(tas);
        as.setDuration(duration);
        as.addAnimation(aas);
        v.startAnimation(as);
        v.setVisibility(fvisibility);
    }


}
