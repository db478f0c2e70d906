/*
 * Fetches eight random emoticons for a RandomMvpView and shows them. It then downloads each one at
 * a size chosen by ImageUtils from the network type. Each download reports back by list index
 * through downloadedSuccess or downloadedError, so the view can update one position at a time.
 * Every callback is skipped once no view is attached.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.mvpview.RandomMvpView;
import com.bellatec.facehub.utils.ImageUtils;

/**
 *随机显示8个表情
 */
public class RandomPresenter extends BasePresenter<RandomMvpView> {
    @Override
    public void attachView(RandomMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadData() {
        // Each call asks for eight emoticons and replaces the view's content through refresh.
        FacehubApi.getApi().getListApi().getRandomWithCount(8, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (getMvpView() == null) {
                    return;
                }
                List results = (List) response;
                LogEx.fastLog("get random success -- size:" + results.getCount());
                getMvpView().refresh(results.getEmoticons());
                for(int i=0;i<results.getCount();i++){
                    // The loop index is copied into a final local because the anonymous handler
                    // captures it. It tells the view which position finished: index 3 maps to the
                    // fourth emoticon passed to refresh.
                    final int finalI=i;
                    // Size is chosen per emoticon rather than once for the whole batch.
                    Emoticon.Size size = ImageUtils.getAutoSizeByNetType(results.getEmotcionAt(i));
                    FacehubApi.getApi().getEmoticonApi().download(results.getEmotcionAt(i), size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            if(getMvpView()==null){
                                return;
                            }
                            getMvpView().downloadedSuccess(finalI);
                        }

                        @Override
                        public void onError(Exception e) {
                            if(getMvpView()==null){
                                return;
                            }
                            getMvpView().downloadedError(finalI);
                            Logger.v("emo", getClass().getName() + " : Get random failed!\nerror message : " + e);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                if (getMvpView() == null) {
                    return;
                }
                LogEx.fastLog("Get random failed!\nerror message : " + e.toString());
                // A failed random request calls showNetError(false), and no per-item download
                // starts.
                getMvpView().showNetError(false);
            }
        });
    }
}
