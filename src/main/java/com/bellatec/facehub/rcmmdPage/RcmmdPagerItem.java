/*
 * A FrameLayout page that inflates a layout containing a ListViewEx, gives the list a fixed header
 * and an optional banner header, and fills it through an RcmmdSeriesAdapter. setSection shows the
 * section's current series at once and also asks the section to fetch its series from the server,
 * refreshing the adapter again whether that fetch responds or fails. The second setSection
 * overload also passes the outcome to the caller's handler before the refresh. Preview and scroll
 * listeners passed in go straight to the adapter and the list and are not stored here.
 */
package com.bellatec.facehub.rcmmdPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.ui.view.ListViewEx;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

public class RcmmdPagerItem extends FrameLayout {
    private Context context;
    private ListViewEx rcmmdListView;
    private View mainView;
    private RcmmdSeriesAdapter rcmmdSeriesAdapter;
    private View bannerHeader;
    private Section section;
    /**
     * Field initializers run after super() and before constructView, so this no-op listener is
     * already non-null when constructView installs it. setOnScrollListener replaces it on the list
     * but leaves this field unchanged.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    private PreviewInterface previewInterface = new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {

        }

        @Override
        public void onHidePreview() {

        }
    };

    public RcmmdPagerItem(Context context) {
        super(context);
        constructView(context);
    }

    public RcmmdPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public RcmmdPagerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RcmmdPagerItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }
    /**
     * Called by every constructor. The fixed list header is added here, so it sits above any
     * banner header added later by setBannerHeader.
     */
    private void constructView(Context context){
        mainView = LayoutInflater.from(context).inflate(R.layout.rcmmd_pager, null, false);
        this.addView(mainView);
        rcmmdListView = (ListViewEx) mainView.findViewById(R.id.rcmmd_series_list);
        View rcmmdListHeader = View.inflate(context, R.layout.rcmmd_list_header, null);
        rcmmdListView.addHeaderView(rcmmdListHeader);
        rcmmdListView.setOnScrollListener(onScrollListener);
        rcmmdSeriesAdapter = new RcmmdSeriesAdapter(context);
        rcmmdListView.setAdapter(rcmmdSeriesAdapter);
    }

    public void setSection(Section section){
        this.section = section;

            // Both callbacks re-read section.series through setSeriesArrayList, so the list ends
            // up showing whatever the section holds once the fetch finishes, even after an error.
            section.getSeriesFromServer(new ResultHandlerInterface() {
                @Override
                public void onResponse(Object data) {
                    rcmmdSeriesAdapter.setSeriesArrayList(section);
                }

                @Override
                public void onError(Exception e) {
                    rcmmdSeriesAdapter.setSeriesArrayList(section);
                }
            });
            // Shows the series the section already holds without waiting for the fetch.
            rcmmdSeriesAdapter.setSeriesArrayList(section);
    }

    /**
     * For callers that need the fetch outcome; resultHandler must be non-null, and it runs before
     * the list is refreshed.
     */
    public void setSection(Section section, final ResultHandlerInterface resultHandler){
        this.section = section;

        section.getSeriesFromServer(new ResultHandlerInterface() {
            @Override
            public void onResponse(Object data) {
                resultHandler.onResponse(data);
                rcmmdSeriesAdapter.setSeriesArrayList(section);
            }

            @Override
            public void onError(Exception e) {
                resultHandler.onError(e);
                rcmmdSeriesAdapter.setSeriesArrayList(section);
            }
        });

        rcmmdSeriesAdapter.setSeriesArrayList(section);
    }

    /**
     * Null is ignored and the same view is a no-op; a different view replaces the old one, so the
     * list holds at most one banner header at a time.
     */
    public void setBannerHeader(View bannerHeader){
        if(bannerHeader == null){
            return;
        }
        if(this.bannerHeader == null){
            this.bannerHeader = bannerHeader;
            rcmmdListView.addHeaderView(bannerHeader);
        } else if(this.bannerHeader != bannerHeader){
            rcmmdListView.removeHeaderView(this.bannerHeader);
            this.bannerHeader = bannerHeader;
            rcmmdListView.addHeaderView(bannerHeader);
        }
    }

    public ListViewEx getRcmmdListView(){
        return rcmmdListView;
    }

    /**
     * The interface is forwarded to the adapter; rows the adapter has already inflated keep the
     * interface their grid adapter was built with.
     */
    public void setPreviewInterface(PreviewInterface previewInterface) {
        rcmmdSeriesAdapter.setPreviewInterface(previewInterface);
    }

    /**
     * Replaces the default no-op listener on the list itself.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        rcmmdListView.setOnScrollListener(onScrollListener);
    }
}
