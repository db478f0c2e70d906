/*
 * Custom bar with a ball the user drags down a vertical track. During a drag, the ball's top
 * margin follows the finger, clamped to the parent's height minus the ball's, and the up and down
 * bar images switch by which third the ball is in. On release, the ball snaps back and plays a
 * shake. If it was held at the very bottom and readyToRefresh is set, the listener is called
 * shortly after the shake. A plain tap on the bar plays the long shake.
 */
package com.bellatec.facehub;

import android.content.Context;
import android.graphics.Movie;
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

public class TriggerBar extends LinearLayout {

    /* Layout init */
    private Context context;
    /**
     * Inflated with no parent, so the root's layout_ attributes from XML are ignored and addView
     * gives it default params.
     */
    private LinearLayout mainContent;
    private ImageView barBall;
    private View barBarUp, barDown, barBot;

    /**
     * Read from the ball's FrameLayout params at construction, so the ball must sit directly in a
     * FrameLayout or the cast throws.
     */
    private int startMargin, endMargin; //记录最顶 最底的位置
    private float startY; // 记录点击的位置,为了防止点击的卡卡的,即使位置没有变化,每次的rawY还是有差别的...
    /**
     * Last clamped drag distance in pixels. It is reset on press and compared against the bottom
     * limit on release.
     */
    private int offset;

    Movie shiftingM;

    /**
     * Defaults to true, so a bottom release triggers the listener until a caller clears it.
     */
    private Boolean readyToRefresh=true;//能否刷新

    /* Construct  and  Initialize */
    public TriggerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Initialize
        mainContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.random_bar, null);

        initialize();
        addView(mainContent);
    }

    private void initialize() {
        barBall = (ImageView) mainContent.findViewById(R.id.bar_ball);
        barBarUp = mainContent.findViewById(R.id.bar_bar_up);
        barDown = mainContent.findViewById(R.id.bar_bar_down);
        barBot = mainContent.findViewById(R.id.bar_bot);

        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBallShakeAnimation(barBall, "long", false);
            }
        });

        // 记录下最顶最底的坐标
        FrameLayout.LayoutParams paramsOrg = (FrameLayout.LayoutParams) barBall.getLayoutParams();
        startMargin = paramsOrg.topMargin;
        endMargin = paramsOrg.bottomMargin;

        barBall.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action != MotionEvent.ACTION_MOVE)
                    Log.v("hehe", "action " + action);

                switch (action){
                    case MotionEvent.ACTION_DOWN: {
                        // While the ball is held, the bar's own click is disabled; it is
                        // re-enabled on release.
                        mainContent.setClickable(false);
                        startY = event.getRawY();
                        offset=0;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        mainContent.setClickable(true);
                        ((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin=startMargin;
                        v.requestLayout();

                        barBarUp.setVisibility(View.VISIBLE);
                        barDown.setVisibility(View.GONE);

                        // Example: parent 300 px, ball 60 px, max 240. A drag clamped to 240 gives
                        // a short shake and, if ready, triggers the listener. A finger travel
                        // under 10 px, including any upward move, counts as a tap and gives the
                        // long shake. Anything else gives a short shake only.
                        if( offset ==((ViewGroup) v.getParent()).getHeight() - v.getHeight() )       startBallShakeAnimation(v, "mini", readyToRefresh);
                        else if(event.getRawY() - startY < 10)         startBallShakeAnimation(v, "long", false);
                        else                                        startBallShakeAnimation(v, "mini", false);

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Measured from the press point, so holding still gives 0 even if rawY
                        // drifts slightly from the initial press.
                        offset=(int) event.getRawY() - (int) startY;

                        int offsetMax=((ViewGroup) v.getParent()).getHeight() - v.getHeight();
                        if(offset<0)
                            offset=0;
                        else if(offset>offsetMax)
                            offset=offsetMax;
                        params.topMargin=offset;

                        // With max 240, a third is 80 and two thirds is 160. Offsets 0 to 79 show
                        // the up bar, 80 to 160 hide both, and 161 to 240 show the down bar.
                        if( offset >= offsetMax / 3 && offset <= offsetMax / 3 * 2  ) {
                            barBarUp.setVisibility(View.GONE);
                            barDown.setVisibility(View.GONE);
                        }
                        else if( offset > (offsetMax / 3 * 2)){
                            barBarUp.setVisibility(View.GONE);
                            barDown.setVisibility(View.VISIBLE);
                        }
                        else if( offset < (offsetMax / 3)){
                            barBarUp.setVisibility(View.VISIBLE);
                            barDown.setVisibility(View.GONE);
                        }

                        v.setLayoutParams(params);
                        break;
                    }

                    default: {

                    }
                }
                // Consumes every event so the ball keeps receiving move and up events for the
                // whole gesture.
                return true;
            }
        });

    }

    /**
     * "mini" slides the view from 0 to 0.2 of its own height in 50 ms; any other type slides from
     * 0.25 back to 0 in 150 ms. Callers pass the literals "mini" or "long". The animation doesn't
     * fill after, so the view ends where it started.
     */
    private void startBallShakeAnimation(final View v, String shakeType, boolean doRefresh) {
        float sY = 0, eY= 0;
        int duration;
        if(shakeType == "mini"){
            eY = 0.2f;
            duration = 50;
        }
        else {
            sY = 0.25f;
            duration = 150;
        }

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, sY, TranslateAnimation.RELATIVE_TO_SELF, eY);
        translateAnimation.setDuration(duration);

        animationSet.addAnimation(translateAnimation);

        // The listener is only attached when a refresh is wanted, so other shakes never call back.
        if(doRefresh) {
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked when the animation ends, then the callback runs 100 ms later on the
                    // UI thread through the view's handler.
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

    /**
     * When false, a release at the bottom still shakes but doesn't call the listener.
     */
    public void setReadyToRefresh(boolean ready)
    {
        readyToRefresh=ready;
    }

    /* External interface */
    private TriggerPullInterface triggerPullInterface;

    /**
     * Single callback fired after a full pull to the bottom while readyToRefresh is true.
     */
    public interface TriggerPullInterface {
        void onTriggerPulled();
    }

    public void setTriggerPullInterface(TriggerPullInterface action) {
        triggerPullInterface = action;
    }
}
