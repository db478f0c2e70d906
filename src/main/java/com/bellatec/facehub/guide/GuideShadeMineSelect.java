/*
 * A guide overlay of three pages shown in turn, each tap advancing one step. Every constructor
 * calls constructView, which inflates the layout into this FrameLayout, finds the three pages and
 * attaches a click handler to each. The handler keys on the tapped view's id: page 0 gives way to
 * page 1, and page 1 gives way to page 2. Page 2 hides itself and empties the parent container,
 * which ends the guide.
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

public class GuideShadeMineSelect extends FrameLayout {

    private Context context;
    /**
     * Set once in constructView and read by the click handler to move from page to page.
     */
    View page0,page1,page2;

    public GuideShadeMineSelect(Context context) {
        super(context);
        constructView(context);
    }

    public GuideShadeMineSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public GuideShadeMineSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideShadeMineSelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        // With a null root, the inflated view takes its layout params from addView rather than
        // from its XML root.
        View mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_mine_select,null);
        addView(mainView);
        mainView.setOnTouchListener(new OnTouchDoNothing());

        // Valid only after addView, because the pages live inside mainView.
        page0 = findViewById(R.id.guide_shade_0);
        page1 = findViewById(R.id.guide_shade_1);
        page2 = findViewById(R.id.guide_shade_2);

        page0.setOnClickListener(new OnShadeClick());
        page1.setOnClickListener(new OnShadeClick());
        page2.setOnClickListener(new OnShadeClick());

        // Only the first page is made visible here; the others are shown only when the click
        // handler reaches them.
        page0.setVisibility(VISIBLE);
    }




    class OnShadeClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A view whose id matches none of the three pages leaves the overlay unchanged.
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
                    ((ViewGroup)getParent()).removeAllViews();
                    break;
            }
        }
    }
}
