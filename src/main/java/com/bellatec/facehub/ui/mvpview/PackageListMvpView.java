/*
 * Adds to MvpView's states refresh and loadMore calls taking Package lists, plus a no-argument
 * redraw notification.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Package;

import java.util.List;

public interface PackageListMvpView extends MvpView {

    void refresh(List<Package> packageList);

    void loadMore(List<Package> packageList);

    void notifyDataSetChanged();

}
