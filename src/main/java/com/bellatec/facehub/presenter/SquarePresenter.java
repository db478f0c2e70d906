/*
 * Feeds the square screen's view with section names and banners, either from local storage
 * (loadListFromData) or from two independent network requests (loadListFromNet). Network results
 * go to the view at once and are also written back: each banner is saved to BannersDAO after its
 * download, and sections are joined into one comma-separated preference under "section" that the
 * local path splits again. Sections are kept in mAllSections and handed out in pages of LIMIT by
 * loadFakeList, which only has data after the section response has filled that list.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.BannersDAO;
import com.bellatec.facehub.db.dao.PackageDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Banners;
import com.bellatec.facehub.ui.mvpview.SquareMvpView;
import com.bellatec.facehub.utils.SharedPreferencesUtils;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquarePresenter extends BasePresenter<SquareMvpView> {

    private List<String> mAllSections = new ArrayList<>();
    /**
     * Page size for loadFakeList; a page shorter than this tells the view the list has ended.
     */
    public final static int LIMIT = 3;

    @Override
    public void attachView(SquareMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadListFromData() {
        String sections = (String) SharedPreferencesUtils.getParam(FacehubApi.getContext(), "section", "String");
        ArrayList<Banners> banners = BannersDAO.selectAll();
        LogEx.fastLog("@@ loadListFromData: sections:" + sections + " banners:" + banners.size());

        // A stored value equal to "String", the text passed as getParam's third argument, is
        // handled like no stored sections.
        if (sections == null || sections.equals("String")) {
            getMvpView().showNetError(false);
        } else {
            getMvpView().refreshSectionsFromData(Arrays.asList(sections.split(",")));
        }

        // Banners are checked apart from sections, so showNetError(false) can be called twice when
        // both are missing.
        if (!ViewUtils.isEmpty(banners)) {
            getMvpView().refreshBannersFromData(banners);
        } else {
            getMvpView().showNetError(false);
        }
    }

    public void loadListFromNet() {
        FacehubApi.getApi().getBannersApi().get(new ResultHandlerInterface() {
            @Override
            public void onResponse(Object json) {
                // Results arriving after the view detached are dropped, and nothing is cached
                // then.
                if (getMvpView() != null) {
                    List<Banners> bannerses = (List<Banners>) json;
                    getMvpView().refreshBanners(bannerses);

                    // Stored banners are cleared before downloads start, so storage holds only
                    // banners whose download finished; a failed download is left out with no error
                    // to the view.
                    BannersDAO.removeAll();
                    for (Banners bs : bannerses) {
                        FacehubApi.getApi().getBannersApi().download(bs, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object json) {
                                if (getMvpView() != null) {
                                    Banners bs = (Banners) json;
                                    BannersDAO.save(bs);
                                    getMvpView().notifyDataSetChanged(true);
                                }
                            }

                            @Override
                            public void onError(Exception error) {

                            }
                        });
                    }

                }
            }

            @Override
            public void onError(Exception error) {
                if (getMvpView() != null) {
                    getMvpView().showNetError(true);
                }
            }
        });

        FacehubApi.getApi().getSectionApi().get(new ResultHandlerInterface() {
            @Override
            public void onResponse(Object json) {
                if (getMvpView() != null) {
                    mAllSections = (List<String>) json;
                    loadFakeList(1);

                    PackageDAO.removeAll();
                    // Builds "a,b,c" with no trailing comma; loadListFromData splits on ",", so a
                    // section name holding a comma would come back as two.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < mAllSections.size(); i++) {
                        String str = mAllSections.get(i);
                        if (i == mAllSections.size() - 1) {
                            sb.append(str);
                        } else {
                            sb.append(str).append(",");
                        }
                    }
                    SharedPreferencesUtils.setParam(FacehubApi.getContext(), "section", sb.toString());
                }
            }

            @Override
            public void onError(Exception error) {
                if (getMvpView() != null) {
                    getMvpView().showNetError(true);
                }
            }
        });

    }

    public void loadFakeList(int page) {
        if (getMvpView() != null) {
            // With 7 sections, page 3 gives start 6 and end min(9,7)=7, one item; page 4 gives
            // start 9 and end 7, so the list stays empty.
            int start = (page - 1) * LIMIT;
            int end = Math.min(page * LIMIT, mAllSections.size());
            List<String> list = new ArrayList<>();
            if (end > start) {
                list = mAllSections.subList(start, end);
            }
            if (page == 1) {
                if (ViewUtils.isEmpty(list)) {
                    getMvpView().showEmpty(false);
                } else {
                    getMvpView().refreshSections(list);
                }
            } else {
                getMvpView().loadMore(list);
            }
            // Runs after the page is delivered, also on page 1: with 2 sections the view gets
            // refreshSections then showEmpty(true), with none showEmpty(false) then
            // showEmpty(true).
            if (list.size() < LIMIT) {
                getMvpView().showEmpty(true);
            }
        }
    }
}
