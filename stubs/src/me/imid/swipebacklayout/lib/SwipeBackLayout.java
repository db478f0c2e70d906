// Stand-in for the SwipeBackLayout library (me.imid.swipebacklayout): a layout put around the
// activity's content. A drag that starts within 20dp of the left edge moves the content to the
// right; letting go past a third of the width finishes the activity, otherwise the content snaps back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Follows only a drag from the left edge and draws no edge shadow or dimming behind the content,
 * unlike the library, which offers other edges and draws both.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final int EDGE_DP = 20;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
        if (!enable) {
            reset();
        }
    }

    /** Moves the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        // The content jumps off screen and the activity finishes at once here, unlike the library,
        // which slides the content out in an animation and finishes the activity when the slide
        // ends.
        if (content != null) {
            content.setTranslationX(getWidth());
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /** Moves the activity's decor content into this layout (called by SwipeBackActivityHelper). */
    public void attachToActivity(Activity a) {
        if (activity != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        if (child == null) {
            return;
        }
        activity = a;
        if (child.getBackground() == null) {
            TypedArray array = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            Drawable background = array.getDrawable(0);
            array.recycle();
            if (background != null) {
                child.setBackgroundDrawable(background);
            }
        }
        decor.removeView(child);
        addView(child);
        content = child;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startIfAtEdge(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                return dragging;
            default:
                if (!dragging) {
                    tracking = false;
                }
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startIfAtEdge(ev) || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return super.onTouchEvent(ev);
                }
                checkDragStart(ev);
                if (dragging) {
                    content.setTranslationX(Math.max(0f, ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && ev.getX() - downX > getWidth() / 3f) {
                    tracking = false;
                    dragging = false;
                    scrollToFinishActivity();
                    return true;
                }
                boolean handled = tracking;
                reset();
                return handled || super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                boolean wasTracking = tracking;
                reset();
                return wasTracking || super.onTouchEvent(ev);
            default:
                return tracking || super.onTouchEvent(ev);
        }
    }

    private boolean startIfAtEdge(MotionEvent ev) {
        dragging = false;
        tracking = ev.getX() <= edgeSize;
        downX = ev.getX();
        downY = ev.getY();
        return tracking;
    }

    private void checkDragStart(MotionEvent ev) {
        if (tracking && !dragging) {
            float dx = ev.getX() - downX;
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    }

    private void reset() {
        tracking = false;
        dragging = false;
        if (content != null) {
            content.setTranslationX(0f);
        }
    }
}
