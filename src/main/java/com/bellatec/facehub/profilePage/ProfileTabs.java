/*
 * Draws a two-tab header with an indicator bar under the selected tab and keeps it in step with
 * other subscribers over EventBus. A tap on a tab label and an incoming ChangePageEvent both go
 * through moveL or moveR. These recolor the labels, move the indicator and post a ChangePageEvent.
 * Each sets currentPage before posting and does nothing when that page is already current, so the
 * event it receives back stops there. The registered flag tracks EventBus registration from create
 * through detach and reattach.
 */
package com.bellatec.facehub.profilePage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;

import de.greenrobot.event.EventBus;

public class ProfileTabs extends FrameLayout {
    private TextView textView0;
    private TextView textView1;
    private View trace0;
    private View trace1;
    /**
     * Length of the indicator slide, in milliseconds.
     */
    protected final int TAB_DUATION = 150;

    public String mark = "none";

    private View mainView;
    TranslateAnimation move2Left;
    TranslateAnimation move2Right;
    /**
     * When false, the indicator switches at once with no slide.
     */
    private boolean canAnimate = true;
    private boolean registered = false;

    public void setCanAnimate(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }

    public ProfileTabs(Context context) {
        super(context);
        create(context);

    }

    public ProfileTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    /**
     * Unlike the two constructors above, this one and the next do not call create, so nothing is
     * inflated and mainView stays null.
     */
    public ProfileTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileTabs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int currentPage = 0;
    private int selected = 0;
    private int unSelected = 0;

    private void create(Context context) {

        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.profile_tabs, null);
        addView(mainView);

        textView0 = (TextView) findViewById(R.id.tab_text0);
        textView1 = (TextView) findViewById(R.id.tab_text1);
        trace0 = findViewById(R.id.trace_0);
        trace1 = findViewById(R.id.trace_1);

        selected = getResources().getColor(R.color.theme_color);
        unSelected = getResources().getColor(R.color.tab_text);

        textView0.setOnClickListener(new OnClick());
        textView1.setOnClickListener(new OnClick());
        currentPage = 0;
        // Animation starts enabled only if the view is visible at construction; setCanAnimate can
        // change it later.
        if (getVisibility() == VISIBLE)
            canAnimate = true;
        else
            canAnimate = false;
        // Slides a view left by its own width; move2Right below slides one right by its own width.
        move2Left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        move2Right = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // Registered here; unregistered on detach and registered again on reattach.
        EventBus.getDefault().register(this);
        registered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only views built through create register again here, and the flag keeps an already
        // registered view from registering twice.
        if (mainView != null && !registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    private void moveL() {
        // This guard turns a repeat tap, and this view's own posted event coming back, into a
        // no-op.
        if (currentPage != 0) {
            ChangePageEvent event = new ChangePageEvent();
            // The set shares one interpolator, and the duration set on it applies to the slide
            // added to it.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(TAB_DUATION);
            event.page = 0;
            currentPage = 0;
            textView0.setTextColor(selected);
            textView1.setTextColor(unSelected);
            if (canAnimate) {
                animationSet.addAnimation(move2Left);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        trace0.setVisibility(View.VISIBLE);
                        trace1.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The right indicator slides left; when the slide ends, the left indicator is
                // shown and the right one hidden.
                trace1.startAnimation(animationSet);
            } else {
                trace0.setVisibility(View.VISIBLE);
                trace1.setVisibility(View.INVISIBLE);
            }

            // Posted after currentPage is set, so the echo reaching onEvent hits the guard.
            EventBus.getDefault().post(event);
        }
    }

    private void moveR() {
        if (currentPage != 1) {
            ChangePageEvent event = new ChangePageEvent();
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(TAB_DUATION);
            event.page = 1;
            currentPage = 1;
            textView1.setTextColor(selected);
            textView0.setTextColor(unSelected);

            if (canAnimate) {
                animationSet.addAnimation(move2Right);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        trace1.setVisibility(View.VISIBLE);
                        trace0.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The left indicator slides right; when the slide ends, the indicator visibilities
                // swap.
                trace0.startAnimation(animationSet);
            } else {
                trace1.setVisibility(View.VISIBLE);
                trace0.setVisibility(View.INVISIBLE);
            }

            EventBus.getDefault().post(event);
        }
    }


    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_text0:
                    moveL();
                    break;
                case R.id.tab_text1:
                    moveR();
                    break;
            }
        }
    }

    /**
     * EventBus calls this by its onEvent name for each posted ChangePageEvent. Pages other than 0
     * and 1, such as the default -1, are ignored.
     */
    public void onEvent(ChangePageEvent event) {
        switch (event.page) {
            case 0: //click left
                moveL();
                break;
            case 1: //click right
                moveR();
                break;
        }
    }
}
