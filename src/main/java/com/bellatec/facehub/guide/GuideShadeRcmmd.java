/*
 * A four-step guide overlay whose inflated layout holds four pages; each tap on the current page
 * hides it and shows the next. All constructors share constructView, which inflates and adds the
 * layout, then finds and wires the pages. The click handler carries the sequence page 0, 1, 2, 3.
 * A tap on the last page hides it and removes every child of the parent container. The page fields
 * are the only state, and they are shared between the setup and the handler.
 */
package com.bellatec.facehub.guide;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.OnTouchDoNothing;

public class GuideShadeRcmmd extends FrameLayout {

    private Context context;
    /**
     * Filled by constructView before any click can arrive, so the handler can rely on them being
     * set.
     */
    View page0,page1,page2,page3;

    public GuideShadeRcmmd(Context context) {
        super(context);
        constructView(context);
    }

    public GuideShadeRcmmd(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public GuideShadeRcmmd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideShadeRcmmd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        // A null root leaves the layout params to addView, which uses this FrameLayout's defaults.
        View mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_rcmmd,null);
        addView(mainView);
        mainView.setOnTouchListener(new OnTouchDoNothing());

        page0 = findViewById(R.id.guide_shade_0);
        page1 = findViewById(R.id.guide_shade_1);
        page2 = findViewById(R.id.guide_shade_2);
        // Must run after addView; before that, findViewById on this FrameLayout finds nothing
        // inside mainView.
        page3 = findViewById(R.id.guide_shade_3);

        page0.setOnClickListener(new OnShadeClick());
        page1.setOnClickListener(new OnShadeClick());
        page2.setOnClickListener(new OnShadeClick());
        page3.setOnClickListener(new OnShadeClick());

        // Only page 0 is forced visible. Pages 1 to 3 appear only as the click handler advances to
        // them.
        page0.setVisibility(VISIBLE);
    }




    class OnShadeClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Each case hides the tapped page and reveals the next. For example, a tap on page 2
            // hides it and shows page 3.
            switch (v.getId()){
                case R.id.guide_shade_0:
                    page0.setVisibility(GONE);
                    page1.setVisibility(VISIBLE);
                    break;
                case R.id.guide_shade_1:
                    page1.setVisibility(GONE);
                    page2.setVisibility(VISIBLE);
                    break;
                case R.id.guide_shade_2:
                    page2.setVisibility(GONE);
                    page3.setVisibility(VISIBLE);
                    break;
                case R.id.guide_shade_3:
                    page3.setVisibility(GONE);
                    ((ViewGroup)getParent()).removeAllViews();
                    break;
            }
        }
    }
}
