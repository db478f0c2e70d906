/*
 * A full-screen guide overlay that inflates a two-page layout and steps through it on taps. Each
 * constructor funnels into constructView, which adds the inflated layout, looks up both pages and
 * gives each a click handler. A tap on the first page hides it and shows the second. A tap on the
 * second hides it and clears the parent container, which takes the overlay off the screen.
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

public class GuideShadeMineCollect extends FrameLayout{

    private Context context;
    /**
     * Public, so code holding the overlay can reach the two pages that the click handler switches
     * between.
     */
    public View page0,page1;

    public GuideShadeMineCollect(Context context) {
        super(context);
        constructView(context);
    }

    public GuideShadeMineCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public GuideShadeMineCollect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideShadeMineCollect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        // Inflated with a null root, so the XML root's layout params are not applied and addView
        // below attaches it with this FrameLayout's defaults.
        View mainView = LayoutInflater.from(context).inflate(R.layout.guide_shade_mine_collect,null);
        addView(mainView);
        mainView.setOnTouchListener(new OnTouchDoNothing());

        // These lookups must follow addView, since findViewById searches only this view's current
        // children.
        page0 = findViewById(R.id.guide_shade_0);
        page1 = findViewById(R.id.guide_shade_1);

        page0.setOnClickListener(new OnShadeClick());
        page1.setOnClickListener(new OnShadeClick());

        page0.setVisibility(VISIBLE);
    }




    class OnShadeClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.guide_shade_0:
                    page0.setVisibility(GONE);
                    page1.setVisibility(VISIBLE);
                    break;
                case R.id.guide_shade_1:
                    page1.setVisibility(GONE);
                    ((ViewGroup)getParent()).removeAllViews();
                    break;
            }
        }
    }
}
