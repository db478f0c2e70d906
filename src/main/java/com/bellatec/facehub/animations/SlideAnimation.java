/*
 * Slides a view in or out along one edge, optionally fading it, by building an AnimationSet from a
 * direction code. The overloads fill in defaults and all reach the six-argument method: a 250 ms
 * duration, no listener, fade on when a listener argument is given, and visibility applied at the
 * end. Its default listener sets Constants.isViewAnimating while running, then sets the view's
 * final visibility and resets its alpha.
 */
package com.bellatec.facehub.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.bellatec.facehub.utils.Constants;

public class SlideAnimation {

    public static final int DURATION_FAST=100;
    public static final int DURATION_DEFAULT=250;
    public static final int DURATION_SLOW=450;
    private static final boolean FADE=false;

    /**
     * IN codes end at the view's normal position. OUT codes start there and mark the view to
     * become GONE at the end.
     */
    public static final int DOWN_IN=0;
    public static final int UP_OUT=1;
    public static final int UP_IN=2;
    public static final int DOWN_OUT=3;


    public static final int LEFT_IN=4;
    public static final int LEFT_OUT=5;
    public static final int RIGHT_IN=6;
    public static final int RIGHT_OUT=7;

    //以默认时间从直开始动画
    public static void startSlideAnimation(View v,int drct){
        startSlideAnimation(v,DURATION_DEFAULT,drct,null);
    }
    //设置动画时间
    public static void startSlideAnimation(View v,int duration,int drct){
        startSlideAnimation(v, duration, drct,null);
    }
    /**
     * Passes no listener, so the default one runs and applies the final visibility.
     */
    public static void startSlideAnimation(View v,int duration,int drct,boolean fade){
        startSlideAnimation(v, duration, drct,null,fade);
    }
    //动画结束时的listener
    public static void startSlideAnimation(View v,int drct,Animation.AnimationListener animationListener){
        startSlideAnimation(v, DURATION_DEFAULT, drct,animationListener);
    }
    /**
     * Fading defaults to on here, and a non-null listener replaces the default one.
     */
    public static void startSlideAnimation(View v,int duration,int drct,Animation.AnimationListener animationListener){
        startSlideAnimation(v, duration,drct,animationListener,true);
    }
    public static void startSlideAnimation(View v,int duration,int drct,Animation.AnimationListener animationListener,boolean FADE){
        startSlideAnimation(v, duration, drct, animationListener,FADE, true);
    }

    public static void startSlideAnimation(View v,int duration,int drct,Animation.AnimationListener animationListener,boolean FADE , boolean setV){
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation=null;
        AlphaAnimation alphaAnimation = null;
        int s=View.VISIBLE;
        // The view is made visible first so OUT animations have something to show. The final
        // visibility is applied only afterwards.
        v.setVisibility(View.VISIBLE);
        // Translate values are fractions of the view's own size, ordered fromX, toX, fromY, toY.
        // DOWN_OUT moves Y from 0 to 1, one full height down. LEFT_IN starts one width to the
        // right and moves left into place.
        switch (drct){
            case DOWN_OUT:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF,0 , Animation.RELATIVE_TO_SELF, 1);
                alphaAnimation = new AlphaAnimation(1 ,0);
                s=View.GONE;
                break;
            case UP_OUT:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF,0 ,Animation.RELATIVE_TO_SELF,-1);
                alphaAnimation = new AlphaAnimation(1, 0);
                s=View.GONE;
                break;
            case UP_IN:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF , 1, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(0,1);
                break;
            case DOWN_IN:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF,-1 , Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(0,1);
                break;
            case LEFT_IN:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF , 0, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(0, 1);
                break;
            case LEFT_OUT:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,-1, Animation.RELATIVE_TO_SELF , 0, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(1, 0);
                s=View.GONE;
                break;
            case RIGHT_IN:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF ,0, Animation.RELATIVE_TO_SELF , 0, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(0, 1);
                break;
            case RIGHT_OUT:
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF ,1, Animation.RELATIVE_TO_SELF , 0, Animation.RELATIVE_TO_SELF, 0);
                alphaAnimation = new AlphaAnimation(1, 0);
                s=View.GONE;
                break;
            // An unknown code builds no translation, so the set is empty and the view ends GONE
            // when the default listener applies visibility.
            default:
                s=View.GONE;
                break;
        }
        final int visibility=s;
        if(translateAnimation!=null){
            translateAnimation.setDuration(duration);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(duration);
            // The alpha animation is added only alongside a translation, so a fade never runs
            // alone.
            if (FADE) {
                animationSet.addAnimation(alphaAnimation);
            }
        }
        // A caller's listener replaces the default one entirely, so with it neither
        // isViewAnimating nor the final visibility and alpha are set here.
        if(animationListener==null)
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating = true;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating = false;
                    // With setV false, visibility and alpha are left as they were.
                    if (setV) {
                        v.setVisibility(visibility);
                        v.setAlpha(1);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
        animationSet.setAnimationListener(animationListener);
        v.startAnimation(animationSet);


    }

}
