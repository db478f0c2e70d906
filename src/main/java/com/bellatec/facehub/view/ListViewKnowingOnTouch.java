/*
 * Keeps a flag that turns true on down, move, up, cancel and scroll events and false on any other
 * action, so code outside the list can ask whether it is being touched.
 */
package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bellatec.facehub.Event.OnScrollEvent;

public class ListViewKnowingOnTouch extends ListView {
	private OnScrollEvent onScrollEventListener;

	public ListViewKnowingOnTouch(Context context) {
		super(context);
	}

	public ListViewKnowingOnTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewKnowingOnTouch(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ListViewKnowingOnTouch(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Primitive and false from construction, so isTouched() never returns null, unlike the grid
	 * version.
	 */
	private boolean touched = false;

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean isTouched) {
		touched = false;
	}

	/**
	 * Takes an OnScrollEvent, not AbsListView.OnScrollListener, so it overloads the framework
	 * setter instead of replacing it.
	 */
	public void setOnScrollListener(OnScrollEvent onScrollListener) {
		this.onScrollEventListener = onScrollListener;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touched = true;
			break;
		case MotionEvent.ACTION_MOVE:
			touched = true;
			break;
		case MotionEvent.ACTION_UP:
			touched = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			touched = true;
			break;
		case MotionEvent.ACTION_SCROLL:
			touched = true;
			break;
		default:
			// Unlike the grid version, any other action clears the flag.
			touched = false;
			break;
		}

		// The flag is set before delegating, so handlers called during dispatch see it.
		return super.dispatchTouchEvent(event);
	}

}
