/*
 * Square screen contract: Banners lists and String section lists each get a plain refresh and a
 * FromData variant, sections also get loadMore, and the redraw call carries an updateSectionSize
 * flag.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Banners;

import java.util.List;

public interface SquareMvpView extends MvpView {

    void refreshBanners(List<Banners> bannerList);

    void refreshBannersFromData(List<Banners> bannerList);

    void refreshSectionsFromData(List<String> sections);

    void refreshSections(List<String> sections);

    void loadMore(List<String> sections);

    void notifyDataSetChanged(boolean updateSectionSize);
}
