package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UILImageView extends ImageView {
    public Emoticon getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(Emoticon newEmoticon) {
        if (newEmoticon != null) {
            String imagePath = newEmoticon.getAutoPath();
            // A missing path clears both the image and the old emoticon reference, so a later
            // emoticon is always reloaded.
            if (imagePath == null) {
                setImageURI(null);
                emoticon = null;
            } else {
                // The second test calls getAutoPath on the same object again, so the same emoticon
                // reloads only if that call returns a different path.
                if (emoticon != newEmoticon || !imagePath.equals(emoticon.getAutoPath())) {
                    emoticon = newEmoticon;
                    setImage(imagePath);
                }
            }
        }
    }

    public void setEmoticon(Emoticon newEmoticon, Emoticon.Size size) {
        if (newEmoticon != null) {
            String imagePath = newEmoticon.getFilePath(size);
            if (imagePath == null) {
                setImageURI(null);
                emoticon = null;
            } else {
                // Compares with the path last passed to setImage, so the same emoticon at another
                // size reloads.
                if (emoticon != newEmoticon || !imagePath.equals(lastImage)) {
                    emoticon = newEmoticon;
                    setImage(imagePath);
                }
            }
        }
    }

    public void setEmoticonWithDownload(Emoticon newEmoticon) {
        // Identity check only, so the same object is never reloaded here, even if its file now
        // exists.
        if (emoticon == newEmoticon) return;
        if (newEmoticon != null) {
            // Stored before downloading so the callback can compare against whatever emoticon is
            // current when it returns.
            emoticon = newEmoticon;
            String imagePath = emoticon.getFilePath(Emoticon.Size.FULL);
            if (imagePath == null) {
                final Emoticon.Size finalSize = Emoticon.Size.FULL;
                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object result) {
                        Emoticon emo = (Emoticon) result;
                        // A stale result for an emoticon replaced meanwhile is ignored.
                        if (emo == emoticon) {
                            setImage(emo.getFilePath(finalSize));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });
            } else {
                setImage(emoticon.getFilePath(Emoticon.Size.FULL));
            }
        }
    }

    public void setStaticEmoticon(Emoticon newEmoticon){
        if(newEmoticon!=null){
            String imagePath = newEmoticon.getAutoPath();
            if(imagePath ==null){
                setImageURI(null);
                emoticon = null;
            }else{
                if(emoticon!=newEmoticon || !imagePath.equals(emoticon.getAutoPath())){
                    emoticon=newEmoticon;
                    this.setStaticImage(imagePath);
                }
            }
        }
    }

    public void setStaticImage(String image){
        // Loads through the same path as setImage, so animated and still images are treated alike
        // here.
        setImage(image);
    }

    Emoticon emoticon=null;
    public UILImageView(Context context) {
        super(context);
    }

    public UILImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UILImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UILImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private double mHeightRatio;
    private double mWidthRatio;

    private String lastImage;

    public void setImage(String image){
        lastImage = image;
        String path = "file://" + image;
        ImageLoader inst = ImageLoader.getInstance();
        // ImageLoader must be initialised beforehand; it loads the image asynchronously into this
        // view.
        inst.displayImage(path, this);
    }
}
