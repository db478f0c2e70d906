/*
 * Wraps the package endpoints for the current user: search by tag, random packages, a paged
 * section listing, and downloading one emoticon image at a chosen size. Each request sends the
 * user's id and token, parses the JSON reply on success and reports the result or an error to a
 * ResultHandlerInterface. search joins the lists array with the details map through parserJson,
 * while getRandom and get let Gson map the packages array directly. download checks for an
 * existing file, uses the emoticon's status to avoid duplicate downloads, and otherwise fetches
 * through DownloadService into the shared download directory.
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageApi {

    AsyncHttpClient client;
    User user;

    public PackageApi(AsyncHttpClient client, User user) {
        this.client = client;
        this.user = user;
    }

    /**
     * page and hit are sent unchanged. A reply whose status is not ok goes to onError(null), and a
     * JSON error goes to onError with the exception.
     */
    public void search(int page, int hit, String tag, final ResultHandlerInterface resultHandler) {
        RequestParams params = new RequestParams();
        params.put("user_id", user.getId());
        params.put("auth_token", user.getToken());
        params.put("tag", tag);
        params.put("page", page);
        params.put("hit", hit);

        client.get("https://www.emoticons.example/lists/search", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("status").equals("ok")) {
                        ArrayList<Package> packagesList = parserJson(response);
                        resultHandler.onResponse(packagesList);
                    } else {
                        resultHandler.onError(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHandler.onError(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                resultHandler.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHandler.onError(null);
            }
        });

    }

    /**
     * Builds packages in the order of the lists array. The first pass collects each entry's id,
     * and the second looks up each id as a key of the details object. For example, lists
     * [{id:"a"},{id:"b"}] with details {a:{...}, b:{...}} gives package a, then package b. A JSON
     * error stops the work and returns the packages built so far, so a missing detail for b still
     * yields a list holding a.
     */
    public ArrayList<Package> parserJson(JSONObject response) {
        ArrayList<Package> packagesList = new ArrayList<Package>();
        int i = 0;
        try {
            JSONArray lists = response.getJSONArray("lists");
            ArrayList<String> listId = new ArrayList<String>();
            for (i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                LogEx.fastLog("@@ list.getString(\"id\"):" + list.getString("id"));
                listId.add(list.getString("id"));
            }
            JSONObject details = response.getJSONObject("details");
            // Runs to lists.length() again, so listId.get(i) always has a matching entry from the
            // first pass.
            for (i = 0; i < lists.length(); i++) {

                JSONObject detail = details.getJSONObject(listId.get(i));
                Package pkg = new Package();
                pkg.id = detail.getString("_id");
                pkg.name = detail.getString("name");
                pkg.description = detail.getString("description");
                pkg.sub_title = detail.getString("sub_title");
                pkg.source = detail.getString("source");
                pkg.collect = detail.getInt("collect");
                // Only cover_detail goes through Gson. The other fields are read one at a time,
                // and getInt throws if collect is missing or not a number.
                pkg.cover_detail = new Gson().fromJson(detail.getJSONObject("cover_detail").toString(), Package.Emoticon.class);
                packagesList.add(pkg);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return packagesList;
        }

        return packagesList;
    }

    /**
     * 获取随机的组合
     *
     * @param limit
     * @param resultHandler
     */
    public void getRandom(int limit, final ResultHandlerInterface resultHandler) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("user_id", user.getId());
        params.put("auth_token", user.getToken());

        client.get("https://www.emoticons.example/v2_5/packages/random", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only an ok status calls the handler. With any other status neither
                    // onResponse nor onError runs, while a JSON error goes to onError.
                    if (response.getString("status").equals("ok")) {
                        JSONArray packages = response.getJSONArray("packages");
                        // The anonymous TypeToken subclass carries the generic type
                        // ArrayList<Package> to Gson, which a plain class literal cannot do.
                        ArrayList<Package> list = new Gson().fromJson(packages.toString(), new TypeToken<ArrayList<Package>>() {
                        }.getType());
                        LogEx.fastLog("@@ packages:" + list.size());
                        resultHandler.onResponse(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHandler.onError(e);
                }
            }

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

    /**
     * section selects the listing and is sent as given, together with limit and page.
     */
    public void get(int limit, int page, String section, final ResultHandlerInterface resultHandler) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("page", page);
        params.put("section", section);
        params.put("auth_token", user.getToken());
        params.put("user_id", user.getId());

        client.get("https://www.emoticons.example/v2_5/packages", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        final JSONArray packages = response.getJSONArray("packages");
                        LogEx.fastLog("@@ package:"+packages.toString());
                        List<Package> listPackage = new Gson().fromJson(packages.toString(), new TypeToken<List<Package>>() { }.getType());
                        resultHandler.onResponse(listPackage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHandler.onError(e);
                    return;
                }
            }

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

    /**
     * Resolves one size of an emoticon to a local file and downloads it only when needed. A null
     * emoticon or a missing format ends in onError. A repeated call while the status is
     * DOWNLOADING gets no callback.
     */
    public void download(final Package.Emoticon emoticon, final Emoticon.Size size, final ResultHandlerInterface resultHandler) {
        if (emoticon == null) {
            Logger.e("emo", "尝试下载空Emoticon！");
            resultHandler.onError(new Exception("尝试下载空Emoticon！"));
        } else {
            if(emoticon.format==null){
                resultHandler.onError(new Exception("no format"));
                return;
            }
            // Rewrites jpeg to jpg on the emoticon object itself, so later readers of format also
            // see jpg.
            if (emoticon.format.equals("jpeg")) {
                emoticon.format = "jpg";
            }
            // Joins the id, the lowercased size and the lowercased format with no separators. For
            // id 42, a size that prints as Medium and format gif, the path is "/42mediumgif".
            String path = "/" + emoticon.id + size.toString().toLowerCase() + emoticon.format.toLowerCase();
            LogEx.fastLog("!#213dfsa path:"+path);
            // Blocks ids that would place the file outside DIR.
            if (!isInsideDownloadDir(path)) {
                Logger.e("emo", "表情路径无效: " + emoticon.id);
                resultHandler.onError(new Exception("invalid emoticon path"));
                return;
            }

            //先看emoticon是否已有该尺寸的文件,没有再检查本地是否存在名为"id + size + format"的文件; 都不存在才下载
            boolean hasFile = emoticon.hasFile(size);
            if (!hasFile) {
                File emoFile = new File(DownloadService.DIR + path);
                hasFile = emoFile.exists();
            }
            if (!hasFile) {
                if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                    Logger.i("emo", "正在下载表情 " + emoticon.id + ",避免重复下载.");
                } else {
                    // The status is set before the download starts, so a second call made
                    // meanwhile takes the branch above and returns without a callback.
                    emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOADING);
                    LogEx.fastLog("@@ getFileUrl:"+emoticon.getFileUrl(size));
                    DownloadService.download(emoticon.getFileUrl(size), path, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {

                            // The path for this size is recorded before the handler runs, and the
                            // status goes back to NONE only after the handler returns.
                            emoticon.setFilePath(size, ((File) response).getAbsolutePath());
                            resultHandler.onResponse(emoticon);
                            emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                        }

                        @Override
                        public void onError(Exception e) {

                            resultHandler.onError(e);
                            // DOWNLOAD_FAIL differs from DOWNLOADING, so a later call tries the
                            // download again.
                            emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOAD_FAIL);
                        }
                    });
                }
            } else {
                // Reached when the emoticon already has a file for this size or the file exists on
                // disk. In both cases the stored path becomes DIR + path, replacing any earlier
                // path.
                emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                emoticon.setFilePath(size, DownloadService.DIR + path);
                resultHandler.onResponse(emoticon);
            }
        }

    }

    /**
     * The target's canonical path must start with DIR's canonical path plus a separator. An
     * IOException counts as outside.
     */
    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = DownloadService.DIR.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(DownloadService.DIR + path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
