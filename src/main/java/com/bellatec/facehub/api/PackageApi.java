/*
 * Wraps two calls to the emoji service: a paged package listing parsed with Gson, and a per-size
 * emoticon file download that reuses a file already on disk. Both report back through a
 * ResultHandlerInterface, with onResponse for results and onError for failures. The client and
 * user given to the constructor are shared by every request. The download writes only beneath
 * DownloadService.DIR and tracks progress in the emoticon's download status.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.LogEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageApi {

    /**
     * Shared by both operations; get reads the user's token and id on every call.
     */
    com.loopj.android.http.AsyncHttpClient client;
    User user;

    public PackageApi(AsyncHttpClient c, User u) {
        client = c;
        user = u;
    }

    /**
     * 专辑列表查询;
     */
    public void get(int limit, int page, String section, final ResultHandlerInterface resultHandler) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("page", page);
        params.put("section", section);
        // Credentials travel as query parameters alongside the paging values.
        params.put("auth_token",user.getToken());
        params.put("user_id",user.getId());

        String url = "https://www.emoji-host.example//v2_5/packages";
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                try {
                    // Any status other than "ok" reaches onError with the status text as the
                    // message; a missing key raises JSONException, which is only printed, so the
                    // handler is then never called.
                    if (response.getString("status").equals("ok")) {
                        JSONArray pack = response.getJSONArray("packages");
                        LogEx.fastLog("@@ package:"+pack.toString());
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the ArrayList<Package> element
                        // type that Gson needs for the array.
                        Type listType = new TypeToken<ArrayList<Package>>(){}.getType();
                        ArrayList<Package> list = gson.fromJson(pack.toString(), listType);
                        resultHandler.onResponse(list);
                    } else {
                        resultHandler.onError(new Exception(response.getString("status")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // All three failure overloads pass null to onError, so handlers must accept a null
                // exception.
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
     * 下载表情主体;
     */
    public void download(final Package.Emoticon emoticon, final Emoticon.Size size, final ResultHandlerInterface resultHandler) {

        if (emoticon == null) {
            Logger.e("emo", "尝试下载空Emoticon！");
            resultHandler.onError(new Exception("尝试下载空Emoticon！"));
            return;
        }
        if (emoticon.format == null)
        {
            resultHandler.onError(new Exception("no format"));
            return;
        }
        // File name is "/" plus id, lowercased size name and lowercased format, with no separator
        // between them; e.g. id 7, size "Thumb", format "Png" gives "/7thumbpng".
        final String path = "/" + emoticon.id + size.toString().toLowerCase() + emoticon.format.toLowerCase();
        // Rejects names whose resolved path leaves DIR, such as an id holding "/../".
        if (!isInsideDir(String.valueOf(DownloadService.DIR), path)) {
            resultHandler.onError(new Exception("invalid emoticon file name"));
            return;
        }
        // A path already recorded on the emoticon is checked first, then the file on disk.
        boolean downloaded = emoticon.hasFile(size);

        if (!downloaded) {
            File emoFile = new File(DownloadService.DIR + path);
            downloaded = emoFile.exists();
        }

        if (!downloaded) {
            // While a download is running this call returns without invoking resultHandler, so
            // duplicate requests get no callback.
            if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                Logger.i("emo", "正在下载表情 " + emoticon.id + ",避免重复下载.");
            } else {
                emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOADING);
                LogEx.fastLog("@@ getFileUrl:"+emoticon.getFileUrl(size));
                DownloadService.download(emoticon.getFileUrl(size), path, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        // The download result is cast to File; the handler runs before the status
                        // returns to NONE.
                        emoticon.setFilePath(size, ((File) response).getAbsolutePath());
                        resultHandler.onResponse(emoticon);
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        resultHandler.onError(e);
                        // The failure status is set only after the caller's handler has run.
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOAD_FAIL);
                    }
                });
            }
        } else {
            // A file found on disk is recorded as the emoticon's path and returned at once, with
            // no request made.
            emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
            emoticon.setFilePath(size, (DownloadService.DIR + path));
            resultHandler.onResponse(emoticon);
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            // Appending the separator makes a sibling such as "/data/emo2" fail the prefix test
            // for "/data/emo".
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            String target = new File(dir + path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            // Any resolution error counts as outside the directory.
            return false;
        }
    }

}
