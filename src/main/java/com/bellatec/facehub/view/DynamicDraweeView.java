/*
 * Thin subclass of Fresco's SimpleDraweeView that adds no behaviour. Its four constructors forward
 * to the matching superclass ones, covering creation from code, from XML, and with a supplied
 * hierarchy.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicDraweeView extends SimpleDraweeView {
    public DynamicDraweeView(Context context) {
        super(context);
    }

    public DynamicDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DynamicDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
}
