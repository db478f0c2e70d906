/*
 * Lets the child with id mine_field_all be pulled downward, following the finger at 0.3 of its
 * travel and capped by that child's height, and snaps it back on release. onLayout looks the child
 * up and records its resting rect and the cap. dispatchTouchEvent then moves only the child's top
 * edge while still passing each event on to the children. onTouchEvent consumes what reaches it,
 * so the layout keeps receiving the gesture.
 */
package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;

public class ScrollableFrameLayout extends FrameLayout {
  private float startX = 0;
  private float startY = 0;
  private int offset = 0;
  private int offsetMax = 0;
  private float alpha = 1;
  View mainView = null;
  private Rect originalRect = new Rect();
  private final String LOG_TAG = "hehe";

  public ScrollableFrameLayout(Context context) {
    super(context);
  }

  public ScrollableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollableFrameLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ScrollableFrameLayout(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The layout must contain a view with this id, and that view's height at layout time becomes
    // the drag cap.
    mainView = findViewById(R.id.mine_field_all);
    originalRect.set(mainView.getLeft(), mainView.getTop(),
        mainView.getRight(), mainView.getBottom());
    offsetMax = mainView.getHeight();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Never steals the gesture from children; the drag is handled in dispatchTouchEvent instead.
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        startX = ev.getX();
        startY = ev.getY();
        break;
      case MotionEvent.ACTION_UP:
        mainView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        break;
      case MotionEvent.ACTION_MOVE:
        // 只允许向下拖动，拖动距离限制在视图高度内并按比例缩小
        offset = (int) (ev.getY() - startY);
        if (offset < 0)
          offset = 0;
        else if (offset > offsetMax)
          offset = offsetMax;
        offset *= 0.3;
        // Only the top moves while the bottom stays at its resting place, so the child's height
        // shrinks by offset during the drag.
        mainView.layout(originalRect.left, originalRect.top + offset,
            originalRect.right, originalRect.bottom);
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }
}
