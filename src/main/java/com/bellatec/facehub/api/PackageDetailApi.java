/*
 * Fetches one package by id from the server and turns the JSON reply into a PackageDetail for the
 * caller's ResultHandlerInterface. get adds the user's auth_token and user_id to the request. The
 * response handler checks the status field, passes the "package" object to
 * packageDetailFactoryByJson and sends the result to onResponse, while the three transport failure
 * callbacks end in onError(null). The factory fills the required fields inside one try block and
 * the optional source, collect and background fields in separate blocks, so a missing optional key
 * leaves only that field unset.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.LogEx;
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
     * Both fields come from the constructor; the token and id are read from the user at each get
     * call, not at construction.
     */
    AsyncHttpClient client;
    User user;
    public PackageDetailApi(AsyncHttpClient client,User user){
        this.client = client;
        this.user = user;
    }

    public void get(String id,final ResultHandlerInterface resultHandler){

        RequestParams params = new RequestParams();
        params.put("auth_token",user.getToken());
        params.put("user_id",user.getId());


        // The id is appended to the path as given, and the two user fields travel as query
        // parameters of this GET request.
        client.get("https://www.server.example//v2_5/packages/"+ id,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response whose status is not "ok" delivers null to onError.
                    if(response.getString("status").equals("ok")){
                        JSONObject packages = response.getJSONObject("package");
                        LogEx.fastLog("@@ package detail:" + packages.toString());

                        PackageDetail packageDetail = packageDetailFactoryByJson(packages);

                        resultHandler.onResponse(packageDetail);
                    } else {
                        resultHandler.onError(null);
                    }
                } catch (JSONException e) {
                    // A JSONException here, such as a reply without a status or package key, is
                    // only logged; neither onResponse nor onError is called.
                    e.printStackTrace();
                    LogEx.fastLog("@@ json error:"+e);
                }
            }

            // Each onFailure overload covers one body shape of a failed request (JSON object, JSON
            // array or plain text); all report the same null error, so the caller cannot tell them
            // apart.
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

    public void sharePackage(PackageDetail packageDetail,String platform){

    }

    /**
     * Fields assigned before a JSONException keep their values, so the returned object can be
     * partly filled but is never null.
     */
    private PackageDetail packageDetailFactoryByJson(JSONObject packages){
        PackageDetail packageDetail = new PackageDetail();
        try {
            packageDetail.id = packages.getString("id");
            LogEx.fastLog("@@ id--:"+packageDetail.id);
            packageDetail.name = packages.getString("name");

            // contents is read here but used only in the loop below; if any key between here and
            // the loop is missing, contents stays an empty list and details is never assigned.
            JSONArray contents = packages.getJSONArray("contents");
            packageDetail.contents = new ArrayList<>();

            // cover
            packageDetail.cover = packages.getString("cover");
            packageDetail.description = packages.getString("description");
            packageDetail.sub_title = packages.getString("sub_title");
            JSONObject cover_detail = packages.getJSONObject("cover_detail");
            LogEx.fastLog("@@ cover_detail:" + cover_detail.toString());
            // Gson maps cover_detail onto Package.Emoticon through its string form, so the JSON
            // field names have to match that class's fields.
            packageDetail.cover_detail = new Gson().fromJson(cover_detail.toString(), Package.Emoticon.class);

            // details
            JSONObject detail = packages.getJSONObject("details");
            ArrayList<Emoticon> details = new ArrayList<Emoticon>();
            // Each id in contents is both recorded and used as a key into the details object, so
            // details keeps the order of contents. Example: contents ["7","3"] yields details
            // parsed from details["7"] and then details["3"].
            for (int i = 0; i < contents.length(); i++) {
                packageDetail.contents.add(contents.getString(i));

                String itemId = contents.getString(i);
                JSONObject emocticonJson = detail.getJSONObject(itemId);

                details.add(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emocticonJson));
            }
            // details is assigned only after the whole loop; a contents id absent from details
            // throws mid-loop, leaving contents with the ids up to and including that one and
            // details unassigned.
            packageDetail.details = details;
            // author
            JSONObject author = packages.getJSONObject("author");
            packageDetail.author = new Gson().fromJson(author.toString(), Package.Author.class);
            LogEx.fastLog("@@ parse json author:"+packageDetail.author.avatar);

        } catch (JSONException e) {
            e.printStackTrace();
            LogEx.fastLog("@@ jsonex:"+e);
        }

        // source, collect and background each have their own try block, so a reply lacking any of
        // them still returns everything parsed above.
        try {
            packageDetail.source = packages.getString("source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            packageDetail.collect = packages.getInt("collect");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The background string is stored before background_detail is read, so a reply with
            // background but no background_detail keeps the string and leaves background_detail
            // unset.
            packageDetail.backgorund = packages.getString("background");
            JSONObject background_detail = packages.getJSONObject("background_detail");
            LogEx.fastLog("@@ background_detail:"+background_detail.toString());
            packageDetail.background_detail = new Gson().fromJson(background_detail.toString(), Package.Emoticon.class);

        } catch (JSONException e) {
            e.printStackTrace();
            LogEx.fastLog("@@ jsonex:"+e);
        }

        return packageDetail;
    }

}
