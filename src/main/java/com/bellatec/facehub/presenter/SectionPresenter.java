/*
 * Loads the packages of a section for a SectionMvpView through three tiers: an in-memory LruCache,
 * then PackageDAO, then the server. The first tier that holds a non-empty list refreshes the view
 * and ends the call. A server response is cached in memory, and the covers of its first LIMIT
 * packages are downloaded. After each successful download, that package is saved to PackageDAO
 * under the section along with its file path.
 */
package com.bellatec.facehub.presenter;

import android.util.LruCache;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.PackageDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.ui.mvpview.SectionMvpView;
import com.bellatec.facehub.utils.ViewUtils;

import java.util.List;

public class SectionPresenter extends BasePresenter<SectionMvpView> {

    /**
     * Number of packages requested from the server, which is always page 1, and the cap on how
     * many covers are downloaded.
     */
    private static final int LIMIT = 8;
    private LruCache<String, List<Package>> mLruCache;

    public SectionPresenter() {
        // sizeOf defers to LruCache's default of 1 per entry, so the cache holds up to 100
        // sections before it evicts the least recently used one.
        mLruCache = new LruCache<String, List<Package>>(100) {
            @Override
            protected int sizeOf(String key, List<Package> value) {
                return super.sizeOf(key, value);
            }
        };
    }

    @Override
    public void attachView(SectionMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadList(final String section) {
        // The cache is read before the view check, but nothing is shown or fetched without a view.
        List<Package> packages = mLruCache.get(section);
        if (getMvpView() == null) {
            return;
        }
        if (!ViewUtils.isEmpty(packages)) {
            getMvpView().refresh(packages);
            LogEx.fastLog("@@ 从内存拉");
            return;
        }

        packages = PackageDAO.selectAllBySection(section);
        // A non-empty stored list is also put in the memory cache, so the next call for this
        // section does not reach the DAO.
        if (!ViewUtils.isEmpty(packages)) {

            mLruCache.put(section, packages);
            getMvpView().refresh(packages);
            LogEx.fastLog("@@ -- 从本地拉");

            return;
        }

        FacehubApi.getApi().getPackageApi().get(LIMIT, 1, section, new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                if (getMvpView() == null) {
                    return;
                }
                List<Package> packages = (List<Package>) response;
                // Even an empty result is cached. An empty cached list fails the isEmpty check
                // above, though, so the next call still goes on to the DAO and the server.
                getMvpView().refresh(packages);
                LogEx.fastLog("@@ -- -- 从网络拉");
                mLruCache.put(section, packages);
                // Math.min caps the downloads at LIMIT; for example, if 12 packages came back,
                // only the first 8 covers would be downloaded.
                for (int i = 0; i < Math.min(packages.size(), LIMIT); i++) {
                    final Package pkg = packages.get(i);
                    Package.Emoticon emoticon = pkg.cover_detail;
                    emoticon.setFileUrl(Emoticon.Size.MEDIUM, emoticon.medium_url);
                    emoticon.setFileUrl(Emoticon.Size.FULL, emoticon.full_url);
                    FacehubApi.getApi().getPackageApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            if (getMvpView() == null) {
                                return;
                            }
                            getMvpView().notifyDataSetChanged();

                            Package.Emoticon emoticon = (Package.Emoticon) response;
                            // The downloaded emoticon's path is set on the package before it is
                            // saved. A package whose cover download fails is never saved here.
                            pkg.file_path = emoticon.getAutoPath();

                            PackageDAO.save(pkg, section);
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

            @Override
            public void onError(Exception e) {
                if (getMvpView() == null) {
                    return;
                }
            }
        });
    }
}
