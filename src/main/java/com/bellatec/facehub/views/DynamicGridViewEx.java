/*
 * Subclass of the DynamicGridView library grid whose three constructors pass their arguments
 * straight to the matching parent constructors.
 */
package com.bellatec.facehub.views;

import android.content.Context;
import android.util.AttributeSet;

import org.askerov.dynamicgrid.DynamicGridView;

public class DynamicGridViewEx extends DynamicGridView {
	private boolean canScroll = true;
	public DynamicGridViewEx(Context context) {
		super(context);
	}

	public DynamicGridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
