/*
 * Fetches the banner list for the current user and downloads a banner's file into the shared
 * download directory. get sends the user's token and id, maps the JSON banners array to Banners
 * objects with Gson and passes the list to the result handler, while any HTTP failure reports
 * onError(null). download reuses a file already on disk and skips a banner whose status is
 * DOWNLOADING. Otherwise it marks the banner DOWNLOADING and has DownloadService fetch the file,
 * then records the path and final status on the Banners object.
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Banners;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersApi {

    /**
     * Supplied by the caller. get reads the user's token and id, so user must not be null when get
     * runs.
     */
    AsyncHttpClient client;
    User user;

    public BannersApi(AsyncHttpClient client, User user) {
        this.client = client;
        this.user = user;

    }

    public void get(final ResultHandlerInterface resultHandler) {
        RequestParams params = new RequestParams();
        params.put("auth_token", user.getToken());
        params.put("user_id",user.getId());

        client.get("https://www.emoticons.example/v2_5/banners", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a status of ok leads to a callback. With any other status, or a
                    // JSONException from a missing key, neither onResponse nor onError is called.
                    if (response.getString("status").equals("ok")) {
                        final JSONArray banners = response.getJSONArray("banners");
                        LogEx.fastLog("@@ banners:"+banners.toString());
                        List<Banners> listBanners = new Gson().fromJson(banners.toString(), new TypeToken<List<Banners>>() { }.getType());
                        resultHandler.onResponse(listBanners);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // All three failure overloads, for object, array and plain-text error bodies,
                // reduce to onError(null), so the argument does not carry the cause.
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

    public void download(final Banners banners, final ResultHandlerInterface resultHandler) {
        if (banners == null) {
            Logger.e("banner_emo", "尝试下载空BANNERS！");
            resultHandler.onError(new Exception("尝试下载空BANNERS！"));
        } else {
            // The file name is the banner id with no extension, so banner_id 17 maps to DIR +
            // "/17".
            String path = "/" + banners.banner_id;
            // Rejects ids that would resolve outside DIR, such as one containing "../".
            if (!isInsideDownloadDir(path)) {
                Logger.e("banner_emo", "BANNERS路径无效: " + banners.banner_id);
                resultHandler.onError(new Exception("invalid banner id"));
                return;
            }
            File emoFile = new File(DownloadService.DIR + path);

            boolean hasFile = emoFile.exists();
            if (!hasFile) {
                // The DOWNLOADING status on the object blocks a second download of the same
                // banner, and such a call gets no callback at all.
                if (banners.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING) {
                    Logger.i("emo", "正在下载Banners " + banners.banner_id + ",避免重复下载.");
                } else {
                    banners.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOADING);

                    DownloadService.download(banners.banner_url, path, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {

                            banners.setFilePath(((File)response).getAbsolutePath());
                            LogEx.fastLog("@@ banners getFilepath:"+((File)response).getAbsolutePath());
                            // The handler runs before the status is reset to NONE, so code inside
                            // onResponse still sees DOWNLOADING.
                            resultHandler.onResponse(banners);
                            banners.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            resultHandler.onError(e);
                            banners.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOAD_FAIL);
                        }
                    });
                }
            } else {
                // An existing file counts as downloaded. Its path is set without checking size or
                // content.
                banners.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                banners.setFilePath(DownloadService.DIR + path);
                resultHandler.onResponse(banners);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator keeps a sibling such as /data/dl2/x from matching the base /data/dl. An
     * IOException during canonicalization counts as outside.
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
