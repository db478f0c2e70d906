/*
 * Searches emoticon packages by keywords for a SearchPackageMvpView, paging LIMIT at a time.
 * search first consults UtilMethods.checkNet; when that returns true, it only shows a net error.
 * Otherwise the response refreshes the view on page 1 or is appended on later pages. An empty
 * first page falls back to random, which requests LIMIT random packages and shows them through the
 * view's random method. Shown packages go to downloadPackages, which fetches each cover at full
 * size and redraws the view on success.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.mvpview.SearchPackageMvpView;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;

public class SearchPackagePresenter extends BasePresenter<SearchPackageMvpView> {

    /**
     * Packages per search page, and also the count requested from getRandom.
     */
    private static final int LIMIT = 10;

    @Override
    public void attachView(SearchPackageMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void search(String keywords, final int page) {
        if (getMvpView() == null) {
            return;
        }

        // Loading is shown only for the first page.
        if (page == 1) {
            getMvpView().showLoading();
        }

        // When checkNet returns true, no request is made: page 1 gets showNetError(false) and
        // later pages get showNetError(true), the same split used in onError below.
        if (UtilMethods.checkNet()) {
            if (page == 1) {
                getMvpView().showNetError(false);
            } else {
                getMvpView().showNetError(true);
            }
        } else {
            FacehubApi.getApi().getPackageApi().search(page, LIMIT, keywords, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    if (getMvpView() == null) {
                        return;
                    }

                    getMvpView().hideLoading();

                    ArrayList<Package> packages = (ArrayList<Package>) response;

                    if (page == 1) {
                        if (ViewUtils.isEmpty(packages)) {
                            // An empty first page is replaced by random packages; no downloads
                            // start here because random starts its own.
                            random();
                        } else {
                            getMvpView().refresh(packages);
                            downloadPackages(packages);
                        }
                    } else {
                        getMvpView().loadMore(packages);
                        downloadPackages(packages);
                    }

                    // Example: a first page of 4 packages shows them and then calls
                    // showEmpty(true). An empty first page also reaches this check with size 0, so
                    // showEmpty(true) runs while random's request is still pending.
                    if (packages.size() < LIMIT) {
                        //没有更多了
                        getMvpView().showEmpty(true);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (getMvpView() == null) {
                        return;
                    }
                    getMvpView().hideLoading();

                    if (page == 1) {
                        getMvpView().showNetError(false);
                    } else {
                        getMvpView().showNetError(true);
                    }
                }
            });
        }

    }

    /**
     * 随机出一个列表
     */
    private void random() {
        FacehubApi.getApi().getPackageApi().getRandom(LIMIT, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (getMvpView() == null) {
                    return;
                }

                getMvpView().hideLoading();

                ArrayList<Package> packages = (ArrayList<Package>) response;

                // If the random fallback is empty as well, the plain empty state is shown.
                if (ViewUtils.isEmpty(packages)) {
                    getMvpView().showEmpty(false);
                } else {
                    getMvpView().random(packages);
                    downloadPackages(packages);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getMvpView() == null) {
                    return;
                }
                getMvpView().hideLoading();

                getMvpView().showNetError(false);
            }
        });
    }

    /**
     * Only the FULL URL slot is filled from full_url before each cover download; success redraws
     * the view and failure does nothing.
     */
    private void downloadPackages(ArrayList<Package> packages) {
        for (int i = 0; i < packages.size(); i++) {
            Package pkg = packages.get(i);
            Package.Emoticon emoticon = pkg.cover_detail;
            emoticon.setFileUrl(Emoticon.Size.FULL, emoticon.full_url);
            FacehubApi.getApi().getPackageApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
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
