/*
 * Package search view contract: refresh, random and loadMore each pass a Package list, and
 * notifyDataSetChanged asks for a redraw.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Package;

import java.util.List;

public interface SearchPackageMvpView extends MvpView {

    void refresh(List<Package> items);

    void random(List<Package> items);

    void loadMore(List<Package> items);

    void notifyDataSetChanged();

}
