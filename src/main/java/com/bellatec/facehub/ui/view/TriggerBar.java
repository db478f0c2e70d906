/*
 * Implements a pull-down lever: a ball inside the inflated random_bar layout is dragged downward
 * by changing its top margin, and on release it snaps back and plays a short shake animation. A
 * release within 60 px of the bottom of the track plays the shake with refresh taken from
 * readyToRefresh. When refresh is true, the end of that animation calls the registered
 * TriggerPullInterface 100 ms later. Taps on the bar, or short touches on the ball, play a longer
 * shake that never fires. Constants.isViewAnimating is a shared flag that blocks new shakes while
 * a firing shake runs.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.graphics.Movie;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.Constants;

public class TriggerBar extends LinearLayout {
    private Context context;
    private LinearLayout mainContent;
    private ImageView barBall;
    private View barBarUp;
    private View barDown;
    private View barBot;
    /**
     * Top margin from the layout, restored on every release so the ball returns to its resting
     * place.
     */
    private int startMargin;
    private int endMargin;
    /**
     * Raw screen Y at ACTION_DOWN; drag distance is measured in screen coordinates, so moving the
     * ball itself doesn't shift the reference point.
     */
    private float startY;
    /**
     * Last clamped drag distance in px, read again on release to decide whether the ball reached
     * the bottom.
     */
    private int offset;
    private TriggerPullInterface triggerPullInterface;
    /**
     * Set on the first touch of the ball and not cleared in this class; from then on onTouchEvent
     * consumes every event reaching the bar.
     */
    private boolean isBallTouched = false;
    Movie shiftingM;

    /**
     * Passed as the refresh flag on a full pull; when false, a full pull only shakes.
     */
    private Boolean readyToRefresh = true;

    public interface TriggerPullInterface {
        public abstract void onTriggerPulled();
    }

    public TriggerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mainContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.random_bar, null);
        this.initialize();
        addView(mainContent);
    }

    private void initialize() {
        barBall = (ImageView) mainContent.findViewById(R.id.bar_ball);
        barBarUp = mainContent.findViewById(R.id.bar_bar_up);
        barDown = mainContent.findViewById(R.id.bar_bar_down);
        barBot = mainContent.findViewById(R.id.bar_bot);
        mainContent.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startBallShakeAnimation(barBall, "long", false);
                    }
                });


        // The ball's parent must be a FrameLayout for this cast; its margins are captured here,
        // before any drag changes them.
        FrameLayout.LayoutParams paramsOrg = (FrameLayout.LayoutParams) barBall.getLayoutParams();
        startMargin = paramsOrg.topMargin;
        endMargin = paramsOrg.bottomMargin;

        barBall.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                int offsetMax;

                final int action = event.getAction();
                if (action != MotionEvent.ACTION_MOVE)
                    Log.v("hehe", "Random ball action : " + action);
                TriggerBar.this.isBallTouched = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:


                        // The bar stops being clickable while the ball is held; clickability comes
                        // back on up or cancel.
                        mainContent.setClickable(false);
                        startY = event.getRawY();
                        offset = 0;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        mainContent.setClickable(true);

                        // Snaps the ball back to its resting margin before the release animation
                        // is chosen.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                        params.topMargin = startMargin;
                        v.setLayoutParams(params);
                        barBarUp.setVisibility(VISIBLE);
                        barDown.setVisibility(GONE);

                        // Track length is parent height minus ball height, the largest offset a
                        // drag can reach. For example, a 300 px parent and a 60 px ball give 240,
                        // so any final offset from 180 to 240 counts as a full pull.
                        int len = ((ViewGroup) v.getParent()).getHeight() - v.getHeight();
                        // Three outcomes. Within 60 px of the bottom gives a short shake that may
                        // fire. Otherwise, ending less than 10 px below the start, including any
                        // upward move, counts as a tap and gives the long shake. Any other partial
                        // pull gives a short shake that never fires.
                        if (Math.abs(offset - len) <= 60) {
                            // pulled to the bottom: shake and trigger
                            startBallShakeAnimation(v, "mini", readyToRefresh);


                        } else if (event.getRawY() - startY < 10) {
                            //点击出动画
                            startBallShakeAnimation(v, "long", false);
                        } else {
                            //只拉了一点点没有到最下面
                            startBallShakeAnimation(v, "mini", false);

                        }

                        break;


                    case MotionEvent.ACTION_MOVE:
                        params = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Offset is clamped to the range 0 to track length and then applied as the
                        // ball's top margin.
                        offset = (int) event.getRawY() - (int) startY;
                        offsetMax = ((ViewGroup) v.getParent()).getHeight() - v.getHeight();
                        if (offset < 0) offset = 0;
                        else if (offset > offsetMax) offset = offsetMax;
                        params.topMargin = offset;
                        // The track is split in thirds to swap the bar images. With offsetMax 240,
                        // an offset below 80 shows barBarUp, 80 to 160 hides both, and above 160
                        // shows barDown.
                        if (offset >= offsetMax / 3 && offset <= offsetMax / 3 * 2) {
                            barBarUp.setVisibility(GONE);
                            barDown.setVisibility(GONE);
                        } else if (offset > offsetMax / 3 * 2) {
                            barBarUp.setVisibility(GONE);
                            barDown.setVisibility(VISIBLE);
                        } else if (offset < offsetMax / 3) {
                            barBarUp.setVisibility(VISIBLE);
                            barDown.setVisibility(GONE);
                        }
                        v.setLayoutParams(params);
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Once the ball has been touched, the bar swallows its own touch events instead of passing
        // them to the default LinearLayout handling.
        if (isBallTouched) {
            return true;
        } else
            return super.onTouchEvent(ev);
    }

    private void startBallShakeAnimation(final View v, String command, boolean refresh) {
        // Returns without animating while the shared flag is set; only firing shakes set it,
        // through their listener.
        if (Constants.isViewAnimating) return;
        float sY = 0, eY = 0;
        int duration;
        // "mini" moves from rest to 20% of the view's height downward in 50 ms. Any other command
        // starts 25% down and returns to rest in 150 ms.
        if (command.equals("mini")) {
            eY = (float) 0.2;
            duration = 50;
        } else {
            sY = (float) 0.25;
            duration = 150;
        }


        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0, Animation.RELATIVE_TO_SELF, (float) 0,
                Animation.RELATIVE_TO_SELF, sY, Animation.RELATIVE_TO_SELF, eY);
        translateAnimation.setDuration(duration);
        animationSet.addAnimation(translateAnimation);

        // Only a firing shake installs this listener. The callback is posted 100 ms after the
        // animation ends, and only if a listener is set at that moment.
        if (refresh) {
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating = false;
                    if (triggerPullInterface != null) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                triggerPullInterface.onTriggerPulled();
                            }
                        }, 100);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        v.startAnimation(animationSet);

    }


    public void setReadyToRefresh(boolean b) {
        this.readyToRefresh = b;
    }

    public void setTriggerPullInterface(TriggerPullInterface a) {
        this.triggerPullInterface = a;
    }
}
