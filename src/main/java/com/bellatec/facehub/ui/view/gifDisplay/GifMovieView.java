package com.bellatec.facehub.ui.view.gifDisplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * View that plays a GIF as an android.graphics.Movie, looping, scaled to fit and centred. An image
 * that does not decode as a movie (a png or jpg) is shown still as a bitmap.
 */
public class GifMovieView extends View {
    private Movie mMovie;
    private Bitmap mBitmap;
    private long mMovieStart = 0;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifMovieView(Context context) {
        super(context);
        init();
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie draws its frames on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Plays the given movie from its start; null shows nothing.
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
        // Drops any still image so contentWidth and onDraw take the movie's size.
        mBitmap = null;
        // 0 means "not started"; onDraw sets the start time on the first frame it draws.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Plays a gif resource (e.g. R.drawable.doge), read as raw bytes.
     */
    public void setMovieResource(int resId) {
        showStream(getResources().openRawResource(resId));
    }

    /**
     * Removes the movie or image; the view then draws nothing.
     */
    public void clearGif() {
        mMovie = null;
        mBitmap = null;
        mMovieStart = 0;
        invalidate();
    }

    /**
     * Reads the stream to its end and closes it, then shows it as a movie, or as a still bitmap
     * when it is not a gif. Nothing is shown when neither decodes.
     */
    void showStream(InputStream in) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read leaves the view empty rather than still showing the previous image.
            clearGif();
            return;
        } finally {
            try {
                // The stream is closed on every path, so callers hand it over and must not use it
                // afterwards.
                in.close();
            } catch (IOException ignored) {
            }
        }
        // A movie of zero width or height counts as not decoded, and the same bytes are then tried
        // as a bitmap.
        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMovie(movie);
        } else {
            mMovie = null;
            // Null when the bytes are no image either; contentWidth then gives 0 and onDraw draws
            // nothing.
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            mMovieStart = 0;
            requestLayout();
            invalidate();
        }
    }

    private int contentWidth() {
        if (mMovie != null) return mMovie.width();
        if (mBitmap != null) return mBitmap.getWidth();
        return 0;
    }

    private int contentHeight() {
        if (mMovie != null) return mMovie.height();
        if (mBitmap != null) return mBitmap.getHeight();
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = contentWidth() + getPaddingLeft() + getPaddingRight();
        int h = contentHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the content size under WRAP_CONTENT, capped by an AT_MOST limit; an
        // EXACTLY spec overrides it.
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cw = contentWidth();
        int ch = contentHeight();
        if (cw <= 0 || ch <= 0) return;

        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availW <= 0 || availH <= 0) return;
        // Fit centre: the whole image shows, as large as the view allows.
        float scale = Math.min((float) availW / cw, (float) availH / ch);
        // Example: a 100x50 image in a 300x300 area gives scale 3 (the smaller of 3 and 6), so it
        // is drawn 300x150 at left 0 and top 75, plus padding.
        float left = getPaddingLeft() + (availW - cw * scale) / 2f;
        float top = getPaddingTop() + (availH - ch * scale) / 2f;

        // clipContent runs before translate and scale so a subclass clips in view coordinates;
        // restoreToCount undoes all three.
        int saveCount = canvas.save();
        clipContent(canvas);
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) mMovieStart = now;
            int duration = mMovie.duration();
            // Position in the loop: 2500 ms after the start, a 1000 ms movie shows its 500 ms
            // frame. A duration of 0 always shows time 0.
            mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
            mMovie.draw(canvas, 0, 0, mPaint);
        } else {
            // Reached only with mBitmap set, because contentWidth and contentHeight were above 0.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        canvas.restoreToCount(saveCount);

        // A movie with more than one frame keeps redrawing for its next frame while shown.
        if (mMovie != null && mMovie.duration() > 0 && getVisibility() == VISIBLE) {
            // Asks for another draw at the next display frame, where the movie time is advanced
            // again.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Lets a subclass limit the drawn area; the canvas is in view coordinates here.
     */
    void clipContent(Canvas canvas) {
    }
}
