/*
 * Keeps a flag that turns true on down, move, cancel and scroll events, so code outside the grid
 * can tell whether the user has touched it.
 */
package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewKnowingOnTouch extends GridView {
	/**
	 * Boxed and null until the first matching event or a setTouched call, so unboxing the result
	 * of isTouched() before then throws.
	 */
	private Boolean touched;

	public Boolean isTouched() {
		return touched;
	}

	public void setTouched(Boolean isTouched) {
		touched = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// getAction() keeps the pointer index bits, so secondary-pointer actions do not match
		// these cases and fall to default.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touched = true;
			break;
		case MotionEvent.ACTION_MOVE:
			touched = true;
			break;
		// Lifting the finger leaves the flag as it is.
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			touched = true;
			break;
		case MotionEvent.ACTION_SCROLL:
			touched = true;
			break;
		default:
			break;
		}

		// The flag is updated before delegating, so listeners run during dispatch already see it.
		return super.dispatchTouchEvent(ev);
	}

	public GridViewKnowingOnTouch(Context context) {
		super(context);
	}

	public GridViewKnowingOnTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewKnowingOnTouch(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GridViewKnowingOnTouch(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
