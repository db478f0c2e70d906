/*
 * Callback set for follow work; the list adapter passes an implementation to
 * FollowSeriesApi.follow and unFollow.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.api.Series;

public interface FollowInterface {

    void onFollow(Series series);

    void onUnFollow(Series series);

    void onGetUserFollow();

    void onGetUpdate();
}
