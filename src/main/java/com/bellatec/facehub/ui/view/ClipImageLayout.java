package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar cropper: an image that can be dragged and pinch-zoomed under a fixed square frame. The
 * frame spans the shorter side of the view less a margin at each end and sits in the middle; the
 * image always covers it. clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    private static final float MAX_SCALE_TIMES = 4f;

    private final ImageView mImageView;
    private final int mHorizontalPadding;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;

    private Bitmap mBitmap;
    private boolean mNeedInit = false;
    private float mMinScale = 1f;
    private float mLastX, mLastY;
    private int mLastPointerCount = 0;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keeps the scale between covering the frame and MAX_SCALE_TIMES that.
                if (scale * factor < mMinScale) factor = mMinScale / scale;
                if (scale * factor > mMinScale * MAX_SCALE_TIMES) factor = mMinScale * MAX_SCALE_TIMES / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mNeedInit = true;
        requestLayout();
    }

    /**
     * The part of the bitmap inside the frame, at the frame's size on screen. Safe to call off the
     * UI thread.
     */
    public Bitmap clip() {
        RectF frame = getFrame();
        Matrix matrix = new Matrix(mMatrix);
        Bitmap result = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private RectF getFrame() {
        float side = Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ((mNeedInit || changed) && mBitmap != null && getWidth() > 0) {
            mNeedInit = false;
            // Starts with the image just covering the frame, centred on it.
            RectF frame = getFrame();
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            mMinScale = Math.max(frame.width() / bw, frame.height() / bh);
            mMatrix.setScale(mMinScale, mMinScale);
            mMatrix.postTranslate((getWidth() - bw * mMinScale) / 2f, (getHeight() - bh * mMinScale) / 2f);
            mImageView.setImageMatrix(mMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        mScaleDetector.onTouchEvent(event);

        // Drags by the movement of the pointers' centre; a change in pointer count restarts it.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepFrameCovered();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Moves the image back so no edge of it lies inside the frame, then applies the matrix.
     */
    private void keepFrameCovered() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        RectF frame = getFrame();
        float dx = 0, dy = 0;
        if (rect.left > frame.left) dx = frame.left - rect.left;
        if (rect.right < frame.right) dx = frame.right - rect.right;
        if (rect.top > frame.top) dy = frame.top - rect.top;
        if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom;
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    /**
     * Darkens everything outside the frame and draws the frame's white border.
     */
    private class FrameView extends View {
        private final Paint mShadePaint = new Paint();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            mShadePaint.setColor(Color.parseColor("#aa000000"));
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = getFrame();
            canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
            canvas.drawRect(frame, mBorderPaint);
        }
    }
}
