/*
 * Emoticon list view contract on top of MvpView's states: two replace variants, loadMore for
 * appending, and a redraw call.
 */
package com.bellatec.facehub.ui.mvpview;

import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

public interface HotListView extends MvpView {

    void refresh(ArrayList<Emoticon> emoticons);

    void refreshFromData(ArrayList<Emoticon> emoticons);

    void loadMore(ArrayList<Emoticon> emoticons);

    void notifyDataSetChanged();

}
