/*
 * Adds to MvpView a Package list refresh and a no-argument redraw notification.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Package;

import java.util.List;

public interface SectionMvpView extends MvpView {

    void refresh(List<Package> packages);

    void notifyDataSetChanged();

}
