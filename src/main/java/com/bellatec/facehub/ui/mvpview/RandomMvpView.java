/*
 * Adds to MvpView an emoticon-list refresh plus download success and error callbacks, each keyed
 * by an int pos.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Emoticon;

import java.util.List;

public interface RandomMvpView extends MvpView {

    void refresh(List<Emoticon> emoticons);

    void downloadedSuccess(int pos);

    void downloadedError(int pos);

}
