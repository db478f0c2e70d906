/*
 * Shows emoticon images in a Fresco drawee, either from local files or from app resources, and can
 * size itself from one side times a ratio. Every emoticon setter decides whether anything changed,
 * then hands a file path to setImage or setStaticImage. Those evict the previous URI from Fresco's
 * cache before building a new controller. The emoticon, resource and uri fields are shared change
 * markers: clear() resets the first two so the next setter reloads. Views that set a height ratio
 * also evict their current URI whenever a ClearCacheEvent is posted, while attached to a window.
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

/**
 * 可以设置宽高比例的priDrawee
 */
public class OldDrawee extends SimpleDraweeView {

    private String lastImage;

    public Emoticon getEmoticon() {
        return emoticon;
    }


    /**
     *    如果emoticon改变了,才换!
     */
    public void setEmoticon(Emoticon newEmoticon){
        // A null emoticon leaves the view as it is; a null path blanks the image and resets the
        // change markers.
        if(newEmoticon!=null){
            String imagePath = newEmoticon.getAutoPath();
            if(imagePath ==null){
                setImageURI((Uri) null);
                clear();
            }else{
                // Reloads for a different emoticon object; the same object is reloaded only if a
                // second getAutoPath call returns a different path.
                if(emoticon!=newEmoticon || !imagePath.equals(emoticon.getAutoPath())){
                    // Calling clear() first resets resource to 0, so a later setResourceImage with
                    // the previously shown id is not skipped.
                    clear();
                    emoticon=newEmoticon;
                    this.setImage(imagePath);
                }
            }
        }
    }

    public void setEmoticon(Emoticon newEmoticon,Emoticon.Size size){
        if(newEmoticon!=null){
            String imagePath = newEmoticon.getFilePath(size);
            if(imagePath ==null){
                setImageURI((Uri) null);
                clear();
            }else{
                if(emoticon!=newEmoticon || !Uri.parse("file://" + imagePath).equals(uri)){
                    clear();
                    emoticon=newEmoticon;
                    this.setImage(imagePath);
                }
            }
        }
    }

    /**
     *     如果没有本地Emoticon,下载
     */
    public void setEmoticonWithDownload(Emoticon newEmoticon){
        // Identity check only, so passing the same object again never reloads, even if its file
        // has appeared since.
        if(emoticon==newEmoticon) return;
        if (newEmoticon != null) {
            // Stored before the download starts so the callback can tell whether this view has
            // since moved on to another emoticon.
            emoticon=newEmoticon;
            String imagePath = emoticon.getFilePath(Emoticon.Size.FULL);
            if(imagePath==null){
                final Emoticon.Size finalSize = Emoticon.Size.FULL;
                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object result) {
                        Emoticon emo=(Emoticon)result;
                        // Drops the result if another emoticon was set meanwhile, so a slow
                        // download cannot overwrite a newer image.
                        if(emo==emoticon){
                            setImage(emo.getFilePath(finalSize));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });
            }else{
                setImage(emoticon.getFilePath(Emoticon.Size.FULL));
            }
        }
    }

    /**
     * 设置静态emoticon
     */
    public void setStaticEmoticon(Emoticon newEmoticon){
        if(newEmoticon!=null){
            String imagePath = newEmoticon.getAutoPath();
            if(imagePath ==null){
                setImageURI((Uri) null);
                clear();
            }else{
                if(emoticon!=newEmoticon || !imagePath.equals(emoticon.getAutoPath())){
                    clear();
                    emoticon=newEmoticon;
                    this.setStaticImage(imagePath);
                }
            }
        }
    }
    /**
     * Leaves uri and the controller untouched; it only forgets what was shown so the next setter
     * does not skip its load.
     */
    public void clear(){
        emoticon=null;
        resource=0;
    }

    Emoticon emoticon=null;
    public OldDrawee(Context context) {
        super(context);
    }

    public OldDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OldDrawee(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }


    /**
     * Height = measured width × this ratio, used while byWidth is true; 0 or less turns it off.
     */
    private double mHeightRatio;
    private boolean byWidth = true;
    /**
     * Width = measured height × this ratio, used while byWidth is false.
     */
    private double mWidthRatio;
    private boolean listensForClearCache = false;
    public void setHeightRatio(double ratio) {
        // Registers lazily here, so only views that set a height ratio receive ClearCacheEvent.
        // Detaching from the window unregisters them and attaching registers them again.
        listensForClearCache = true;
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Only a changed ratio re-lays out and switches to width-driven sizing; setting the same
        // value again keeps the current mode.
        if (ratio != mHeightRatio) {
            mHeightRatio = ratio;
            requestLayout();
            byWidth = true;
        }
    }

    public void setWidthRatio(double ratio) {
        if (ratio != mWidthRatio) {
            mWidthRatio = ratio;
            requestLayout();
            byWidth = false;
        }
    }

    public double getHeightRatio() {
        return mHeightRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only views that opted in through setHeightRatio, and avoids registering
        // twice.
        if(listensForClearCache && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so a detached view is not kept referenced by the event bus.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a width spec of 400 and ratio 0.75 the view measures 400 × 300, whatever the height
        // spec asks for.
        if(byWidth&&mHeightRatio>0){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * mHeightRatio);
            setMeasuredDimension(width, height);
        }
        else if(!byWidth&&mWidthRatio>0){
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) (height * mWidthRatio);
            setMeasuredDimension(width, height);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void onEvent(ClearCacheEvent clearCacheEvent){
        // EventBus calls this method because of its name and ClearCacheEvent parameter; it evicts
        // only the URI this view shows now.
        Fresco.getImagePipeline().evictFromCache(uri);
        HelpMethods.fastLog("清除URI");
    }

    private Uri uri = null;
    public void setImage(String image) {
        // Must run before uri is overwritten, because it evicts whatever uri holds at that moment.
        clearLastImageCache();
        uri = Uri.parse("file://" + image);
        // Auto-play starts animated images such as GIFs as soon as they load.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
        setController(draweeController);
    }
    private void clearLastImageCache(){
        if(uri!=null){
            Fresco.getImagePipeline().evictFromCache(uri);
            HelpMethods.fastLog("清除URI");
        }
    }
    public void setStaticImage(String image){
        clearLastImageCache();
        uri = Uri.parse("file://" + image);
        // No auto-play, so an animated file stays still instead of playing.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).build();
        setController(draweeController);
    }

    int resource=0;
    /**
     * 设置资源图片
     */
    public void setResourceImage(int res){
        // Repeating the same resource id is a no-op; clear() then resets emoticon so a later
        // emoticon setter reloads.
        if(resource==res) return;
        clear();
        resource=res;
        uri = Uri.parse("res://com.bellatec.facehub/" + resource);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).build();
        setController(draweeController);
    }

    /**
     * 资源来的gif
     */
    public void setGifResourceImage(int res){
        if(resource==res) return;
        clear();
        resource=res;
        uri = Uri.parse("res://com.bellatec.facehub/" + resource);
        // Same as setResourceImage, but animated resources play on load.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
        setController(draweeController);
    }
}
