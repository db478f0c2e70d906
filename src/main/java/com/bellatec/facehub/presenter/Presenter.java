/*
 * Contract for presenters: attachView binds a view and detachView releases it.
 */
package com.bellatec.facehub.presenter;

import com.bellatec.facehub.ui.mvpview.MvpView;

public interface Presenter<V extends MvpView>{
    void attachView(V mvpView);
    void detachView();
}
