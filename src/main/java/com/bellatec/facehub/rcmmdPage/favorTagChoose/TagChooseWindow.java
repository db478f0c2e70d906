/*
 * Shows a full-screen overlay for choosing favor tags for one Series. initView inflates the layout
 * and makes the main view swallow touches that reach it. It wires back to hide(), and submit to
 * hide the overlay and post a SeriesReorderEvent on the EventBus default instance. show() makes
 * the overlay visible, scrolls the list to the top, fills in the section and series names and
 * passes the series to TagChooseAdapter. The scroll listener fades the top shade in with scroll
 * distance and hides the bottom shade when the end of the list is in view. onBackPressedHandled
 * lets a host close the overlay on back.
 */
package com.bellatec.facehub.rcmmdPage.favorTagChoose;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.events.SeriesReorderEvent;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class TagChooseWindow extends FrameLayout{
    private Context context;
    private View mainView;
    ListView tagChooseListView;
    TagChooseAdapter adapter;
    View listShadeUp;
    View listShadeDown;
    private Section section;
    private Series series;

    public TagChooseWindow(Context context) {
        super(context);
        initView(context);
    }

    public TagChooseWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagChooseWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagChooseWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context=context;
        mainView=LayoutInflater.from(context).inflate(R.layout.tag_choose_window,null);
        addView(mainView);

        // Returning true consumes every touch that reaches the main view, so touches on empty
        // areas of the overlay do not fall through to views behind it.
        mainView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        View back=mainView.findViewById(R.id.choose_window_back);
        back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        View submit=mainView.findViewById(R.id.submit);

        tagChooseListView=(ListView)findViewById(R.id.tag_choose_list);
        adapter=new TagChooseAdapter(context);
        tagChooseListView.setAdapter(adapter);

        listShadeUp=findViewById(R.id.list_shade_up);
        listShadeDown=findViewById(R.id.list_shade_down);
        tagChooseListView.setOnScrollListener(new OnScroll());

        tagChooseListView.setOnItemClickListener(null);

        submit.setOnTouchListener(new TouchEffect.OnTouchEffect1());
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                // Carries the series last passed to show() or setSeries(), so the series is null
                // if submit is tapped before either has been called.
                SeriesReorderEvent reorderEvent=new SeriesReorderEvent(series);
                EventBus.getDefault().post(reorderEvent);
            }
        });



    }

    public void setSeries(Series series){
        this.series=series;
        TextView sectionName=(TextView)mainView.findViewById(R.id.section_name);
        TextView seriesName=(TextView)mainView.findViewById(R.id.series_name);
        // getSectionById must find the series' section, because its name is read directly from the
        // result.
        sectionName.setText(FacehubApi.getApi().recommend.getSectionById(series.belongToSectionId).name);
        seriesName.setText(series.name);
    }

    /**
     * Returns true when the back press was used to hide the overlay, and false when the overlay
     * was already hidden, so the host should handle back itself.
     */
    public boolean onBackPressedHandled(){
        boolean returnValue=false;
        if(getVisibility()==VISIBLE){
            setVisibility(GONE);
            returnValue=true;
        }

        return returnValue;
    }

    public void show(Series series){
        this.setVisibility(VISIBLE);
        // The jump to the top happens only when the list has rows, so each reopening starts from
        // the first tag.
        if(tagChooseListView.getChildCount()>0){

            tagChooseListView.setSelection(0);
        }
        setSeries(series);
        adapter.setSeries(series);
    }

    public void hide(){
        this.setVisibility(GONE);

    }


    public class OnScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            /*listview 滑动到最顶端，上方的shade也为0*/
            int scrollY= ViewUtils.getScrollY((ListView)view,null);
            // Scroll offset comes from ViewUtils.getScrollY. For example, with a shade height of
            // 20 px a scroll of 10 px gives alpha 0.5, and 40 px is clamped to 1.
            int shadeHeight= TagChooseWindow.this.getResources().getDimensionPixelSize(R.dimen.choose_list_shade_height);
            float alpha=(float)scrollY/shadeHeight; //scrollY=shadeHeight,alpha=1
            if(alpha>1){
                alpha=1;
            } else if(alpha<0){
                alpha=0;
            }
            listShadeUp.setAlpha(alpha);

            /*如果listView滑动到最底下，则下方的shade似乎没啥太大的意义,那就让它隐藏*/
            if(firstVisibleItem+visibleItemCount==totalItemCount){
                listShadeDown.setVisibility(GONE);
            }else {
                listShadeDown.setVisibility(VISIBLE);
            }
        }
    }


}
