/*
 * Shows the hot emoticon list as a two-column staggered grid that grows in batches of ten, and
 * keeps a shared Preview in step with it. initiateHotList fetches the list and resets the paging
 * flags. loadMore then requests downloads for the next ten items, and each success refreshes the
 * grid and widens the range the preview shows. isLoadFinished clears mHasRequestedMore once ten
 * results have come back. Scrolling to the bottom, pull-to-refresh and LoadHotEvent all lead into
 * this same path, while tapping a card points the preview at that emoticon and slides it in.
 */
package com.bellatec.facehub.yardField.HotFragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.GetPreviewEvent;
import com.bellatec.facehub.Event.LoadHotEvent;
import com.bellatec.facehub.Event.NetChangeEvent;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.StaggeredGrid.StaggeredGridView;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.preview.Preview;
import com.bellatec.facehub.view.CollectDrawer;
import com.bellatec.facehub.view.DynamicHeightDraweeView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class HotFragment extends BaseFragment {
    /**
     * Supplied by the parent through setPreview and may still be null when the list first arrives,
     * which initiateHotList checks for.
     */
    private Preview preview;

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    private TextView loadingMore = null;
    private View titleField = null;
    private CollectDrawer collectDrawer = null;
    public void setCollectDrawer(CollectDrawer cd){ collectDrawer = cd; }

    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private Context mContext;
    /**
     * Batch size for loadMore, and also the number of download results isLoadFinished waits for
     * before another batch may start.
     */
    private final int LOAD_COUNT_EACH = 10;

    //staggered grid view
    private StaggeredGridView mGridView;

    private PtrClassicFrameLayout hotFrame;

    /**
     * Set while a batch is loading or after a bottom-of-grid trigger has fired; cleared by
     * isLoadFinished and by initiateHotList.
     */
    private boolean mHasRequestedMore = false;
    /**
     * Set by loadMore when the end of hotList is reached; the scroll listener then stops calling
     * loadMore until initiateHotList clears it.
     */
    private boolean hotListAllLoaded=false;

    /**
     * Per-batch counts of finished downloads, successes here and failures below; their sum is
     * compared with LOAD_COUNT_EACH, and both return to zero when a batch completes.
     */
    private int downloadedNum=0;
    private int downloadFailedNum=0;

    private int screenWidth;
    private int screenHeight;

    /**
     * Shared by reference with the grid adapter and the preview adapter, so all three index the
     * same emoticons.
     */
    private List hotList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_new, container, false);
        hotFrame = (PtrClassicFrameLayout) view.findViewById(R.id.hot_frame);
        mContext = view.getContext();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Four card margins of spacing are taken out before the width is split between two
        // columns, e.g. a 1080 px screen with an 8 px margin gives (1080 - 32) / 2 = 524 px per
        // card.
        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.card_margin) * 4;
        final int cardWidth = (screenWidth - gridSpacing) / 2;
        loadingMore = (TextView) view.findViewById(R.id.loading_more);

        mGridView = (StaggeredGridView) view.findViewById(R.id.waterfall_grid);

        final WaterfallAdapter adapter = new WaterfallAdapter(mContext);
        adapter.setCollectDrawer(collectDrawer);
        adapter.setCardWidth(cardWidth);
        // OnCardClick reads the Emoticon that the adapter stores as the tag of each card view.
        adapter.setOnClickListener(new OnCardClick());
        View header = inflater.inflate(R.layout.list_item_header_footer, null);
        View footer = inflater.inflate(R.layout.list_item_header_footer, null);

        TextView txtHeaderTitle = (TextView) header.findViewById(R.id.txt_title);
        TextView txtFooterTitle = (TextView) footer.findViewById(R.id.txt_title);
        txtHeaderTitle.setText("THE HEADER!");
        txtFooterTitle.setText("THE FOOTER!");

        mGridView.setAdapter(adapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // mHasRequestedMore blocks repeated triggers while the user stays at the bottom of
                // the grid. It is cleared once the current batch's downloads have all come back.
                if (mHasRequestedMore || totalItemCount == 0) return;


                // The bottom row is on screen when the first visible index plus the visible count
                // reaches the total, e.g. 5 + 5 >= 10.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen >= totalItemCount) {
                    //加载图片。
                    mHasRequestedMore = true;
                    if(!hotListAllLoaded){
                        RecordOperation.recordEvent(mContext,"今日最火-上拉更多");
                        loadMore();
                    }
                }
            }
        });

        hotFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Boolean flag=PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                return flag;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                initiateHotList();
                RecordOperation.recordEvent(mContext,"今日最火-下拉刷新");
                // The refresh indicator closes after a fixed 1800 ms, independent of when the list
                // request answers.
                hotFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hotFrame.refreshComplete();
                    }
                }, 1800);
            }
        });

        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                if(preview.getVisibility()==View.VISIBLE)
                {
                    if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_SCROLL
                            || act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_MOVE)
                    {
                        // touching the grid slides the preview out
                        MySlideFadeInAnimation.startSlideAnimation(preview,250,1,null);
                    }
                }
                // Returning false leaves the event unconsumed, so the grid still scrolls while the
                // preview slides away.
                return false;
            }
        });

        initiateHotList();


        // Guarded because onCreateView can run again on the same fragment instance, and EventBus
        // rejects a second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this); //注册事件接口。

        return view;
    }

    public void initiateHotList() //用于下拉刷新或初始化。
    {
        mHasRequestedMore=false;
        hotListAllLoaded=false;
        FacehubApi.getApi().getListApi().get("hot", new ResultHandlerInterface() {
            @Override
            public void onResponse(Object obj) {
                // The loaded count is zeroed first, so the grid shows nothing from the old list
                // until loadMore starts the new first batch.
                final WaterfallAdapter adapter = (WaterfallAdapter) mGridView.getAdapter();
                hotList=(List)obj;
                adapter.setLoadedCount(0);
                adapter.setHotList(hotList); //设置热表.
                // With no preview, this posts GetPreviewEvent. YardFragment's handler answers by
                // calling setPreview and then initiateHotList again, so the first batch only loads
                // on that second pass.
                if(preview == null) //没有拿到preview。
                {
                    GetPreviewEvent e = new GetPreviewEvent();
                    EventBus.getDefault().post(e);
                }
                else //如果已经有了则。
                {
                    // The preview is trimmed to the loaded count, which is zero at this point,
                    // before loadMore extends it.
                    preview.getAdapter().setEmoticons(hotList,adapter.getLoadedCount());
                    preview.getAdapter().notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    loadMore();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void loadMore(){
        // Set here as well, because LoadHotEvent and initiateHotList reach loadMore without going
        // through the scroll listener.
        mHasRequestedMore = true;//本批下载全部返回前不再加载。
        loadingMore.setText("加载中");
        final WaterfallAdapter adapter = (WaterfallAdapter) mGridView.getAdapter();
        // Walks from the current loaded count through up to ten further indices, e.g. from 10 to
        // 19.
        for (int i = adapter.getCount(); i < adapter.getCount() + LOAD_COUNT_EACH; ++i) {
            // Reaching the list size ends paging. For a 25-item list, indices 20 to 24 are already
            // requested when i hits 25, so the loaded count becomes exactly 25 and the method
            // returns before the ten-item increase below.
            if(i==hotList.getCount()){
                adapter.setLoadedCount(i);
                Toast.makeText(mContext, "没有更多啦QAQ~", Toast.LENGTH_SHORT).show();
                hotListAllLoaded=true;
                return;
            }
            Emoticon tempEmo = hotList.getEmotcionAt(i);

            // Captured as i + 1, so a finished download lets the preview show every item up to and
            // including this one.
            final int finalI = i+1;
            Emoticon.Size size = HelpMethods.getAutoSizeByNetType();
            FacehubApi.getApi().getEmoticonApi().download(tempEmo, size, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object obj) {
                    downloadedNum++;
                    adapter.notifyDataSetChanged();
                    preview.getAdapter().setEmoticons(hotList,finalI);
                    preview.getAdapter().notifyDataSetChanged();
                    isLoadFinished();
                }

                @Override
                public void onError(Exception e) {
                    downloadFailedNum++;
                    isLoadFinished();
                }
            });
        }
        // The grid count grows by ten right after the requests are issued, without waiting for
        // their results.
        adapter.setLoadedCount(adapter.getCount() + LOAD_COUNT_EACH);
    }

    private void isLoadFinished(){
        // A batch is done when successes plus failures reach LOAD_COUNT_EACH; the counters then
        // reset and the scroll listener may trigger again.
        if((downloadedNum + downloadFailedNum) == LOAD_COUNT_EACH){
            loadingMore.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);

            downloadFailedNum=0;
            downloadedNum=0;
            mHasRequestedMore = false;
        }
    }

    /**
     * Lets other components request the next batch; it calls loadMore directly, so neither flag is
     * checked first.
     */
    public void onEvent(LoadHotEvent e){
        loadMore();
    }

    public void onEvent(ResultEvent e){
        if(e.status.type.equals(Status.Type.ok))
        {
            if(e.type == ResultEvent.Type.add_emotion)
            {
            }
        }
    }

    /**
     * Rebinding every visible card makes getView read each emoticon's auto path and size again
     * after the network changes.
     */
    public void onEvent(NetChangeEvent e){
        ((WaterfallAdapter) mGridView.getAdapter()).notifyDataSetChanged();
    }



    public void setTitleField(View titleField) {
        this.titleField = titleField;
    }

    class OnCardClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v instanceof  DynamicHeightDraweeView || v.getId()==R.id.hot_card_send)
            {
                Emoticon e = (Emoticon)v.getTag();
                // If the preview holds a different list, it is switched to hotList limited to the
                // number of cards in the grid, so the pager index set below points into the list
                // the user tapped.
                if((preview.getAdapter().getmList() != null) && (preview.getAdapter().getmList().getId().equals("hot")==false)) //需要转列表到hot。
                {
                    //如果adapter的容量大于grid的容量，将其降下。
                    int len= mGridView.getAdapter().getCount();
                    preview.getAdapter().setEmoticons(hotList,len);
                }
                // The emoticon's index in hotList equals its grid position, because the adapter
                // binds position n to hotList item n.
                preview.getImagePager().setCurrentItem(hotList.getIndexByEmoticon(e));
                preview.showPreviewGuide();
                RecordOperation.recordEvent(v.getContext(),"今日最火-预览");
                preview.setRecordScene(RecordOperation.MainActivityScene.HOT_PREVIEW);

                // The quick-send button opens the same preview and only adds its own record event.
                if(v.getId()==R.id.hot_card_send){
                    RecordOperation.recordEvent(v.getContext(),"今日最火-快捷发送");
                }


                MySlideFadeInAnimation.startSlideAnimation(preview,250,0,null);

            }
        }
    }

    class OnClickToTop implements View.OnClickListener{ //快速返回。

        @Override
        public void onClick(View v) {

        }
    }
}
