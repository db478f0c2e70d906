/*
 * Searches single emoticons by keyword for a SearchSingleMvpView. search stores the requested page
 * and starts a server search. The result arrives later as an EventBus ResultEvent, handled on the
 * main thread while the presenter is registered between attachView and detachView. The stored page
 * decides how the result is handled: page 0 refreshes the view, later pages append, and an empty
 * page-0 result is replaced by 40 random emoticons. Every emoticon shown is downloaded at full
 * size, and each success redraws the view.
 */
package com.bellatec.facehub.presenter;

import android.util.Log;

import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.mvpview.SearchSingleMvpView;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class SearchSinglePresenter extends BasePresenter<SearchSingleMvpView> {

    private static final String TAG = "SearchSinglePresenter";
    /**
     * Page size; a result with fewer entries marks the end of the list.
     */
    private static final int LIMIT = 36;
    /**
     * Page of the latest search call, read when the result event arrives. A second search made
     * before the first result lands changes how that first result is treated.
     */
    private int page;

    @Override
    public void attachView(SearchSingleMvpView mvpView) {
        super.attachView(mvpView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 搜索
     */
    public void search(String keywords, final int page) {
        Log.d(TAG, "search single --1");
        // Stored before the request so onEventMainThread can tell the first page (0) from later
        // ones.
        this.page = page;
        FacehubApi.getApi().getEmoticonApi().searchFromServer(keywords, page, false);
    }

    public void onEventMainThread(ResultEvent event) {
        // Events of other types are ignored, and search events whose status is not ok fall through
        // without any view update.
        if (!event.type.equals(ResultEvent.Type.search)) {
            Log.d(TAG, "search single --2");
            return;
        }
        if (event.status.type == Status.Type.ok) {
            if (getMvpView() == null) {
                return;
            }

            // Only page 0 falls back to random results. An empty later page takes the else branch,
            // appends nothing and calls showEmpty(true), since 0 is below LIMIT.
            if (page == 0 && ViewUtils.isEmpty(event.results)) {
                Log.d(TAG, "search single --3");
                // Requests 40 random emoticons. An empty random result shows showEmpty(false), and
                // a failed request shows showNetError(false).
                FacehubApi.getApi().getListApi().getRandomWithCount(40, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        if (getMvpView() == null) {
                            return;
                        }
                        List results = (List) response;
                        if (ViewUtils.isEmpty(results.getEmoticons())) {
                            getMvpView().showEmpty(false);
                        } else {
                            getMvpView().random(results.getEmoticons());
                            for (int i = 0; i < results.getCount(); i++) {
                                FacehubApi.getApi().getEmoticonApi().download(results.getEmotcionAt(i), Emoticon.Size.FULL, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object response) {
                                        if (getMvpView() == null) {
                                            return;
                                        }
                                        getMvpView().notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        if (getMvpView() == null) {
                                            return;
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getMvpView() == null) {
                            return;
                        }
                        getMvpView().showNetError(false);
                    }
                });

            } else {
                if (page == 0) {
                    Log.d(TAG, "search single --4");
                    getMvpView().refresh(event.results);
                } else {
                    Log.d(TAG, "search single --5");
                    getMvpView().loadMore(event.results);
                }
                // Example: with LIMIT 36, a page of 20 results calls showEmpty(true), while a page
                // of 36 keeps more pages available.
                if (event.results.size() < LIMIT) {
                    //没有更多了
                    getMvpView().showEmpty(true);
                }

                // Each result's full-size image is downloaded; success only redraws the view and
                // failure is ignored.
                for (int i = 0; i < event.results.size(); i++) {
                    FacehubApi.getApi().getEmoticonApi().download(event.results.get(i), Emoticon.Size.FULL, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            if (getMvpView() == null) {
                                return;
                            }
                            getMvpView().notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Exception e) {
                            if (getMvpView() == null) {
                                return;
                            }
                        }
                    });
                }
            }
            Log.d(TAG, "search single --6");
        }
    }
}
