/*
 * Fetches one sticker package's detail for the current user and turns its JSON into a
 * PackageDetail. get sends an asynchronous GET carrying the user's token and id. On a response
 * whose status is "ok", it passes the "package" object through packageDetailFactoryByJson and
 * hands the result to the ResultHandlerInterface. Emoticons inside the package are built by the
 * emoticon API reached through FacehubApi, so that API must be available when a response arrives.
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.models.User;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailApi {

    /**
     * Both the client and the user come from the caller; user is read when a request is built, not
     * at construction, so each request carries the token and id the user holds at that moment.
     */
    AsyncHttpClient client;
    User user;

    public PackageDetailApi(AsyncHttpClient client, User user) {
        this.client = client;
        this.user = user;
    }

    /**
     * Returns at once; the package or an error arrives later on resultHandler through the client's
     * callbacks, and packageId is appended to the path as given.
     */
    public void get(String packageId, final ResultHandlerInterface resultHandler){
        RequestParams params = new RequestParams();
        params.put("auth_token", user.getToken());
        params.put("user_id",user.getId());
        client.get("https://www.stickers.example/v2_5/packages/" + packageId,params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // Any status other than "ok", even on an HTTP success, is reported as an error
                    // with a null exception.
                    if (status.equals("ok")) {
                        JSONObject packages = response.getJSONObject("package");
                        LogEx.fastLog("@@ package detail:" + packages.toString());
                        PackageDetail packageDetail = packageDetailFactoryByJson(packages);
                        resultHandler.onResponse(packageDetail);
                    } else {
                        resultHandler.onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogEx.fastLog("@@ json error:"+e);
                }
            }

            // Each failure overload handles one shape of error body (JSON object, JSON array or
            // plain text), and all three report onError(null), so the caller gets no detail about
            // which one occurred.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                resultHandler.onError(null);
            }
        });
    }

    public void sharePackage(PackageDetail packageDetail, final String type) {
    }

    /**
     * Fills a PackageDetail field by field in four separate try blocks. A missing source, collect
     * or background key leaves only that field unset, while a missing key in the first block skips
     * every field after it in that block. A partly filled object is still returned, never null.
     */
    private PackageDetail packageDetailFactoryByJson(JSONObject json) {
        PackageDetail packageDetail = new PackageDetail();
        try {
            packageDetail.id = json.getString("id");
            LogEx.fastLog("@@ id--:"+packageDetail.id);
            packageDetail.name = json.getString("name");
            JSONArray contents = json.getJSONArray("contents");
            ArrayList<String> list = new ArrayList<>();
            // The list is attached before it is filled, so the ids added in the loop below show up
            // in packageDetail.contents.
            packageDetail.contents = list;
            packageDetail.cover = json.getString("cover");
            packageDetail.description = json.getString("description");
            packageDetail.sub_title = json.getString("sub_title");
            JSONObject cover_detail = json.getJSONObject("cover_detail");
            LogEx.fastLog("@@ cover_detail:"+cover_detail.toString());
            packageDetail.cover_detail = new Gson().fromJson(cover_detail.toString(), com.bellatec.facehub.models.Package.Emoticon.class);
            JSONObject detail = json.getJSONObject("details");
            ArrayList<Emoticon> emoticons = new ArrayList<>();
            // contents gives the order and details is an object keyed by id: for contents
            // ["a","b"] the loop reads details.a then details.b, so details follows the order of
            // contents. An id missing from details throws, which leaves details unset and contents
            // only partly filled.
            for (int i = 0; i < contents.length(); i++) {
                list.add(contents.getString(i));
                String id = contents.getString(i);
                JSONObject emocticonJson = detail.getJSONObject(id);
                emoticons.add(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emocticonJson));
            }
            packageDetail.details = emoticons;
            JSONObject author = json.getJSONObject("author");
            packageDetail.author = new Gson().fromJson(author.toString(), com.bellatec.facehub.models.Package.Author.class);
            LogEx.fastLog("@@ parse json author:"+packageDetail.author.avatar);

        } catch (JSONException e) {
            e.printStackTrace();
            LogEx.fastLog("@@ jsonex:"+e);
        }
        try {
            packageDetail.source = json.getString("source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            packageDetail.collect = json.getInt("collect");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //background
        try {
            packageDetail.backgorund = json.getString("background");
            JSONObject background_detail = json.getJSONObject("background_detail");
            LogEx.fastLog("@@ background_detail:"+background_detail.toString());
            packageDetail.background_detail = new Gson().fromJson(background_detail.toString(), com.bellatec.facehub.models.Package.Emoticon.class);
        } catch (JSONException e) {
            e.printStackTrace();
            LogEx.fastLog("@@ jsonex:"+e);
        }

        return packageDetail;
    }
}
