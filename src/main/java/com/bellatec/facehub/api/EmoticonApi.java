/*
 * Wraps the emoticon web service for the app. It fetches emoticon details and turns their JSON
 * into the shared Emoticon instances looked up by Emoticon.getUnique, downloads image files into
 * DownloadService.DIR, uploads new images, runs tag searches, and loads related emoticons, related
 * lists and hot tags. Most results come back through the ResultHandlerInterface the caller passes
 * in, or as ResultEvent objects posted on the default EventBus, and several calls use only the
 * events. State kept here includes per-emoticon collect counts, the lazily loaded search history,
 * the hot-tag list and a cached map of downloaded file sizes. View, use and collect actions are
 * appended to a metadata file, which is sent to the server at most once per twelve hours after a
 * successful send.
 */
package com.bellatec.facehub.api;

import android.util.Log;

import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.toolkit.DHashMap;
import com.bellatec.toolkit.Triple;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonApi {
    /**
     * Default page size sent as the hit parameter by the three-argument searchFromServer. It is
     * public, so callers can change it before they search.
     */
    public int SearchPageCount=36;
    /**
     * Stays null until getSearchHistory loads it from SearchHistoryDAO, so other methods reach it
     * through that getter.
     */
    private ArrayList<String> searchHistory;
    /**
     * Filled in place by getHotTagsFromServer. getHotTags and the posted hot_tags events hand out
     * this same list object, so anyone holding it sees its later contents.
     */
    private ArrayList<String> hotTags = new ArrayList<>();
    /**
     * Shared HTTP client used for every request this class makes, including the metadata post
     * started from the sync thread.
     */
    AsyncHttpClient client;
    /**
     * Collect count per emoticon id. It is changed by updateCollect and read by isCollect, which
     * are both synchronized on this object. Both unbox the value from get straight into an int.
     */
    protected DHashMap<String,Integer> allCollect;

    static int timecount =0;




    /**
     * Returns the EmoticonDAO.allEmoticons map itself rather than a copy. Changes made through it
     * therefore reach every other user of that map.
     */
    public HashMap<String, Emoticon> getEmoticonContainer() {
        return EmoticonDAO.allEmoticons;

    }

    /**
     * Only the client is kept. The collect-count map starts empty and is built with the argument
     * 0.
     */
    public EmoticonApi(AsyncHttpClient c, User u) {
        client = c;
        allCollect = new DHashMap<>(0);

    }


    /**
     * Looks the user up through FacehubApi on each call. Requests therefore carry whichever user
     * is current when they are sent, not the one current when this object was made.
     */
    private User user() {
        return FacehubApi.getApi().getUser();
    }

    /**
     * Posts a thumbs-up for the emoticon id with the current user's parameters. A JSON object
     * reply is passed to onResponse raw, without checking any status field. Each of the three
     * failure overrides reports null to onError, so handlers must accept a null exception.
     */
    public void thumbsUp(String emoctionId, final ResultHandlerInterface resultHandler) {
        client.post("https://www.emoticon-service.example//v2_5/emoticons/" + emoctionId + "/thumbs_up", FacehubApi.getApi().getUser().getParams(true), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                resultHandler.onResponse(response);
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
     * Same flow as thumbsUp, but against the cancel endpoint. A JSON object reply goes to
     * onResponse raw, and each failure override passes null to onError.
     */
    public void thumbsUpCancel(String emoctionId, final ResultHandlerInterface resultHandler) {
        client.post("https://www.emoticon-service.example//v2_5/emoticons/" + emoctionId + "/thumbs_up/cancel", FacehubApi.getApi().getUser().getParams(true), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                resultHandler.onResponse(response);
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
     * 获取指定表情的details,包括文件下载网址和相关
     */
    public void get(String emoticonId, final ResultHandlerInterface resultHandler) {
        RequestParams params = user().getParams(true);
        client.get("https://www.emoticon-service.example//emoticons/" + emoticonId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a status of ok leads to parsing the emoticon object. Any other value
                    // goes to onError, with the whole response in the exception message.
                    if (response.getString("status").equals("ok")) {
                        JSONObject emoticon_json = response.getJSONObject("emoticon");
                        // The parser fills the instance that Emoticon.getUnique gives for this id.
                        // The handler therefore receives the same object that download and search
                        // code look up by id.
                        Emoticon emo = emoticonFactoryByJson(emoticon_json);
                        resultHandler.onResponse(emo);
                    } else {
                        resultHandler.onError(new Exception("Get emoticon fail : " + response));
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
     * alias for get(String,...)
     */
    public void get(Emoticon emoticon, ResultHandlerInterface resultHandler) {
        get(emoticon.getUId(), resultHandler);
    }

    /**
     * 根据emoticon的json描述 生成对象
     */
    public Emoticon emoticonFactoryByJson(JSONObject emo_json) throws JSONException {
        Emoticon emo;
        // The id, width, height, fsize and format keys are required, and a missing one throws
        // JSONException to the caller. When format is the one missing, the optional counts below
        // have already been written to the instance.
        String id = emo_json.getString("id");
        // The object to fill comes from Emoticon.getUnique. Search code collects its results
        // through that same lookup after parsing, so it relies on the fields written here being
        // reachable by id.
        emo = Emoticon.getUnique(id);

        int width = emo_json.getInt("width");
        int height = emo_json.getInt("height");
        int fsize = emo_json.getInt("fsize");

        // The use, collect and thumbs_up keys are optional. A missing or non-numeric value is
        // swallowed, and the instance keeps whatever count it had before.
        try {
            int use=emo_json.getInt("use");
            emo.use=use;
        }catch (JSONException e){}

        try {
            int collect=emo_json.getInt("collect");
            emo.collect=collect;
        }catch (JSONException e){}

        try {
            emo.thumbs_up = emo_json.getInt("thumbs_up");
        } catch (JSONException e) {}
        String format = emo_json.getString("format");
        emo.setWidth(width).setHeight(height).setFormat(format).setFsize(fsize);

        // The whole JSON object goes to setFileUrl, so the URL fields are read by Emoticon and not
        // here.
        emo.setFileUrl(emo_json);

        return emo;
    }

    /**
     * Banner 的转化
     */

    public Emoticon emoticonFactoryByJson2Banner(JSONObject jsonObject,String id){
        // Builds an emoticon for a banner image. Its size fields are zeroed, its format is fixed
        // to png, its counts are reset, and only the FULL URL is set, from banner_url. If
        // banner_url is missing, the exception is printed and the emoticon is returned without a
        // new FULL URL. A later downLoadBanner then calls get first, unless a URL was already set.
        Emoticon emo;
        emo = Emoticon.getUnique(id);
        int width = 0;
        int height = 0;
        int fsize = 0;
        String format="png";
        emo.setWidth(width).setHeight(height).setFormat(format).setFsize(fsize);

        emo.use=0;
        emo.collect=0;

        try {
            emo.setFileUrl(Emoticon.Size.FULL,jsonObject.getString("banner_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  emo;
    }

    /**
     * Parses each JSONObject value of the given object into its shared emoticon and skips values
     * of other types. It returns true only if no JSONException occurred. On an error, entries
     * parsed before it stay applied and the remaining ones are not parsed.
     */
    protected boolean setAll(JSONObject emotcions) {
        boolean success = false;

        try {
            Iterator<?> keys = emotcions.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (emotcions.get(key) instanceof JSONObject) {
                    JSONObject emo = emotcions.getJSONObject(key);
                    emoticonFactoryByJson(emo);

                }
            }
            success = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 下载表情
     */
    public void download(String id,final Emoticon.Size size , final ResultHandlerInterface resultHandler) {
        // Resolves the id to its shared instance and defers to the Emoticon overload. A null
        // result from getUnique is rejected there.
        final Emoticon emo = Emoticon.getUnique(id);
        download(emo,size,resultHandler);

    }

    /**
     * Makes sure one size of the emoticon is on disk and reports it through resultHandler. The
     * steps run in order: fetch details if the URL for this size is unknown, build the local path,
     * check that the path stays inside the download directory, reuse an existing file, and
     * otherwise start a download unless one is already running for this emoticon.
     */
    public void download(final Emoticon emoticon, final Emoticon.Size size, final ResultHandlerInterface resultHandler) {
        if (emoticon==null) {
            Logger.e("emo","尝试下载空Emoticon！");
            resultHandler.onError(new Exception("尝试下载空Emoticon！"));
            return;
        }

        // Without a URL, the details are fetched first and this method runs again on the returned
        // instance. If that response still lacks a URL for the size, get is called again, so the
        // chain ends only when the server supplies one or get fails.
        if (emoticon.getFileUrl(size) == null) {
            get(emoticon, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    Emoticon emo = (Emoticon) response;
                    download(emo, size, resultHandler);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("hehe","Get emoticon fail in EmoticonApi.download() . Detail : "+e);
                    resultHandler.onError(e);
                }
            });
            return;
        }

        // The format is part of the file name, so a missing one becomes png before the path is
        // built. This also changes the format stored on the emoticon.
        if (emoticon.getFormat() == null) {
            emoticon.setFormat("png");
        }
        // The parts have no separators between them. For id abc, a size whose name lowercases to
        // full, and format gif, the path is /abcfullgif. resotreEmotcion scans for this naming and
        // upload writes it.
        String path = '/' + emoticon.getUId() + size.toString().toLowerCase() + emoticon.getFormat().toString().toLowerCase();

        // The id is part of the file name, so the resolved path is checked to stay inside
        // DownloadService.DIR before any file is looked at or written.
        if (!isInsideDownloadDir(new File(DownloadService.DIR + path))) {
            Logger.e("emo","表情文件路径无效 : " + emoticon.getUId());
            resultHandler.onError(new Exception("表情文件路径无效"));
            return;
        }

        // A path recorded on the object counts first. Otherwise a file already on disk counts, so
        // files from earlier runs are reused without a new download.
        boolean hasFile=emoticon.hasFile(size);

        if (!hasFile)
        {
            File emoFile = new File(DownloadService.DIR + path);
            hasFile=emoFile.exists();
        }
        if (! hasFile) {
            // A second request for an emoticon already marked DOWNLOADING only logs and returns.
            // Its resultHandler is not called, so that caller gets no notice when the file
            // arrives.
            if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING){
                Logger.i("emo","正在下载表情 "+emoticon.getUId()+",避免重复下载.");
            }
            else{
                // The status is set before the download starts, so overlapping calls for the same
                // emoticon see it and skip. The status is kept per emoticon, not per size.
                emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOADING);
                DownloadService.download(emoticon.getFileUrl(size), path, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        File f = (File) response;
                        // On success the absolute path of the written file is recorded first, then
                        // the handler is notified, and only then is the status reset to NONE. The
                        // handler therefore still sees DOWNLOADING if it checks the status.
                        emoticon.setFilePath(size, f.getAbsolutePath());
                        resultHandler.onResponse(emoticon);
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        resultHandler.onError(e);
                        // A failure leaves DOWNLOAD_FAIL, which is not DOWNLOADING, so the next
                        // call for this emoticon starts a new download.
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOAD_FAIL);
                    }
                });
            }


        } else {
            // For a file already present, the path under DownloadService.DIR is stored and the
            // handler is called at once, on the caller's thread rather than from a network
            // callback.
            emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
            emoticon.setFilePath(size, DownloadService.DIR + path);
            resultHandler.onResponse(emoticon);
        }
    }

    /**
     * Banner variant of download, for the FULL size only. Besides a null emoticon, it also rejects
     * an emoticon with a null id before building any path.
     */
    public void downLoadBanner(final Emoticon emoticon, final ResultHandlerInterface resultHandler){
        if (emoticon==null || emoticon.getUId()==null) {
            Logger.e("emo","尝试下载空Emoticon！");
            resultHandler.onError(new Exception("尝试下载空Emoticon！"));
            return;
        }

        // A missing URL fetches the details, then hands the result to download rather than to this
        // method. That retry therefore stores the file under the format-suffixed name that
        // download builds.
        if (emoticon.getFileUrl(Emoticon.Size.FULL)==null ){
            get(emoticon, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    Emoticon emo = (Emoticon) response;
                    download(emo, Emoticon.Size.FULL, resultHandler);
                }

                @Override
                public void onError(Exception e) {
                    resultHandler.onError(e);
                }
            });
            return;
        }

        // Banner files carry no format suffix, so id abc gives /abcfull. This name differs from
        // the /abcfullpng style used by download and upload.
        String path = '/' + emoticon.getUId() + Emoticon.Size.FULL.toString().toLowerCase() ;

        if (!isInsideDownloadDir(new File(DownloadService.DIR + path))) {
            Logger.e("emo","Banner文件路径无效 : " + emoticon.getUId());
            resultHandler.onError(new Exception("Banner文件路径无效"));
            return;
        }

        // The same rules as in download apply from here: path check first, a recorded path or
        // existing file is reused, and a download already in flight is not repeated.
        boolean hasFile = emoticon.hasFile(Emoticon.Size.FULL);
        if (! hasFile)
        {
            File emoFile = new File(DownloadService.DIR + path);
            hasFile=emoFile.exists();
        }

        if (! hasFile) {
            if (emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOADING){
                Logger.i("emo","正在下载Banner "+emoticon.getUId()+",避免重复下载.");
            }
            else{
                emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOADING);
                DownloadService.download(emoticon.getFileUrl(Emoticon.Size.FULL), path, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        File f = (File) response;
                        emoticon.setFilePath(Emoticon.Size.FULL, f.getAbsolutePath());
                        resultHandler.onResponse(emoticon);
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        resultHandler.onError(e);
                        emoticon.setDownloadStatus(Emoticon.DownloadStatus.DOWNLOAD_FAIL);
                    }
                });
            }


        } else {
            emoticon.setDownloadStatus(Emoticon.DownloadStatus.NONE);
            emoticon.setFilePath(Emoticon.Size.FULL, DownloadService.DIR + path);
            resultHandler.onResponse(emoticon);
        }
    }


    /**
     * Works in two steps. A GET first fetches an upload token. The file at path is then posted
     * with that token and x: fields naming the user, the type, the share flag and the target list,
     * and the JSON reply describes the new emoticon. Request and parse errors go through onFail,
     * which both calls the handler and posts a failed add_emotion event.
     */
    public void upload(final String path, final String list_id, final ResultHandlerInterface resultHandlerInterface) {
        client.get("http://www.emoticon-service.example//emoticons/get-upload-token", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The token is read from the uptoken key. A missing key reaches onFail through
                    // the outer catch.
                    String token = response.getString("uptoken");
                    File myFile = new File(path);
                    RequestParams params = new RequestParams();
                    try {
                        // RequestParams.put with a File throws FileNotFoundException when the file
                        // does not exist. That exception goes to onFail before any upload request
                        // is sent.
                        params.put("file", myFile);
                        params.add("token", token);
                        params.add("x:user_id", user().getId());
                        params.add("x:type", "Emoticon");
                        params.add("x:share", "true");
                        params.add("x:list_id", list_id);



                        client.post("http://upload.qiniu.com/", params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    if (response.getString("status").equals("ok")) {
                                        JSONObject emoticon_json = response.getJSONObject("emoticon");
                                        Emoticon emo = emoticonFactoryByJson(emoticon_json);

                                        // The uploaded emoticon's collect count in allCollect goes
                                        // up by one.
                                        updateCollect(true,emo);

                                        // The list is found by list_id in the shared list
                                        // container. An emoticon already in it is removed first
                                        // and then re-added, so it appears once, at the end. The
                                        // list is then saved.
                                        List list = (List) FacehubApi.getApi().getListContainer().get(list_id);
                                        if (list.getEmoticons().indexOf(emo) >= 0) list.getEmoticons().remove(emo);
                                        list.getEmoticons().add(emo);

                                        ArrayList<Emoticon> tmp = new ArrayList<>();
                                        tmp.add(emo);
                                        list.saveToDB();
                                        // The source file is copied into the download directory
                                        // under the name download uses for the FULL size, e.g.
                                        // /abcfullpng, so later download calls find it on disk.
                                        // The path is checked against DownloadService.DIR first. A
                                        // failed check or copy is only printed, and the upload
                                        // still reports success.
                                        String new_path = DownloadService.DIR.getPath() + "/" + emo.getUId() + "full" + emo.getFormat().toString().toLowerCase();
                                        try {
                                            if (!isInsideDownloadDir(new File(new_path))) {
                                                throw new IOException("表情文件路径无效 : " + new_path);
                                            }
                                            UtilMethods.copyFile(path, new_path);
                                            emo.setFilePath(Emoticon.Size.FULL, new_path);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The add_emotion event carries the updated list for
                                        // listeners. The handler receives the emoticon only after
                                        // the event is posted.
                                        ResultEvent event = new ResultEvent(ResultEvent.Type.add_emotion);
                                        event.list = list;
                                        EventBus.getDefault().post(event);
                                        resultHandlerInterface.onResponse(emo);
                                    } else {
                                        // A reply without status ok is treated as a failed upload.
                                        onFail(new Exception("上传回调失败 " + response));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFail(e);
                                }
                                // super.onSuccess runs after the work above, including after
                                // onFail on a non-ok or unparsable reply.
                                super.onSuccess(statusCode, headers, response);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                Exception e = new Exception("上传回调失败 " + throwable);
                                onFail(e);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                Exception e = new Exception("上传回调失败 " + throwable);
                                onFail(e);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Exception e = new Exception("上传回调失败 " + throwable);
                                onFail(e);
                            }
                        });

                    } catch (FileNotFoundException e) {
                        onFail(e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception("upToken获取失败"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception("upToken获取失败"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFail(new Exception("upToken获取失败"));
            }

            // Shared failure path for both requests: log, tell the caller, and post a failed
            // add_emotion event. The event always carries server_denied status, whatever the
            // actual cause.
            private void onFail(Exception e) {
                Logger.e("hehe", "上传出错 : " + e);
                resultHandlerInterface.onError(e);

                ResultEvent result = new ResultEvent(new Status(Status.Type.fail, Status.Message.server_denied), ResultEvent.Type.add_emotion);
                EventBus.getDefault().post(result);
            }


        });
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
     * appended to the base, so a sibling such as /data/dl2/x is not taken as inside /data/dl. For
     * example, with base /data/dl, the file /data/dl/../x resolves to /data/x and fails. The base
     * itself also fails because it lacks the trailing separator, and any IOException counts as
     * outside.
     */
    private static boolean isInsideDownloadDir(File file) {
        try {
            String base = DownloadService.DIR.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps the absolute path of each file in the download directory to its length. resotreEmotcion
     * fills it on its first call.
     */
    private HashMap<String, Long> imgSizes;

    /**
     * Rebuilds an emoticon's file paths from files already on disk, matched by name. It tries each
     * of the formats jpg, jpeg, png and gif with each of the sizes full, big, medium and small.
     */
    protected void resotreEmotcion(Emoticon emo) {
        // The directory is listed only once. Files added later are not seen by later calls.
        if (imgSizes == null) {
            File[] files = DownloadService.DIR.listFiles();
            imgSizes = new HashMap<>();
            for (File file : files) {
                imgSizes.put(file.getAbsolutePath(), file.length());
            }
        }
        final String _id = emo.getUId();
        final String foramts[] = {"jpg", "jpeg", "png", "gif"};
        String path;
        String dir_path = DownloadService.DIR.getAbsolutePath() + '/';

        // Later matches overwrite earlier ones. Formats form the outer loop and small is checked
        // last, so with abcfullpng and abcsmallgif on disk, fsize and format end up taken from the
        // small gif file. The path for each size is set independently.
        for (int i = 0; i < foramts.length; ++i) {
            // The names follow download's scheme with no separators, e.g. the directory path
            // followed by abcfulljpg.
            path = dir_path + _id + "full" + foramts[i];
            if (imgSizes.containsKey(path)) {
                emo.setFilePath(Emoticon.Size.FULL, path);
                emo.setFsize(imgSizes.get(path).intValue());
                emo.setFormat(foramts[i]);
            }

            path = dir_path + _id + "big" + foramts[i];
            if (imgSizes.containsKey(path)) {
                emo.setFilePath(Emoticon.Size.BIG, path);
                emo.setFsize(imgSizes.get(path).intValue());
                emo.setFormat(foramts[i]);
            }

            path = dir_path + _id + "medium" + foramts[i];
            if (imgSizes.containsKey(path)) {
                emo.setFilePath(Emoticon.Size.MEDIUM, path);
                emo.setFsize(imgSizes.get(path).intValue());
                emo.setFormat(foramts[i]);
            }

            path = dir_path + _id + "small" + foramts[i];
            if (imgSizes.containsKey(path)) {
                emo.setFilePath(Emoticon.Size.SMALL, path);
                emo.setFsize(imgSizes.get(path).intValue());
                emo.setFormat(foramts[i]);
            }
        }
    }

    /**
     * Reports that emoticon id was used with the given share type. No handler is involved: replies
     * and failures are only logged.
     */
    public void sendRecord(final String id, String type) {
        RequestParams params = user().getParams(true);
        params.add("emoticon_id", id);
        params.add("share_type", type);
        client.post("https://www.emoticon-service.example//emoticons/use", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.v("emo","emotions/use "+" response="+response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.w("emo","emotions/use "+" onFailure",throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.w("emo","emotions/use "+" onFailure",throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.w("emo","emotions/use "+" onFailure",throwable);
            }


        });

    }


    public void getRelateEmoticon(final Emoticon emoticon, final ResultHandlerInterface resultHandlerInterface) {
        RequestParams params = user().getParams(true);
        String url = "https://www.emoticon-service.example//emoticons/"+emoticon.getUId()+"/relatedEmo";
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The data object maps ids to emoticon objects, and each is parsed into its
                    // shared instance. The result order follows the JSON object's key order.
                    if (response.getString("status").equals("ok")) {
                        JSONObject emos = response.getJSONObject("data");
                        Iterator<String> keys = emos.keys();
                        ArrayList<Emoticon> emoticonArrayList = new ArrayList<Emoticon>();
                        while (keys.hasNext()){
                            String eid = keys.next();
                            JSONObject eJson = emos.getJSONObject(eid);
                            Emoticon emoticonFactoryByJson = emoticonFactoryByJson(eJson);
                            emoticonArrayList.add(emoticonFactoryByJson);
                        }
                        // Fewer than three related emoticons is treated as an error. The handler
                        // gets onError, the emoticon is not updated and no event is posted. For
                        // example, two entries fail and three succeed.
                        if (emoticonArrayList.size()<3){
                            resultHandlerInterface.onError(new Exception("Wrong count of relate emoticons.Mr.Doe's fault!!"));
                        }else {
                            // On success the list is stored on the emoticon, passed to the
                            // handler, and posted as a get_relate event with results set.
                            emoticon.setRelateEmo(emoticonArrayList);
                            resultHandlerInterface.onResponse(emoticonArrayList);
                            ResultEvent event=new ResultEvent(ResultEvent.Type.get_relate);
                            event.results=emoticonArrayList;
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        // A non-ok status, like the transport failures below, only posts a failed
                        // get_relate event. The handler passed in is not called on those paths.
                        ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                        EventBus.getDefault().post(resultEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultHandlerInterface.onError(e);
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }
        });
    }

    /**
     * Fetches the lists related to the emoticon and builds each one with the list API's factory.
     * It stores them on the emoticon and posts a get_relate event carrying the emoticon; there is
     * no callback. getRelateEmoticon posts the same event type, but sets results instead of the
     * Emoticon field.
     */
    public void getRelateList(final Emoticon emoticon){
        RequestParams params = user().getParams(true);
        String url = "https://www.emoticon-service.example//emoticons/"+emoticon.getUId()+"/related";
        client.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        JSONArray lists = response.getJSONArray("list");
                        ArrayList<List> relates = new ArrayList<List>();

                        for (int i = 0; i < lists.length(); i++) {
                            JSONObject listjson = lists.getJSONObject(i);
                            List list = FacehubApi.getApi().getListApi().ListFactoryByJson(listjson);
                            relates.add(list);
                        }
                        emoticon.setRelate(relates);
                        ResultEvent event=new ResultEvent(ResultEvent.Type.get_relate);
                        event.Emoticon=emoticon;
                        EventBus.getDefault().post(event);
                    } else {
                        ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                        EventBus.getDefault().post(resultEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.get_relate);
                EventBus.getDefault().post(resultEvent);
            }

        });
    }

    /**
     * Searches by tag for one page of up to count results and posts the outcome as a search event.
     * isInFloat is copied unchanged onto the success event for listeners.
     */
    public void searchFromServer(String keyword, int page,int count,boolean isInFloat){
        String url = "https://www.emoticon-service.example//emoticons/search";
        RequestParams params = user().getParams(true);
        params.put("tag",keyword);
        params.put("page",page);
        params.put("hit",count);

        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.get("status").equals("ok")) {
                        // The details object maps ids to full emoticon objects and is parsed first
                        // into the shared instances. The emoticons array lists ids in result
                        // order, and getUnique then resolves each id to the instance just filled.
                        JSONObject details = response.getJSONObject("details");
                        JSONArray emoticons = response.getJSONArray("emoticons");
                        Iterator<String> keys = details.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject emoticon = details.getJSONObject(key);
                            emoticonFactoryByJson(emoticon);
                        }
                        ArrayList<Emoticon> results = new ArrayList<>();
                        for (int i = 0; i < emoticons.length(); i++) {
                            JSONObject emoticonjson = emoticons.getJSONObject(i);
                            String id = emoticonjson.getString("id");
                            results.add(Emoticon.getUnique(id));
                        }

                        ResultEvent event = new ResultEvent(ResultEvent.Type.search);
                        event.results = results;
                        event.isInFloat=isInFloat;
                        EventBus.getDefault().post(event);
                    } else {
                        // A non-ok status posts a failed search event, the same as the transport
                        // failures below.
                        ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                        EventBus.getDefault().post(resultEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }


        });
    }
    /**
     * Same as the four-argument version, with count set to SearchPageCount, which is 36 unless
     * changed.
     */
    public void searchFromServer(String keyword, int page,boolean isInFloat){
        String url = "https://www.emoticon-service.example//emoticons/search";
        RequestParams params = user().getParams(true);
        params.put("tag",keyword);
        params.put("page",page);
        params.put("hit",SearchPageCount);

        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.get("status").equals("ok")) {
                        JSONObject details = response.getJSONObject("details");
                        JSONArray emoticons = response.getJSONArray("emoticons");
                        Iterator<String> keys = details.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject emoticon = details.getJSONObject(key);
                            emoticonFactoryByJson(emoticon);
                        }
                        ArrayList<Emoticon> results = new ArrayList<>();
                        for (int i = 0; i < emoticons.length(); i++) {
                            JSONObject emoticonjson = emoticons.getJSONObject(i);
                            String id = emoticonjson.getString("id");
                            results.add(Emoticon.getUnique(id));
                        }
                        ResultEvent event = new ResultEvent(ResultEvent.Type.search);
                        event.isInFloat=isInFloat;
                        event.results = results;
                        EventBus.getDefault().post(event);
                    } else {
                        ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                        EventBus.getDefault().post(resultEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.search);
                EventBus.getDefault().post(resultEvent);
            }


        });
    }

    /**
     * Returns the live list, which stays empty until getHotTagsFromServer succeeds.
     */
    public ArrayList<String> getHotTags(){return hotTags;}
    /**
     * On ok status the hot-tag list is replaced in place and posted. Any other outcome falls
     * through to a failed hot_tags event, including a JSON error partway through filling, which
     * can leave the list partly filled.
     */
    public void getHotTagsFromServer(){
        String url = "https://www.emoticon-service.example//emoticons/hot_tag/";
        RequestParams params = user().getParams(true);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        JSONArray tags_json = response.getJSONArray("tags");
                        hotTags.clear();
                        for (int i = 0; i < tags_json.length(); i++) {
                            hotTags.add(tags_json.getString(i));
                        }
                        ResultEvent event = new ResultEvent(ResultEvent.Type.hot_tags);
                        event.hot_tags = hotTags;
                        EventBus.getDefault().post(event);
                        // This return skips the failure event below, which every other path
                        // through onSuccess reaches.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.hot_tags);
                EventBus.getDefault().post(resultEvent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.hot_tags);
                EventBus.getDefault().post(resultEvent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.hot_tags);
                EventBus.getDefault().post(resultEvent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail,Status.Message.server_denied),ResultEvent.Type.hot_tags);
                EventBus.getDefault().post(resultEvent);
            }
        });
    }

    /**
     * Loads lazily from SearchHistoryDAO. Later calls return the same list object.
     */
    public ArrayList<String> getSearchHistory() {
        if (searchHistory == null) searchHistory = SearchHistoryDAO.get();
        return searchHistory;
    }

    /**
     * Moves the tag to the front without duplicates, then saves. [a, b, c] plus b gives [b, a, c],
     * and plus d gives [d, a, b, c]. The getter call makes sure the field is loaded before it is
     * saved.
     */
    public void addSearchHistory(String tag) {
        this.getSearchHistory().remove(tag);
        this.getSearchHistory().add(0, tag);
        SearchHistoryDAO.save(searchHistory);
    }

    /**
     * Empties the list in place and saves the empty list.
     */
    public void clearSearchHistory() {
        this.getSearchHistory().clear();
        SearchHistoryDAO.save(searchHistory);
    }

    /**
     * When add is true, the id's collect count goes up by one. Otherwise it goes down by one but
     * never below zero: 0 stays 0 and 2 becomes 1.
     */
    protected synchronized void updateCollect(boolean add,Emoticon emoticon){
        if (add){
            int count=allCollect.get(emoticon.getUId());
            count++;
            allCollect.put(emoticon.getUId(),count);
        }
        else {
            int count=allCollect.get(emoticon.getUId());
            count--;
            if (count<0) count=0;
                allCollect.put(emoticon.getUId(),count);

        }
    }

    /**
     * An emoticon counts as collected when its count is above zero.
     */
    public synchronized boolean isCollect(Emoticon emoticon){
        int count=allCollect.get(emoticon.getUId());
        Logger.i("EmoticonAPI","is emoticon count ="+count);
        boolean s= count>0?true:false;
        Logger.i("EmoticonAPI","is isCollect"+s);

        return s;

    }

    /**
     * Append-only log of view, use and collect actions, one line per action. syncEmoticonMeta
     * reads and deletes it.
     */
    private File metafile=null;
    /**
     * Lazily creates the File for DIR/metadata. It is synchronized, so concurrent first calls
     * share one object.
     */
    private synchronized File getMetaFile(){
        if (metafile==null){
            metafile = new File(DownloadService.DIR + "/metadata");
        }
        return metafile;
    }

    /**
     * Opens the metadata file in append mode, or returns null if it cannot be opened. The caller
     * must close the writer.
     */
    private BufferedWriter getMetaWriter(){
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(getMetaFile(),true));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer;
    }

    /**
     * Action kinds written to the metadata file. Their names are the type field the sync parser
     * matches.
     */
    public enum MetaType{
        view,use,collect
    }
    /**
     * Appends one line holding the emoticon id, today's local date as yyyy-MM-dd and the action
     * name, separated by single spaces. It then tries a sync, which goes ahead only if there has
     * been no successful sync yet or twelve hours have passed since the last one.
     */
    public void updateEmoticonMeta(Emoticon emoticon, MetaType metaType) {
        Logger.i("EmoticonAPI", "updateEmoticonMeta " + metaType);
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(date);
        StringBuilder sb = new StringBuilder();
        // The parser splits on single spaces and reads three fields, so an id must not contain a
        // space.
        sb.append(emoticon.getUId()).append(' ').append(dateStr).append(' ').append(metaType.toString());

        BufferedWriter writer = getMetaWriter();
        if (writer !=null) {
            try {
                writer.write(sb.toString());
                writer.newLine();//换行
                writer.flush();
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sync runs after the write and close, so the new line is included if the sync goes
        // ahead.
        syncEmoticonMeta();

    }


    /**
     * Time of the last successful metadata upload, in milliseconds. It is loaded from KeyValueDAO
     * on the first sync and is 0 when nothing was stored.
     */
    public Long lastSyncMetaTime=null;
    /**
     * Set while a sync is in flight, so concurrent calls return early. The response handler and
     * the caught exceptions in the worker thread clear it.
     */
    private volatile boolean syncingMeta = false;
    private void syncEmoticonMeta(){
        // Loaded only once. An absent or empty stored value means 0, so the first sync happens
        // right away.
        if (lastSyncMetaTime==null){
            String value = KeyValueDAO.find("lastSyncMetaTime");
            if (value==null || value.length()==0) lastSyncMetaTime= new Long(0);
            else lastSyncMetaTime=Long.parseLong(value);
        }

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Success deletes the log, so the lines just sent are not sent again. It also
                // stores the current time both in memory and in KeyValueDAO.
                getMetaFile().delete();
                lastSyncMetaTime= System.currentTimeMillis();
                KeyValueDAO.save("lastSyncMetaTime",lastSyncMetaTime.toString());
                syncingMeta = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                syncingMeta = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                syncingMeta = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                syncingMeta = false;
            }
        };

        // Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43200000.
        long HALFDAY=43200000;

        // With the last success at time T, a call at T + 43199999 returns here and one at T +
        // 43200000 goes on. Failures leave the time unchanged, so the next action retries.
        if (System.currentTimeMillis()<lastSyncMetaTime+HALFDAY) return;
        // Only one sync runs at a time. A call made during one returns without queueing, and its
        // line waits in the file for a later sync.
        if (syncingMeta) return;
        syncingMeta = true;

        // Reading and aggregating the file runs on a new thread, off the caller's thread. The post
        // itself then goes through the shared client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //(uid,date),(v,c,u)
                    // uid : date : v : c :u
                    DHashMap<String, DHashMap<String, Triple<Integer, Integer, Integer>>> metaData =
                            new DHashMap<>();

                    // A missing file, meaning no actions since the last success, raises
                    // FileNotFoundException, and the catch below only clears the flag.
                    InputStream ips = new FileInputStream(getMetaFile());
                    InputStreamReader ipsr = new InputStreamReader(ips);
                    BufferedReader br = new BufferedReader(ipsr);
                    String line;
                    // Each line is split into id, date and type, and counts are summed per id and
                    // date into a Triple of view, collect and use. For example, the lines abc D
                    // view, abc D view and abc D use give abc → D → (2, 0, 1).
                    while ((line = br.readLine()) != null) {
                        String[] split = line.split(" ");
                        String uid = split[0];
                        String date = split[1];
                        String type = split[2];
                        if (!metaData.containsKey(uid)){
                            metaData.put(uid,new DHashMap<String, Triple<Integer, Integer, Integer>>());
                        }
                        if (!metaData.get(uid).containsKey(date)){
                            metaData.get(uid).put(date,new Triple<Integer, Integer, Integer>(0,0,0));
                        }
                        // An unknown type still creates the entry with zero counts but adds
                        // nothing to it.
                        switch (type){
                            case "view":{
                                Triple<Integer, Integer, Integer> triple;
                                triple=metaData.get(uid).get(date);
                                triple.one=(triple.one+1);
                                break;
                            }
                            case "collect":{
                                Triple<Integer, Integer, Integer> triple;
                                triple=metaData.get(uid).get(date);
                                triple.two=(triple.two+1);
                                break;
                            }
                            case "use":{
                                Triple<Integer, Integer, Integer> triple;
                                triple=metaData.get(uid).get(date);
                                triple.three=(triple.three+1);
                                break;
                            }
                        }
                    }
                    br.close();

                    // Builds {id: [{date, view, collect, use}, ...]}, with one array element per
                    // date. Null counts fall back to 0.
                    JSONObject data = new JSONObject();
                    for (String uid : metaData.keySet()) {
                        JSONArray metas = new JSONArray();
                        for (String date : metaData.get(uid).keySet()) {
                            JSONObject meta = new JSONObject();
                            meta.put("date",date);
                            meta.put("view",metaData.get(uid).get(date).one !=null?metaData.get(uid).get(date).one :  0);
                            meta.put("collect",metaData.get(uid).get(date).two !=null?metaData.get(uid).get(date).two :  0);
                            meta.put("use",metaData.get(uid).get(date).three !=null?metaData.get(uid).get(date).three : 0);
                            metas.put(meta);
                        }
                        data.put(uid,metas);
                    }
                    // The data goes with the user's JSON parameters. The handler built above
                    // deletes the file on success and clears the flag on failure.
                    RequestParams params = FacehubApi.getApi().getUser().getJSONParams(true);
                    params.put("data", data);
                    client.post("https://www.emoticon-service.example//emoticons/meta_data/", params, handler);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    syncingMeta = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    syncingMeta = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncingMeta = false;
                }

            }
        }).start();

    }
}
