/*
 * Requests hot search tags from the server and passes them to a SearchMvpView when an EventBus
 * result event reports them. The presenter registers on the default bus in attachView and
 * unregisters in detachView, so it receives events only between those calls.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.mvpview.SearchMvpView;

import de.greenrobot.event.EventBus;

public class SearchPresenter extends BasePresenter<SearchMvpView> {
    @Override
    public void attachView(SearchMvpView mvpView) {
        super.attachView(mvpView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载热门标签
     */
    public void loadHot() {
        // Only starts the fetch; the tags reach the view later through onEventMainThread.
        FacehubApi.getApi().getEmoticonApi().getHotTagsFromServer();
    }

    public void search(String tag) {

    }

    /**
     * Runs on the main thread. Only events whose status is ok and whose type is hot_tags read the
     * tags from the emoticon API and hand them to the view.
     */
    public void onEventMainThread(ResultEvent event) {
        if (event.status.type.equals(Status.Type.ok) && event.type.equals(ResultEvent.Type.hot_tags)) {
            getMvpView().setHotTags(FacehubApi.getApi().getEmoticonApi().getHotTags());
        }
    }
}
