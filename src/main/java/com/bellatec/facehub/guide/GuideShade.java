/*
 * Two-step guide overlay driven by a page counter. showGuideShade shows the first page's views and
 * sets page to 1, and each click on the inflated content moves through the pages. Closing hides
 * the overlay and posts a ShowGuideFloatEvent on the default EventBus, so subscribers learn that
 * the shade has closed.
 */
package com.bellatec.facehub.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.OnTouchDoNothing;

import de.greenrobot.event.EventBus;

public class GuideShade extends FrameLayout {

    private Context context;
    private FrameLayout mainView;
    private View page1_1,page2_1,page1_2,page2_2;
    /**
     * 0 before showGuideShade runs, when clicks do nothing; 1 for the first page; 2 for the
     * second.
     */
    private int page=0;

    public GuideShade(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        mainView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.guide_shade,null);
        this.addView(mainView);

        page = 0;

        page1_1 = mainView.findViewById(R.id.guide_search_icon);
        page1_2 = mainView.findViewById(R.id.shade_page_1);
        page2_1 = mainView.findViewById(R.id.shade2_1);
        page2_2 = mainView.findViewById(R.id.shade2_2);

        // All four page views start hidden, so nothing appears until showGuideShade picks a page.
        page1_1.setVisibility(View.GONE);
        page1_2.setVisibility(View.GONE);

        page2_1.setVisibility(View.GONE);
        page2_2.setVisibility(View.GONE);

        this.setOnTouchListener(new OnTouchDoNothing());
        mainView.setOnClickListener(new OnClick());
    }

    class OnClick implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (page) {
                case 1:
                    //显示第二页
                    showPage2();
                    // A logged-in user skips the second page: showPage2 sets page to 2, and the
                    // shade then closes at once on the same click.
                    if(FacehubApi.getApi().getUser().isLoginin())
                        closeGuideShade();
                    break;
                case 2:
                    closeGuideShade();
                    break;
            }
        }
    }

    public void showGuideShade()
    {
        page = 0;
        this.setVisibility(View.VISIBLE);
        page1_1.setVisibility(View.VISIBLE);
        page1_2.setVisibility(View.VISIBLE);
        page2_1.setVisibility(View.GONE);
        page2_2.setVisibility(View.GONE);
        page = 1;
        HelpMethods.fastLog("show guide shade .");

        SharedPreferences sharedPref = context.getSharedPreferences(GuideUtil.GUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The shown flag is saved on display, before the user taps through the pages.
        editor.putBoolean(GuideUtil.HAS_SHOWN_GUIDE_SHADE,true);
        editor.apply();
    }

    public void closeGuideShade()
    {
        // page is not reset here; a later showGuideShade sets it back to 1.
        this.setVisibility(View.GONE);
        ShowGuideFloatEvent e = new ShowGuideFloatEvent();
        EventBus.getDefault().post(e);
    }

    public void showPage2()
    {
        page1_1.setVisibility(View.GONE);
        page1_2.setVisibility(View.GONE);

        page2_1.setVisibility(View.VISIBLE);
        page2_2.setVisibility(View.VISIBLE);

        page=2;
    }

}
