/*
 * Shows an emoticon image and sizes the view from one edge and a ratio. The setEmoticon variants
 * pick a file path from the Emoticon and skip reloading when the same object and path are already
 * shown. GIFs go through Fresco with setImage, which keeps the file Uri in uri so it can later be
 * evicted from Fresco's cache. Other formats go through Universal Image Loader with
 * setStaticImage. Setting a height ratio subscribes the view to EventBus, so a ClearCacheEvent
 * evicts the current Uri; the subscription follows window attach and detach.
 */
package com.bellatec.facehub.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.Event.ClearCacheEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 自定义的DraweeView，可以根据指定的宽(高)比自动调整高(宽)
 */
public class DynamicHeightDraweeView extends SimpleDraweeView {
    /**
     * mHeightRatio为高/宽，mWidthRatio为宽/高
     */
    private double mHeightRatio, mWidthRatio;
    /**
     * 按哪个边来控制比例
     */
    private boolean byWidth = true;
    /**
     * The Uri last handed to Fresco; only setImage and setGifResourceImage set it, so it stays
     * null for images shown through Universal Image Loader.
     */
    private Uri uri = null;
    int resource = 0;
    /**
     * Path of the last file loaded; clear() does not reset it, so it outlives the emoticon it came
     * from.
     */
    private String lastImage;
    /**
     * Set once a height ratio is given, so that later attaches to the window register with
     * EventBus again.
     */
    private boolean receivesClearCache = false;

    Emoticon emoticon = null;

    /**
     * Null input is ignored. A missing auto path blanks the image and forgets the state. A
     * different Emoticon object is always loaded.
     */
    public void setEmoticon(Emoticon newEmoticon) {
        if (newEmoticon != null) {
            String path = newEmoticon.getAutoPath();
            if (path == null) {//没取到的图片就显示空白
                setImageURI((Uri) null);
                clear();
            } else if (emoticon != newEmoticon) {
                // clear() nulls emoticon, so the assignment must come after it. Because clear()
                // also nulls uri, the eviction inside setImage is skipped on this path.
                clear();
                emoticon = newEmoticon;
                if (newEmoticon.getFormat() == Emoticon.Format.GIF)
                    setImage(path);
                else
                    setStaticImage(path);
            } else if (!path.equals(emoticon.getAutoPath())) {
                clear();
                emoticon = newEmoticon;
                if (newEmoticon.getFormat() == Emoticon.Format.GIF)
                    setImage(path);
                else
                    setStaticImage(path);
            }
        }
    }

    /**
     * Same flow as setEmoticon(Emoticon), but the path comes from the requested size.
     */
    public void setEmoticon(Emoticon newEmoticon, Emoticon.Size size) {
        if (newEmoticon != null) {
            String path = newEmoticon.getFilePath(size);
            if (path == null) {//没取到的图片就显示空白
                setImageURI((Uri) null);
                clear();
            } else if (emoticon != newEmoticon) {
                clear();
                emoticon = newEmoticon;
                if (newEmoticon.getFormat() == Emoticon.Format.GIF)
                    setImage(path);
                else
                    setStaticImage(path);
            } else if (!path.equals(lastImage)) {
                // Same object with a path unlike the last loaded file, for example the same
                // emoticon at another size, still reloads.
                clear();
                emoticon = newEmoticon;
                if (newEmoticon.getFormat() == Emoticon.Format.GIF)
                    setImage(path);
                else
                    setStaticImage(path);
            }
        }
    }

    /**
     * Always uses the full size and does nothing when given the emoticon already stored. When that
     * file is not on disk yet it downloads it and shows it later.
     */
    public void setEmoticonWithDownload(Emoticon newEmoticon) {
        if (emoticon != newEmoticon && newEmoticon != null) {
            emoticon = newEmoticon;
            if (emoticon.getFilePath(Emoticon.Size.FULL) == null) {
                final Emoticon.Size finalSize = Emoticon.Size.FULL;
                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        Emoticon emo = (Emoticon) response;
                        // By the time the download ends the view may have been bound to another
                        // emoticon; checking identity keeps a stale result off the screen.
                        if (emo == emoticon) {
                            setImage(emo.getFilePath(finalSize));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } else {
                String path = emoticon.getFilePath(Emoticon.Size.FULL);
                if (emoticon.getFormat() == Emoticon.Format.GIF) {
                    setImage(path);
                } else {
                    setStaticImage(path);
                }
            }
        }
    }

    /**
     * 用ImageLoader加载显示静态图片,不关心是否是动图
     */
    public void setStaticEmoticon(Emoticon newEmoticon) {
        // Universal Image Loader shows only a still image, so a GIF appears without animation
        // here.
        if (newEmoticon != null) {
            String path = newEmoticon.getAutoPath();
            if (path == null) {//没取到的图片就显示空白
                setImageURI((Uri) null);
                clear();
            } else if (emoticon != newEmoticon) {
                clear();
                emoticon = newEmoticon;
                setStaticImage(path);
            } else if (!path.equals(emoticon.getAutoPath())) {
                clear();
                emoticon = newEmoticon;
                setStaticImage(path);
            }
        }
    }

    public Emoticon getEmoticon() {
        return emoticon;
    }


    /**
     * Forgets the emoticon, resource id and Uri so that the next setter loads again; the image on
     * screen stays as it is.
     */
    public void clear() {
        emoticon = null;
        resource = 0;
        uri = null;
    }

    public DynamicHeightDraweeView(Context context) {
        super(context);
    }

    public DynamicHeightDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DynamicHeightDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * The ratio is height over width. byWidth switches only when the value changes: after
     * setWidthRatio(1.5), passing the height ratio already stored leaves the view sized by height.
     */
    public void setHeightRatio(double ratio) {
        receivesClearCache = true;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            byWidth = true;
        }
    }

    public void setWidthRatio(double ratio) {
        if (ratio != mWidthRatio) {
            mWidthRatio = ratio;
            byWidth = false;
        }
    }

    public double getHeightRatio() {
        return mHeightRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only for views that asked for cache clearing, because detaching always
        // unregisters.
        if (receivesClearCache && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 400 and a ratio of 0.75 give a height of 300; the cast cuts off
        // fractions. The spec mode is ignored, and a ratio of 0 or less falls back to the default
        // measuring.
        if (byWidth && mHeightRatio > 0.0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * mHeightRatio);
            setMeasuredDimension(width, height);
        } else if (!byWidth && mWidthRatio > 0.0) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) (height * mWidthRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * de.greenrobot EventBus delivers events by the method name onEvent and the event type, so
     * this name must not change.
     */
    public void onEvent(ClearCacheEvent ev) {
        Fresco.getImagePipeline().evictFromCache(uri);
        HelpMethods.fastLog("清除URI");
    }

    public void setImage(String image) {
        lastImage = image;
        // A fresh Uri is built on every call, and the check below compares references, not Uri
        // contents.
        Uri uri = Uri.parse("file://" + image);
        if (this.uri != uri) {
            clearLastImageCache();
            this.uri = uri;
            DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
            setController(controller);
        }
    }

    /**
     * Also nulls emoticon whenever a previous Uri existed.
     */
    private void clearLastImageCache() {
        if (uri != null) {
            emoticon = null;
            Fresco.getImagePipeline().evictFromCache(uri);
            HelpMethods.fastLog("清除URI");
        }
    }

    /**
     * 用ImageLoader加载显示图片
     */
    public void setStaticImage(String image) {
        lastImage = image;

        final String URL = "file://" + image;

        // Shows the loading drawable while the file decodes or when the URI is empty, and keeps
        // the decoded bitmap in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).showImageOnLoading(R.drawable.loading).cacheInMemory(true).build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(URL, this, options);
    }

    public void setResourceImage(int id) {
        if (resource != id) {
            clear();
            resource = id;

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

            String image = "drawable://" + id;

            ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.displayImage(image, this, options);
        }
    }

    public void setGifResourceImage(int id) {
        if (resource != id) {
            clear();
            resource = id;
            final Uri uri = Uri.parse("res://com.bellatec.facehub/" + id);
            this.uri = uri;
            DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
            setController(controller);
        }
    }
}
