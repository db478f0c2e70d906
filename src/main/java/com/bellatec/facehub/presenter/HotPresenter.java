/*
 * Loads the "hot" emoticon list for a HotListView. loadListFromData shows whatever the local store
 * holds, and loadList fetches pages of LIMIT items from the server. Each server page is shown in
 * the view and passed to ListDAO, then every emoticon's full-size image is downloaded, with each
 * finished download asking the view to redraw. Every callback checks getMvpView() first, so
 * responses that arrive after detachView are dropped.
 */
package com.bellatec.facehub.presenter;

import android.util.Log;

import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.mvpview.HotListView;
import com.bellatec.facehub.utils.ViewUtils;
import com.loopj.android.http.RequestParams;

public class HotPresenter extends BasePresenter<HotListView> {
    private static final String TAG = "HotPresenter";
    /**
     * Page size sent as "limit"; a page that returns fewer emoticons than this is treated as the
     * last one.
     */
    public static final int LIMIT = 20;

    @Override
    public void attachView(HotListView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * 首先去数据库读取
     */
    public void loadListFromData() {
        // Reads the stored list under the "hot" key; a missing list and a list with no emoticons
        // both lead to showNetError(false) rather than an empty refresh.
        List data = ListDAO.getUniqueObject("hot");
        if (getMvpView() != null) {
            if (data == null || ViewUtils.isEmpty(data.getEmoticons())) {
                getMvpView().showNetError(false);
            } else {
                getMvpView().refreshFromData(data.getEmoticons());
            }
        }
    }

    /**
     * 加载列表
     *
     * @param page 1表示刷新
     */
    public void loadList(final int page) {
        Log.d(TAG, "loadList page:" + page);
        RequestParams params = new RequestParams();
        params.put("limit", LIMIT);
        params.put("page", page);
        // Token and id are read from the current user on FacehubApi, so a user must be set before
        // paging starts.
        params.put("auth_token", FacehubApi.getApi().getUser().getToken());
        params.put("user_id", FacehubApi.getApi().getUser().getId());

        FacehubApi.getApi().getListApi().get("hot", params, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (getMvpView() == null) {
                    return;
                }

                List results = (List) response;

                // Page 1 replaces the view's content and any other page appends. On a non-empty
                // first page, ListDAO.delete runs before saveNotUpdate below; an empty first page
                // skips the delete.
                if (page == 1) {
                    if (ViewUtils.isEmpty(results.getEmoticons())) {
                        getMvpView().showEmpty(false);
                    } else {
                        getMvpView().refresh(results.getEmoticons());
                        Log.d(TAG, "清空了数据库的数据");
                        ListDAO.delete(results);
                    }
                } else {
                    getMvpView().loadMore(results.getEmoticons());
                }

                // Example: with LIMIT 20, a page of 13 emoticons calls showEmpty(true) after they
                // are shown, while a page of exactly 20 keeps paging open. An empty first page
                // also reaches this check, so showEmpty(false) is followed by showEmpty(true).
                if (results.getEmoticons().size() < LIMIT) {
                    //没有更多了
                    getMvpView().showEmpty(true);
                }

                // Runs on every successful page, after the first-page delete above.
                ListDAO.saveNotUpdate(results);
                for (int i = 0; i < results.getCount(); i++) {
                    Emoticon emoticon = results.getEmotcionAt(i);
                    // The download's response is not read; success only triggers a redraw so the
                    // view can pick up the image, and failures are ignored.
                    FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            if (getMvpView() == null) {
                                return;
                            }
                            getMvpView().notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                if (getMvpView() == null) {
                    return;
                }
                // A failed server load passes true, while the empty-store case in loadListFromData
                // passes false.
                getMvpView().showNetError(true);
            }
        });

    }
}
