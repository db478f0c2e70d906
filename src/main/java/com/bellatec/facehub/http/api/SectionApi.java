/*
 * Fetches the list of section names for the signed-in user and delivers it as a List<String> to a
 * ResultHandlerInterface. get sends an asynchronous GET with the user's token and id. On an "ok"
 * status it converts the "sections" JSON array with Gson. Any other status, a JSONException or a
 * failed request is reported as onError(null).
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionApi {

    AsyncHttpClient client;
    User user;

    public SectionApi(AsyncHttpClient client, User user) {
        this.client = client;
        this.user = user;
    }

    public void get(final ResultHandlerInterface resultHandler){

        RequestParams params = new RequestParams();
        params.put("auth_token", user.getToken());
        params.put("user_id",user.getId());
        LogEx.fastLog("@@ user token:"+user.getToken()+"-- user id:"+user.getId());
        // Sets 10-second response and connect timeouts on the client passed to the constructor, so
        // they stay in force for the caller's later requests through that same client.
        client.setTimeout(10000);
        client.setConnectTimeout(10000);
        client.get("https://www.stickers.example/v2_5/sections",params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    LogEx.fastLog("@@ section:"+response.toString());
                    String status = response.getString("status");
                    if (status.equals("ok")) {
                        JSONArray sections = response.getJSONArray("sections");
                        LogEx.fastLog("@@ section:"+ sections.toString());
                        // The TypeToken keeps the element type at run time so Gson builds a List
                        // of String; for example ["hot","new"] becomes a two-item list in the same
                        // order.
                        List<String> list = new Gson().fromJson(sections.toString(),
                                new TypeToken<List<String>>(){}.getType());
                        resultHandler.onResponse(list);
                    } else {
                        resultHandler.onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHandler.onError(null);
                }
            }

            // The failure overloads cover error bodies that are a JSON object, a JSON array or
            // plain text; each logs the status code and reports a null error.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogEx.fastLog("@@ onFailure:"+statusCode);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogEx.fastLog("@@ onFailure:"+statusCode);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogEx.fastLog("@@ onFailure:"+statusCode);
                resultHandler.onError(null);
            }
        });
    }
}
