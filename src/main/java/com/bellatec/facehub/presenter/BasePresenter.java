package com.bellatec.facehub.presenter;

import com.bellatec.facehub.ui.mvpview.MvpView;

/**
 * Keeps the attached view; getMvpView is null while none is attached.
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {
    private V mvpView;

    @Override
    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }

    /**
     * Callers check for null: a result arriving after detachView finds no view.
     */
    public V getMvpView() {
        return mvpView;
    }
}
