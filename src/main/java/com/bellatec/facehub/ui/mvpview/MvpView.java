package com.bellatec.facehub.ui.mvpview;

import android.view.View;

/**
 * Screen states shared by the other view interfaces here: loading on and off, an error with a
 * reload click handler, empty, and network error.
 */
public interface MvpView {

    void showLoading();

    void hideLoading();

    void showError(View.OnClickListener reloadClick);

    void showEmpty(boolean isSquare);

    void showNetError( boolean hide);
}
