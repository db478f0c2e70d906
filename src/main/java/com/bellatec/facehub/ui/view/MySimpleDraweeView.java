/*
 * A Fresco drawee view that remembers the string form of the last URI it was given and does
 * nothing when the same URI arrives again. setImage loads a still image downscaled to a small
 * square. setGif loads the source at full size and autoplays animations. Both methods share mUri,
 * so a still image and a gif of the same URI count as the same image.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.utils.ViewUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class MySimpleDraweeView extends SimpleDraweeView {
    private String mUri;

    public MySimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySimpleDraweeView(Context context) {
        this(context, null);
    }


    /**
     * Returns true only when a new controller was installed and false for a repeat of the last
     * URI. uri must be non-null because toString is called on it directly.
     */
    public boolean setImage(Uri uri) {
        if (uri.toString().equals(mUri)) {
            LogEx.fastLog("@@ return uri" + mUri);
            return false;
        } else {
            LogEx.fastLog("@@ mUri:" + mUri + " -- uri:" + uri);

            mUri = uri.toString();


            // The decode is resized to 80 by 80 dp, converted to pixels by ViewUtils.dip2px.
            // FULL_FETCH as the lowest level allows a network fetch. Progressive rendering is off,
            // so nothing is drawn until the whole image is decoded.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(false)
                    .setResizeOptions(new ResizeOptions(ViewUtils.dip2px(80), ViewUtils.dip2px(80)))
                    .build();

            DraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(getController())
                            .build();
            setController(draweeController);

            return true;

        }


    }

    public void setGif(Uri uri) {
        if (uri.toString().equals(mUri)) {
            LogEx.fastLog("@@ return uri" + mUri);

        } else {
            LogEx.fastLog("@@ mUri:" + mUri + " -- uri:" + uri);
            mUri = uri.toString();

            // No resize options are given here, so the gif decodes at its own size and starts
            // playing as soon as it loads.
            DraweeController draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)

                            .build();
            setController(draweeController);

        }
    }
}
