package com.bellatec.facehub.ui.view.gifDisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.bellatec.facehub.models.Emoticon;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows an emoticon, animated when it is a gif and still otherwise, from a file path, an asset or
 * an app resource, optionally cut to a circle.
 */
public class GifView extends GifMovieView {
    /**
     * Paths starting with this name a resource as android_res/TYPE/NAME[.EXT], e.g.
     * "android_res/drawable/shifting.gif" for R.drawable.shifting.
     */
    private static final String RES_PREFIX = "android_res/";

    private boolean showAsCircle = false;
    private final Path circlePath = new Path();

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cuts what is drawn to the largest circle centred in the view.
     */
    public void setShowAsCircle(boolean showAsCircle) {
        this.showAsCircle = showAsCircle;
        invalidate();
    }

    /**
     * Shows the largest file the emoticon has on disk.
     */
    public void setEmoticon(Emoticon emoticon) {
        // A null path from the emoticon clears the view.
        setGifPath(emoticon.getAutoPath());
    }

    /**
     * Shows a file on disk, or a resource when the path starts with "android_res/". A null path or
     * a missing file shows nothing.
     */
    public void setGifPath(String path) {
        if (path == null) {
            clearGif();
            return;
        }
        if (path.startsWith(RES_PREFIX)) {
            // "drawable/shifting.gif" splits into type "drawable" and name "shifting.gif"; any
            // other number of parts finds no resource.
            String[] parts = path.substring(RES_PREFIX.length()).split("/");
            int resId = 0;
            if (parts.length == 2) {
                String name = parts[1];
                int dot = name.indexOf('.');
                // Cut at the first dot, so "a.b.gif" looks up "a".
                if (dot >= 0) name = name.substring(0, dot);
                // getIdentifier gives 0 when no such resource exists; that case clears the view
                // below.
                resId = getResources().getIdentifier(name, parts[0], getContext().getPackageName());
            }
            if (resId == 0) {
                clearGif();
            } else {
                setMovieResource(resId);
            }
            return;
        }
        try {
            // A missing file throws FileNotFoundException here; showStream closes the stream once
            // it is open.
            showStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            clearGif();
        }
    }

    /**
     * Shows a file from the app's assets, e.g. "load_fail.png".
     */
    public void setGifAssets(String assetName) {
        try {
            showStream(getContext().getAssets().open(assetName));
        } catch (IOException e) {
            e.printStackTrace();
            clearGif();
        }
    }

    @Override
    void clipContent(Canvas canvas) {
        if (!showAsCircle) return;
        // Rebuilt on every draw so the circle follows the current view size.
        circlePath.reset();
        // Example: a 200x100 view gives a circle of radius 50 centred at (100, 50).
        circlePath.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circlePath);
    }
}
