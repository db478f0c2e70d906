/*
 * Pages through the emoticon packages of one section, fixed at construction, for a
 * PackageListMvpView. loadList shows a loading state for the first page and requests LIMIT
 * packages. The result refreshes the view on page 1 or is appended on later pages. It then starts
 * a full-size download of each package's cover emoticon and redraws the view as each download
 * succeeds. Callbacks return early once the view has been detached.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.mvpview.PackageListMvpView;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.List;

public class PackageListPresenter extends BasePresenter<PackageListMvpView> {

    /**
     * Packages per request; fewer returned means there are no further pages.
     */
    public static final int LIMIT = 10;
    private String mSection;

    public PackageListPresenter(String section) {
        mSection = section;
    }

    @Override
    public void attachView(PackageListMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadList(final int page) {
        // With no attached view, no request is made at all.
        if (getMvpView() == null) {
            return;
        }
        if (page == 1) {
            getMvpView().showLoading();
        }
        FacehubApi.getApi().getPackageApi().get(LIMIT, page, mSection, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (getMvpView() == null) {
                    return;
                }
                List<Package> packages = (List<Package>) response;

                if (page == 1) {
                    if (ViewUtils.isEmpty(packages)) {
                        getMvpView().showEmpty(false);
                    } else {
                        getMvpView().refresh(packages);
                    }
                } else {
                    getMvpView().loadMore(packages);
                }

                // Example: with LIMIT 10, a page of 7 packages marks the end. An empty first page
                // also lands here with size 0, so showEmpty(false) is followed by showEmpty(true).
                if (packages.size() < LIMIT) {
                    //没有更多了
                    getMvpView().showEmpty(true);
                }

                // Runs on every successful response, including later pages that never showed
                // loading.
                getMvpView().hideLoading();


                for (int i = 0; i < packages.size(); i++) {
                    Package pkg = packages.get(i);
                    Package.Emoticon emoticon = pkg.cover_detail;

                    // The cover's medium and full URLs are copied into its per-size URL slots
                    // before download is called with Size.FULL.
                    emoticon.setFileUrl(Emoticon.Size.MEDIUM, emoticon.medium_url);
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

                        }
                    });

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
    }

}
