/*
 * Shows a splash image over its host and reports completion to a ResultHandlerInterface once the
 * splash goes away. showSplash has two paths. With no URL, it hides the view and reports "done" at
 * once. Otherwise it shows the image and posts a runnable that hides the view and reports "done"
 * after 3000 ms. That runnable is kept in timeout, so onBackPressed can cancel it and report
 * "done" itself to the handler held in onSplashDone.
 */
package com.bellatec.facehub.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;

public class SplashView extends FrameLayout {
    private Context context;
    private View mainView;
    private Runnable timeout;
    /**
     * No-op default, so a back press before showSplash still has a handler to call.
     */
    private ResultHandlerInterface onSplashDone = new ResultHandlerInterface() {
        @Override
        public void onResponse(Object response) {

        }

        @Override
        public void onError(Exception e) {

        }
    };

    public SplashView(Context context) {
        super(context);
        initView(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SplashView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent and then added, so the layout's root sits as this
        // FrameLayout's only child.
        mainView = inflate(context, R.layout.splash_view, null);
        addView(mainView);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SplashView.this.getVisibility() == VISIBLE) {
                    SplashView.this.setVisibility(GONE);
                }
            }
        });
    }

    public void showSplash(String splashImgUrl, final ResultHandlerInterface onSplashDone) {
        this.onSplashDone = onSplashDone;
        // A null URL reports "done" synchronously, before showSplash returns.
        if (splashImgUrl == null) {
            this.setVisibility(View.GONE);
            onSplashDone.onResponse("done");
        } else {
            this.setVisibility(View.VISIBLE);
            SpImageView sp = (SpImageView) findViewById(R.id.splash_img);
            sp.displayFile(splashImgUrl);
            // This still fires after a tap has hidden the view; a back press removes it, as it
            // reports "done" itself.
            this.postDelayed(timeout = new Runnable() {
                @Override
                public void run() {
                    SplashView.this.setVisibility(View.GONE);
                    onSplashDone.onResponse("done");
                }
            }, 3000);
        }
    }

    /**
     * Returns true when it dismissed a visible splash, so the caller can treat the back press as
     * handled; returns false otherwise.
     */
    public boolean onBackPressed() {
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
            removeCallbacks(timeout);
            onSplashDone.onResponse("done");
            return true;
        }
        return false;
    }
}
