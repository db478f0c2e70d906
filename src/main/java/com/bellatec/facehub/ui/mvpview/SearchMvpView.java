/*
 * Extends MvpView with a single call that delivers a list of hot tag strings.
 */
package com.bellatec.facehub.ui.mvpview;

import java.util.List;

public interface SearchMvpView extends MvpView {

    void setHotTags(List<String> hotTags);

}
