package com.bellatec.facehub.ui.view.gifDisplay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that plays a gif from the app's drawables, fitted into the view on a transparent
 * background.
 */
public class WebGifView extends WebView {

    public WebGifView(Context context) {
        super(context);
        init();
    }

    public WebGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Shows the gif drawable with the same name as the given resource, such as R.drawable.doge.
     */
    public void setGifResource(int resId) {
        String name = getResources().getResourceEntryName(resId);
        String html = "<html><head><style>"
                + "html,body{margin:0;padding:0;height:100%;background:transparent;}"
                + "img{width:100%;height:100%;object-fit:contain;}"
                + "</style></head><body><img src=\"" + name + ".gif\"/></body></html>";
        loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "utf-8", null);
    }
}
