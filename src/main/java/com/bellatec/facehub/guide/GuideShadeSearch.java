/*
 * A three-page guide overlay that also exposes whether it is currently shown. Construction
 * inflates the layout, wires a click handler to each page, shows the first page and sets isShowing
 * to true. Each tap hides the current page and shows the next. A tap on the last page clears the
 * parent container and sets isShowing back to false. Outside code can read isShowing to tell
 * whether the guide is still on screen.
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

public class GuideShadeSearch extends FrameLayout {

    private Context context;
    View page0, page1, page2;
    /**
     * True from the end of constructView until the last page is dismissed. Being public, other
     * code can also write it.
     */
    public boolean isShowing = false;

    public GuideShadeSearch(Context context) {
        super(context);
        constructView(context);
    }

    public GuideShadeSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public GuideShadeSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideShadeSearch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        // A null root means addView decides the layout params instead of the XML root.
        View mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_search, null);
        addView(mainView);
        mainView.setOnTouchListener(new OnTouchDoNothing());

        // These lookups depend on the addView above, since the pages are inside mainView.
        page0 = findViewById(R.id.guide_shade_0);
        page1 = findViewById(R.id.guide_shade_1);
        page2 = findViewById(R.id.guide_shade_2);

        page0.setOnClickListener(new OnShadeClick());
        page1.setOnClickListener(new OnShadeClick());
        page2.setOnClickListener(new OnShadeClick());

        // Only page 0 is made visible here. Later pages appear only through the click handler.
        page0.setVisibility(VISIBLE);
        isShowing = true;
    }


    class OnShadeClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids other than the three pages change nothing, and isShowing stays as it is.
            switch (v.getId()) {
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
                    ((ViewGroup) getParent()).removeAllViews();
                    // Cleared only after removal, so a reader that sees false finds the overlay
                    // already detached.
                    isShowing = false;
                    break;
            }
        }
    }
}
