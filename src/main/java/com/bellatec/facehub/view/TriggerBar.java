/*
 * A pull bar whose ball the user drags down inside its parent; releasing near the bottom shakes
 * the ball and may fire onTriggerPulled. The constructor inflates random_bar and wires the views;
 * the ball's touch listener tracks the drag through its top margin, toggles the up and down hints
 * by which third of the track it is in, and on release snaps back and picks a shake.
 * startBallShakeAnimation plays the shake and, when told to, calls the listener after it ends. The
 * static HelpMethods.isViewAnimating flag blocks new shakes while a triggering one runs.
 */
package com.bellatec.facehub.view;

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

import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;

public class TriggerBar extends LinearLayout {

    private Context context;
    private LinearLayout mainContent;

    private ImageView barBall;
    private View barBarUp;
    private View barDown;
    private View barBot;

    /**
     * Raw screen Y at ACTION_DOWN; drag distance is measured from here, not from the ball's own
     * position.
     */
    private float startY;
    /**
     * Last clamped drag distance in pixels, also the ball's top margin; reset to 0 at each
     * ACTION_DOWN and read on release.
     */
    private int offset;

    /**
     * Resting top margin from layout, restored on every release.
     */
    private int startMargin;
    private int endMargin;

    Movie shiftingM;

    private TriggerPullInterface triggerPullInterface;
    /**
     * Set on the first ball touch and not reset, after which onTouchEvent swallows this bar's own
     * touches.
     */
    private boolean isBallTouched = false;
    /**
     * Passed as the play flag of a full-length release, so false lets the ball shake without
     * calling the listener.
     */
    private Boolean readyToRefresh = true;

    public TriggerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent, so addView gives the root default layout params instead of
        // those in its XML.
        mainContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.random_bar, null);
        initialize();
        addView(mainContent);
    }

    private void initialize() {
        barBall = (ImageView) mainContent.findViewById(R.id.bar_ball);
        barBarUp = mainContent.findViewById(R.id.bar_bar_up);
        barDown = mainContent.findViewById(R.id.bar_bar_down);
        barBot = mainContent.findViewById(R.id.bar_bot);

        mainContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startBallShakeAnimation(barBall, "long", false);
            }
        });

        // The cast requires the ball to sit directly in a FrameLayout inside random_bar.
        FrameLayout.LayoutParams paramsOrg = ((FrameLayout.LayoutParams) barBall.getLayoutParams());
        startMargin = paramsOrg.topMargin;
        endMargin = paramsOrg.bottomMargin;

        barBall.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_MOVE is excluded from logging because moves come in bursts.
                if (action != MotionEvent.ACTION_MOVE) {
                    Log.v("hehe", "Random ball action : " + action);
                }
                isBallTouched = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Turns off the bar's click for the drag so lifting the finger does not
                        // also fire the long shake from onClick.
                        mainContent.setClickable(false);
                        startY = event.getRawY();
                        offset = 0;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mainContent.setClickable(true);
                        //弹回最顶端
                        FrameLayout.LayoutParams pBack = ((FrameLayout.LayoutParams) v.getLayoutParams());
                        // Snaps the ball back to its resting position at once; the shake then
                        // plays from there.
                        pBack.topMargin = startMargin;
                        v.setLayoutParams(pBack);

                        barBarUp.setVisibility(VISIBLE);
                        barDown.setVisibility(GONE);

                        // Track length = parent height − ball height; with a parent of 300 and a
                        // ball of 60, that is 240.
                        int len = ((ViewGroup) v.getParent()).getHeight() - v.getHeight();
                        // Released within 60 px of the bottom counts as a full pull: with a 240
                        // track, any offset of 180 or more.
                        if (Math.abs(offset - len) <= 60) {
                            startBallShakeAnimation(v, "mini", readyToRefresh);
                            return true;
                        }

                        // A drag under 10 px downward, or any upward one, is treated as a tap and
                        // gets the long shake.
                        if (((event.getRawY() - startY)) < 10) {
                            startBallShakeAnimation(v, "long", false);
                        } else {
                            startBallShakeAnimation(v, "mini", false);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) v.getLayoutParams());
                        // Offset follows the finger from the down point and is clamped to 0…track
                        // length, so the ball never leaves its parent.
                        offset = (int) event.getRawY() - (int) startY;
                        final int offsetMax = (((ViewGroup) v.getParent()).getHeight()) - v.getHeight();
                        if (offset < 0) {
                            offset = 0;
                        } else if (offset > offsetMax) {
                            offset = offsetMax;
                        }
                        params.topMargin = offset;

                        // With a track of 240 the thirds are 80 and 160: offset 100 hides both
                        // hints, 200 shows down, 50 shows up.
                        if (offset >= (offsetMax / 3) && offset <= ((offsetMax / 3) * 2)) { //中间,'gone'
                            barBarUp.setVisibility(GONE);
                            barDown.setVisibility(GONE);
                        } else if (offset > ((offsetMax / 3) * 2)) { //接近低端, 'down'
                            barBarUp.setVisibility(GONE);
                            barDown.setVisibility(VISIBLE);
                        } else if (offset < (offsetMax / 3)) { //接近顶端, 'up'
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
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Once the ball has been touched, the bar consumes every touch it receives itself instead
        // of passing it to LinearLayout.
        if (isBallTouched) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击小球震动
     */
    private void startBallShakeAnimation(final View v, String type, boolean ifPlay) {
        // The flag is set only by the listener of a playing shake, so shakes requested while that
        // one runs are dropped.
        if (HelpMethods.isViewAnimating) {
            return;
        }
        float sY = 0, eY = 0;
        int duration = 0;
        // mini moves from rest down by 20% of the view's own height in 50 ms; any other type
        // starts 25% down and returns to rest in 150 ms.
        if (type == "mini") { //微小震动
            eY = 0.2f;
            duration = 50;
        } else { //大震动
            sY = 0.25f;
            duration = 150;
        }

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, sY,
                Animation.RELATIVE_TO_SELF, eY
        );
        translateAnimation.setDuration(duration);
        animationSet.addAnimation(translateAnimation);
        // Only a triggering shake sets the shared flag and calls back; plain shakes just animate.
        if (ifPlay) {
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    HelpMethods.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HelpMethods.isViewAnimating = false;
                    if (triggerPullInterface != null) {
                        //延时0.1s再回调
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

    public interface TriggerPullInterface {
        void onTriggerPulled();
    }

    /**
     * Read on each full-length release, so it can be toggled between pulls.
     */
    public void setReadyToRefresh(boolean readyToRefresh) {
        this.readyToRefresh = readyToRefresh;
    }

    public void setTriggerPullInterface(TriggerPullInterface triggerPullInterface) {
        this.triggerPullInterface = triggerPullInterface;
    }
}
