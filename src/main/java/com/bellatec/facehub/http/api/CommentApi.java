/*
 * Calls the comment endpoints of one sticker package with the shared AsyncHttpClient:
 * getCommentsByPackageId reads one page, and postComment adds a comment. Both send the user's
 * token and id, and both answer through the private Handler, which checks the JSON status before
 * letting the request's own onOk parse the body. Results go to the caller's
 * ResultHandlerInterface: onResponse on success, and onError for a bad status, bad JSON or a
 * failed request.
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Comment;
import com.bellatec.facehub.models.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package's comments: read page by page, and posted by the user.
 */
public class CommentApi {
    AsyncHttpClient client;
    User user;

    public CommentApi(AsyncHttpClient client, User user) {
        this.client = client;
        this.user = user;
    }

    private String url(String packageId) {
        // The same path serves reads by GET and new comments by POST; packageId is inserted as
        // given.
        return "https://www.stickers.example/v2_5/packages/" + packageId + "/comments";
    }

    private RequestParams params() {
        RequestParams params = new RequestParams();
        // Token and id are read from user each time a request is built, so a changed login applies
        // to the next call.
        params.put("auth_token", user.getToken());
        params.put("user_id", user.getId());
        return params;
    }

    /**
     * Answers a LinkedList of Comment, newest first.
     */
    public void getCommentsByPackageId(String packageId, int page, int hit, final ResultHandlerInterface resultHandler) {
        RequestParams params = params();
        params.put("page", page);
        params.put("hit", hit);
        client.get(url(packageId), params, new Handler(resultHandler) {
            @Override
            void onOk(JSONObject response) throws JSONException {
                LinkedList<Comment> comments = new LinkedList<>();
                // A missing comments array throws, and an empty array answers an empty list.
                JSONArray array = response.getJSONArray("comments");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Comment comment = new Comment();
                    // id, content, created_at and user_id are required: a missing one throws
                    // JSONException, which Handler turns into onError, so no partial list is
                    // returned. thumbs_up, nickname and avatar default to 0 and the empty string.
                    comment.id = json.getString("id");
                    comment.content = json.getString("content");
                    comment.createdDate = json.getLong("created_at");
                    comment.thumbsUp = json.optInt("thumbs_up");
                    comment.userId = json.getString("user_id");
                    comment.nickname = json.optString("nickname");
                    comment.avatar = json.optString("avatar");
                    comments.add(comment);
                }
                resultHandler.onResponse(comments);
            }
        });
    }

    public void postComment(String content, String packageId, final ResultHandlerInterface resultHandler) {
        RequestParams params = params();
        params.put("content", content);
        client.post(url(packageId), params, new Handler(resultHandler) {
            @Override
            void onOk(JSONObject response) throws JSONException {
                // Answers only the new comment's id, as a String, taken from comment.id in the
                // reply.
                resultHandler.onResponse(response.getJSONObject("comment").getString("id"));
            }
        });
    }

    private abstract static class Handler extends JsonHttpResponseHandler {
        final ResultHandlerInterface resultHandler;

        Handler(ResultHandlerInterface resultHandler) {
            this.resultHandler = resultHandler;
        }

        abstract void onOk(JSONObject response) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // A missing status throws JSONException into the catch. Any status but ok becomes
                // an Exception carrying detail, or an empty message when detail is absent.
                if (response.getString("status").equals("ok")) {
                    onOk(response);
                } else {
                    resultHandler.onError(new Exception(response.optString("detail")));
                }
            } catch (JSONException e) {
                resultHandler.onError(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Transport and HTTP errors reach the caller as onError(null), unlike status and parse
            // errors, which pass an exception.
            resultHandler.onError(null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failures whose body arrives as plain text end the same way.
            resultHandler.onError(null);
        }
    }
}
