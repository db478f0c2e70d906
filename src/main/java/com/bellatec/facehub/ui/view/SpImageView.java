/*
 * An ImageView subclass that shows local files, drawable resources or emoticons through Universal
 * Image Loader, with plain and circular variants. setEmoticon stores currentEmoticon and uses the
 * local path when there is one, or starts a download through FacehubApi. The download callbacks
 * return early if a different emoticon has been set since, so a reused view does not show an older
 * result. imgUri and resId record what was last requested. Plain file loads share one ImageAware
 * and one option set. Each circular or resource load builds its own options and a fresh
 * ImageAware.
 */
package com.bellatec.facehub.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SpImageView extends ResizableImageView {

    private String imgUri = "";
    /**
     * -1 marks that no resource is currently set; setImageResource stores the id here.
     */
    private int resId = -1;
    /**
     * Compared by identity inside the download callbacks. volatile makes a write on one thread
     * visible to a callback on another.
     */
    private volatile Emoticon currentEmoticon;

    /**
     * A single aware object is shared by plain loads so that displayImage can cancel the previous
     * plain load for this view before starting a new one.
     */
    private final ImageAware imageAware;
    private final DisplayImageOptions plainOption;

    public SpImageView(Context context) {
        super(context);
        constructView();

        imageAware = new ImageViewAware(this, false);
        // RGB_565 uses 2 bytes per pixel, so a 100 by 100 image takes 20,000 bytes instead of
        // 40,000 with ARGB_8888. Decoded bitmaps are also kept in the memory cache.
        plainOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    public SpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView();

        imageAware = new ImageViewAware(this, false);
        plainOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    public SpImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructView();

        imageAware = new ImageViewAware(this, false);
        plainOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView();

        imageAware = new ImageViewAware(this, false);
        plainOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Resets only the bookkeeping fields; the drawn image stays until something else is displayed.
     */
    public void clear() {
        imgUri = "";
        resId = -1;
    }

    private void constructView() {
    }

    /**
     * A null emoticon shows failRes at once. An emoticon with a local path displays it directly.
     * Otherwise the requested size is downloaded first, and either the file or failRes is shown
     * when the download finishes.
     */
    public void setEmoticon(final Emoticon emoticon, Emoticon.Size size, final int failRes) {
        currentEmoticon = emoticon;
        if(emoticon == null) setImageResource(failRes);
        else {
            if (emoticon.getAutoPath() == null) {
                FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object obj) {
                        // The identity check drops the result if setEmoticon was called with
                        // another emoticon while this download ran.
                        if (currentEmoticon != emoticon) return;
                        displayFile(emoticon.getAutoPath());
                    }

                    @Override
                    public void onError(Exception e) {
                        if (currentEmoticon != emoticon) return;
                        setImageResource(failRes);
                    }
                });
            } else {
                displayFile(emoticon.getAutoPath());
            }
        }
    }

    /**
     * When showCircle is false, this delegates to the three-argument overload, which sets
     * currentEmoticon again. Otherwise the flow is the same, but every outcome, failRes included,
     * is drawn through displayCircleImage.
     */
    public void setEmoticon(final Emoticon emoticon, Emoticon.Size size, final int failRes, boolean showCircle) {
        currentEmoticon = emoticon;
        if(!showCircle) setEmoticon(emoticon, size, failRes);
        else {
            if(emoticon == null) setImageResource(failRes);
            else {
                if (emoticon.getAutoPath() == null) {
                    FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object obj) {
                            if (currentEmoticon != emoticon) return;
                            displayCircleImage(emoticon.getAutoPath());
                        }

                        @Override
                        public void onError(Exception e) {
                            if (currentEmoticon != emoticon) return;
                            displayCircleImage(failRes);
                        }
                    });
                } else {
                    displayCircleImage(emoticon.getAutoPath());
                }
            }
        }
    }

    /**
     * Clearing imgUri here means a later displayFile call is not compared against a file shown
     * before this resource.
     */
    @Override
    public void setImageResource(int resId) {
        imgUri = "";
        this.resId = resId;
        super.setImageResource(resId);
    }

    public void displayFile(String filePath) {
        // A null path leaves the view unchanged. resId is reset before the comparison, so it reads
        // -1 even when the same path is skipped.
        if(filePath == null) return;
        resId = -1;
        if(filePath.equals(imgUri)) return;
        imgUri = filePath;
        // displayImage stores this prefixed URI in imgUri, replacing the bare path stored just
        // above.
        String uri = "file://" + filePath;
        displayImage(uri);
    }

    /**
     * Blocks the calling thread until the bitmap is loaded, using a 120 by 120 px target and the
     * shared plain options.
     */
    public void displayImageSync(String uri) {
        ImageSize targetSize = new ImageSize(120, 120);
        ImageLoader imageLoader = ImageLoader.getInstance();
        Bitmap bmp = imageLoader.loadImageSync(uri, targetSize, plainOption);
        setImageBitmap(bmp);
    }

    public void displayImage(String imgUri) {
        this.imgUri = imgUri;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Cancelling the pending task on the shared aware keeps an earlier, slower load from
        // overwriting this one when it finishes.
        imageLoader.cancelDisplayTask(imageAware);
        imageLoader.displayImage(this.imgUri, imageAware, plainOption, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * roundSize is the corner radius passed to RoundedBitmapDisplayer. A white drawable shows
     * while loading, and default_cover shows for an empty URI. imgUri is not updated here.
     */
    public void displayCircleImage(String uri, int roundSize) {
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .displayer(new RoundedBitmapDisplayer(roundSize))
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#ffffff")))
                .showImageForEmptyUri(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageAware circleImageAware = new ImageViewAware(this, false);
        imageLoader.displayImage(uri, circleImageAware, circleOption);
    }

    public void displayImage(int ResourceId) {
        String uri = "drawable://" + ResourceId;
        imgUri = uri;
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageAware circleImageAware = new ImageViewAware(this, false);
        imageLoader.displayImage(uri, circleImageAware, circleOption);
    }

    public void displayCircleImage(int ResourceId) {
        String uri = "drawable://" + ResourceId;
        imgUri = uri;
        // A 1000 px corner radius rounds any square image smaller than 2000 px on a side into a
        // circle.
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .showImageForEmptyUri(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageAware circleImageAware = new ImageViewAware(this, false);
        imageLoader.displayImage(uri, circleImageAware, circleOption);

    }

    public void displayCircleImage(String imagePath) {
        String uri = "file://" + imagePath;
        imgUri = uri;
        DisplayImageOptions circleOption = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.default_cover)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageAware circleImageAware = new ImageViewAware(this, false);
        imageLoader.displayImage(uri, circleImageAware, circleOption);
    }
}
