package com.bellatec.facehub.api;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.FollowInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Following a series: tells the server, marks the series as followed (isFavor) and keeps the list
 * of followed series in FollowSeriesDAO. The callbacks are only called when the server agreed.
 */
public class FollowSeriesApi {

    /**
     * What happened to a series, carried by FollowEvent.
     */
    public enum Type {
        follow,
        unFollow
    }

    private static final String URL = "https://www.facehub.me/recommends/";

    public static void follow(final Series series, final FollowInterface followInterface) {
        // Local state changes only inside the runnable. A failed request leaves isFavor and the
        // stored list as they were, and no callback is made.
        post("follow_series", series, "关注系列失败", new Runnable() {
            @Override
            public void run() {
                series.setIsFavor(true);
                // The stored list is read fresh, changed, and written back whole.
                ArrayList<Series> followed = FollowSeriesDAO.restore();
                // Matched by uid, so following twice keeps a single entry.
                if (indexOf(followed, series.uid) < 0) {
                    followed.add(series);
                }
                FollowSeriesDAO.save(followed);
                followInterface.onFollow(series);
            }
        });
    }

    public static void unFollow(final Series series, final FollowInterface followInterface) {
        post("unfollow_series", series, "取消关注系列失败", new Runnable() {
            @Override
            public void run() {
                // restore() marks every stored series as followed, this one too, so it is unmarked after
                ArrayList<Series> followed = FollowSeriesDAO.restore();
                // A series that is not stored is still saved, unmarked and reported.
                int index = indexOf(followed, series.uid);
                if (index >= 0) {
                    followed.remove(index);
                }
                FollowSeriesDAO.save(followed);
                series.setIsFavor(false);
                followInterface.onUnFollow(series);
            }
        });
    }

    /** Posts the series' id to the action; onOk runs when the server answers "ok". */
    private static void post(String action, Series series, final String failMessage, final Runnable onOk) {
        RequestParams params = FacehubApi.getApi().getUser().getParams(true);
        // The series is sent by its uid under "id".
        params.put("id", series.uid);
        FacehubApi.getApi().getClient().post(URL + action, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any other status, including a missing one, counts as failure. It is only logged
                // and followInterface is not called.
                if (!"ok".equals(response.optString("status"))) {
                    Logger.e("follow", failMessage + " : " + response);
                    return;
                }
                onOk.run();
            }

            // HTTP or network failures are only logged. The caller hears nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.e("follow", failMessage + " : " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.e("follow", failMessage + " : " + statusCode);
            }
        });
    }

    /**
     * Fetches the ids of the series the user follows ({"status":"ok","data":["id",...]}), and makes
     * them the followed ones here: series no longer in the list are marked as not followed.
     */
    public static void get_user_follow(final FollowInterface followInterface) {
        RequestParams params = FacehubApi.getApi().getUser().getParams(true);
        FacehubApi.getApi().getClient().get(URL + "get_user_follow", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getString and getJSONArray throw when status or data is missing. That case
                    // is only logged, and no callback is made.
                    if (!"ok".equals(response.getString("status"))) {
                        Logger.e("follow", "获取关注列表失败 : " + response);
                        return;
                    }
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<Series> followed = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        // The list keeps the server's order.
                        followed.add(Series.getUnique(data.getString(i)));
                    }
                    // Series followed before but no longer listed by the server are unmarked.
                    for (Series series : FollowSeriesDAO.restore()) {
                        if (indexOf(followed, series.uid) < 0) {
                            series.setIsFavor(false);
                        }
                    }
                    for (Series series : followed) {
                        series.setIsFavor(true);
                    }
                    // The server's list replaces the stored one whole. An empty data array clears
                    // it.
                    FollowSeriesDAO.save(followed);
                    // Called only after the new list has been saved.
                    followInterface.onGetUserFollow();
                } catch (JSONException e) {
                    Logger.e("follow", "获取关注列表出错 : " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.e("follow", "获取关注列表失败 : " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.e("follow", "获取关注列表失败 : " + statusCode);
            }
        });
    }

    /**
     * Linear scan by uid. Every series in the list needs a non-null uid, since equals is called on
     * it.
     */
    private static int indexOf(ArrayList<Series> seriesList, String uid) {
        for (int i = 0; i < seriesList.size(); i++) {
            if (seriesList.get(i).uid.equals(uid)) {
                return i;
            }
        }
        return -1;
    }
}
