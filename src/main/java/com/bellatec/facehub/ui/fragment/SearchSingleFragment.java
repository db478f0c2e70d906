/*
 * Shows emoticon search results for one keyword in a grid and pages through them as the user
 * scrolls. search() resets the paging state and asks FacehubApi for page 0, and the results come
 * back later as ResultEvent objects on EventBus. onEventMainThread appends each page to the
 * adapter and advances pageNum. The scroll listener calls loadMore when the user nears the end of
 * the grid. If the first page is empty, a not-found view is shown and the grid is filled once with
 * 40 random emoticons, with paging stopped. The fragment is registered with EventBus in initView
 * and unregistered in onDestroyView.
 */
package com.bellatec.facehub.ui.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.adapter.SingleResultAdapter;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchSingleFragment extends BaseFragment {

    private View mFlResult;
    public GridView mResultGrid;
    public SingleResultAdapter mResultAdapter = new SingleResultAdapter();

    /**
     * True while a page request is outstanding, so only one page is asked for at a time; it is
     * cleared when that page's result or failure arrives.
     */
    private boolean mHasRequestedMore = false;
    /**
     * Once true, loadMore does nothing and onEventMainThread ignores search events until search()
     * clears it.
     */
    private  boolean isAllLoaded =false;
    /**
     * Set while the grid shows the random fallback list, which stops scroll paging for that list.
     */
    private  boolean isRandom =false;

    /**
     * Index of the next page to request; it stays 0 until the first page has arrived with results.
     */
    private int pageNum = 0;
    private View notFound;

    private String keyword = "";

    @Override
    protected View initView(LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_search_single, null);

        mFlResult = view.findViewById(R.id.result);
        mResultGrid = (GridView) view.findViewById(R.id.search_result_grid);
        notFound = view.findViewById(R.id.search_404);
        return view;
    }

    @Override
    public void initListener() {
        mFlResult.setOnTouchListener(new OnTouchDoNothing());

        mResultGrid.setOnTouchListener(new TouchHidePreview());
    }

    /**
     * Only the paging flags are reset here; the adapter is not cleared, so new results are
     * appended to whatever it holds unless resetResult or clearEmocticons is called first.
     */
    public void search(String keyword) {

        this.keyword = keyword;

        pageNum = 0;
        isAllLoaded=false;
        mHasRequestedMore=false;
        FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);
    }

    public void clearEmocticons() {
        mResultAdapter.clear();
    }

    @Override
    public void initData() {
        mResultGrid.setAdapter(mResultAdapter);
        mResultGrid.setOnScrollListener(new ScrollLoadMore());

        // Requires a "keyword" argument to have been set on the fragment before it is shown.
        String keyword = getArguments().getString("keyword");
        search(keyword);

    }

    public ArrayList<Emoticon> getSelectEmoticons() {
        return mResultAdapter.selectedEmoticons;
    }

    /**
     * It asks for the current pageNum, which onEventMainThread has already advanced past the last
     * page received.
     */
    private void loadMore() {
        if (!isAllLoaded && !mHasRequestedMore) {
            mHasRequestedMore = true;
            LogEx.fastLog("Search more. Page : " + pageNum);
            FacehubApi.getApi().getEmoticonApi().searchFromServer(keyword, pageNum, false);
        }
    }

    public boolean isPageNumZero(){
        return pageNum==0;
    }

    /**
     * Runs on the main thread, so the adapter and views can be changed directly; events from the
     * floating search view (isInFloat) are skipped.
     */
    public void onEventMainThread(ResultEvent event) {
        LogEx.fastLog("@@ search single on event!:" +getRootView());

        if (event.type.equals(ResultEvent.Type.search)) {

            // Scrolls to the top for a first page even when the event is then ignored below.
            if (isPageNumZero()){
                mResultGrid.setSelection(0);
            }
            if (isAllLoaded || event.isInFloat) {
                return;
            }
            notFound.setVisibility(View.GONE);

            // On failure pageNum is unchanged and the request flag is cleared, so the next scroll
            // near the end asks for the same page again.
            if (event.status.type != Status.Type.ok) {
                mHasRequestedMore = false;
                ViewUtils.toast(getActivity(), "搜索失败啦QAQ\n重新试试?");
            } else {
                ImageUtils.getAutoSizeByNetType(null);
                LogEx.fastLog("@@ event.results.size():" + (event.results == null ? "null" : String.valueOf(event.results.size())));
                // Only an empty first page triggers the random fallback; an empty later page means
                // the end of the results.
                if (pageNum == 0 && (event.results==null || event.results.size()==0)) {//随机列表
                    notFound.setVisibility(View.VISIBLE);
                    isRandom=true;
                    FacehubApi.getApi().getListApi().getRandomWithCount(40, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object result) {
                            List randomList = (List) result;
                            // isAllLoaded is set only when the random list has at least one item,
                            // and scroll paging stays blocked anyway through isRandom.
                            for (int i = 0; i < randomList.getCount(); i++) {
                                if (i == randomList.getCount() - 1) {
                                    isAllLoaded = true;
                                }
                                mResultAdapter.add(randomList.getEmotcionAt(i));
                            }
                            mResultAdapter.notifyDataSetChanged();
                            mOnPreviewNotifyListener.notifyDataSetChanged();
                            mResultGrid.setSelection(0);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }else {
                    // mOnPreviewNotifyListener is called without a null check, so
                    // setOnPreviewNotifyListener must run before results arrive.
                    for (int i = 0; i < event.results.size(); i++) {
                        mResultAdapter.add(event.results.get(i));
                    }

                    mResultAdapter.notifyDataSetChanged();
                    mOnPreviewNotifyListener.notifyDataSetChanged();

                    if (pageNum==0){
                        // A second selection reset is posted as a later main-thread message, after
                        // the data change above has been queued to the grid.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mResultGrid.setSelection(0);
                            }
                        });
                    }

                    isRandom=false;
                    // Cleared on a page, as after a failed request, so scroll paging can go on.
                    mHasRequestedMore = false;
                    // For example, a first page of 20 moves pageNum from 0 to 1; if page 1 then
                    // comes back empty, pageNum stays 1, a toast is shown and paging stops.
                    if (event.results.size() != 0 || pageNum==0)
                        pageNum++;
                    else {
                        LogEx.fastLog("isAllLoaded ? " + isAllLoaded);
                        Toast.makeText(getActivity(), "没有更多啦╮(╯_╰)╭", Toast.LENGTH_SHORT).show();
                        isAllLoaded = true;
                    }

                    for (int i = 0; i < event.results.size(); i++) {
                        Emoticon e = event.results.get(i);
                        if (e == null) {
                            return;
                        }
                    }
                }
            }

        }

    }

    /**
     * The null check lets this be called before initView has run.
     */
    public void resetResult() {
        if (null == notFound) {
            return;
        }
        isRandom=false;
        notFound.setVisibility(View.GONE);
        mResultAdapter.clear();
        mResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    class ScrollLoadMore implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (mHasRequestedMore)
                return;
            // For example, with a search_column of 4 and 40 items loaded, a first visible item of
            // 28 with 8 visible gives 28 + 8 + 4 = 40, which is at least 40, so the next page is
            // requested.
            if (totalItemCount > getResources().getInteger(R.integer.search_column)) {
                int lastInScreen = firstVisibleItem + visibleItemCount + getResources().getInteger(R.integer.search_column);
                if (lastInScreen >= totalItemCount) {
                    if (!isRandom)
                        loadMore();
                }

            }
        }
    }

    /**
     * Returning false leaves the touch to the grid, so scrolling and item clicks still work while
     * the keyboard and preview are hidden.
     */
    class TouchHidePreview implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_SCROLL:
                    ViewUtils.hideInputMethod(v);
                    mOnPreviewNotifyListener.hide();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }

    /**
     * Receives a data-changed notice for each page of results and a hide call on each touch of the
     * grid.
     */
    public OnPreviewNotifyListener mOnPreviewNotifyListener;

    public void setOnPreviewNotifyListener(OnPreviewNotifyListener listener) {
        mOnPreviewNotifyListener = listener;
    }

    public interface OnPreviewNotifyListener {
        void notifyDataSetChanged();

        void hide();
    }
}
