/*
 * A Fresco drawee view that is measured as tall as it is wide, with a helper that shows a local
 * file and autoplays animated images.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class SquareDraweeImageView extends SimpleDraweeView {

  public SquareDraweeImageView(Context context, GenericDraweeHierarchy hierarchy) {
    super(context, hierarchy);
  }

  public SquareDraweeImageView(Context context) {
    super(context);
  }

  public SquareDraweeImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareDraweeImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height passed to the parent measure is discarded; only the width it settles on is kept.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());// 以宽度作为高度，保证为正方形
  }

  public void setImage(String path) {
    Uri uri = Uri.parse("file://" + path);
    // Auto-play starts animated images as soon as they load.
    DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
    this.setController(controller);
  }
}
