/*
 * Same shape as the package search contract, but for Emoticon lists: refresh, random, loadMore and
 * a no-argument redraw notification.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Emoticon;

import java.util.List;

public interface SearchSingleMvpView extends MvpView {

    void refresh(List<Emoticon> emoticons);

    void random(List<Emoticon> emoticons);

    void loadMore(List<Emoticon> emoticons);

    void notifyDataSetChanged();

}
