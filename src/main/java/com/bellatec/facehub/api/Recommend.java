/*
 * Keeps recommendation data in memory: the sections, and one flat list of the series they name,
 * filled from the facehub server through the shared AsyncHttpClient. getSectionsFromServer empties
 * both lists, parses each section with parseSection2 (which appends that section's series to
 * seriesList) and posts a get_sections ResultEvent; the id lookups search what it leaves.
 * getSeriesOfSectionFromServer then fills one section's series with parseSeries2 and loads their
 * emoticons, skipping the request while the section's status is GETTING. getSeriesDetail refreshes
 * one series with full emoticon data via parseSeriesDetail. Callers hear back through
 * ResultHandlerInterface callbacks and EventBus ResultEvents.
 */
package com.bellatec.facehub.api;

import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.toolkit.Promise;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend {
    /**
     * Shared by every request this class makes; supplied by the constructor.
     */
    private AsyncHttpClient client;
    /**
     * Sections in server order; replaced wholesale by getSectionsFromServer and searched by
     * getSectionById.
     */
    public ArrayList<Section> Sections = new ArrayList<Section>();
    /**
     * Series gathered from the sections, appended in section order as each section is parsed;
     * getSeriesById searches it by uid.
     */
    public ArrayList<Series> seriesList = new ArrayList<Series>();

    public Recommend(AsyncHttpClient client) {
        this.client = client;
    }


    /**
     * Linear search by id; the first match wins, and null means the id is not loaded, so callers
     * must check for it.
     */
    public Section getSectionById(String id) {
        for (int i = 0; i < Sections.size(); i++) {
            if (Sections.get(i).id.equals(id)) return Sections.get(i);
        }
        return null;
    }

    /**
     * Same linear search over seriesList, matching uid; returns null when absent.
     */
    public Series getSeriesById(String id) {
        for (int i = 0; i < seriesList.size(); i++) {
            if (seriesList.get(i).uid.equals(id)) return seriesList.get(i);
        }
        return null;
    }

    private void Save() {
        int count = 0;

        HashSet<Emoticon> emotions = new HashSet<Emoticon>();
        for (Section section : Sections) {
            emotions.add(section.getCover());
        }

        for (Series series : seriesList) {
            for (Emoticon emoticon : series.emoticons) {
                emotions.add(emoticon);
            }
        }

        SQLiteDatabase database = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();

        database.beginTransaction();
        SeriesDAO.saveInTx(seriesList, database, true);
        EmoticonDAO.saveInTx(emotions, database, true);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        Logger.w("debug", "" + count);
        Logger.d("debug", "emo.save()");

    }

    private Section parseSection(String section_id, JSONObject data) throws JSONException {
        Section sec = new Section();
        sec.series = new ArrayList<Series>();

        JSONObject section_detail = data.getJSONObject("section_detail");
        section_detail = section_detail.getJSONObject(section_id);

        JSONObject cover_detail = data.getJSONObject("emoticon_detail");
        cover_detail = cover_detail.getJSONObject(section_detail.getString("cover"));
        Emoticon cover = FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(cover_detail);

        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();


        for (int j = 0; j < section_detail.getJSONArray("contents").length(); j++) {
            String sr_id = section_detail.getJSONArray("contents").getString(j);
            JSONObject series_detail = data.getJSONObject("series_detail");
            JSONObject sr = series_detail.getJSONObject(sr_id);
            Series series = Series.getUnique(sr_id, db);
            sec.series.add(series);
            series.belongToSectionId = section_id;
            seriesList.add(series);

            if (series.modified_at != sr.getLong("modified_at")) {
                need_details.add(sr_id);
            }

        }
        sec.name = section_detail.getString("name");
        sec.fullName = section_detail.getString("full_name");
        sec.modified_at = section_detail.getLong("modified_at");
        sec.setCover(cover);
        sec.id = section_id;

        return sec;
    }


    /**
     * Builds a Section from one element of the v2 sections list. The cover is an
     * Emoticon.getUnique handle given its full-size URL. Each id in the "content" array becomes a
     * Series from Series.getUnique, which is tagged with this section's id and appended both to
     * sec.series and to the shared seriesList. The keys cover, cover_url, content, name, full_name
     * and modified_at are required: a missing one throws JSONException, which stops
     * getSectionsFromServer's loop and leaves the sections parsed before it in Sections.
     */
    private Section parseSection2(String section_id, JSONObject data) throws JSONException {
        Section sec = new Section();
        sec.series = new ArrayList<Series>();

        JSONObject section_detail = data;


        Emoticon cover = Emoticon.getUnique(section_detail.getString("cover"));
        cover.setFileUrl(Emoticon.Size.FULL, section_detail.getString("cover_url"));


        // Read-only handle passed to Series.getUnique for each series id below.
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();

        for (int j = 0; j < section_detail.getJSONArray("content").length(); j++) {
            String sr_id = section_detail.getJSONArray("content").getString(j);
            Series series = Series.getUnique(sr_id, db);
            sec.series.add(series);
            series.belongToSectionId = section_id;
            seriesList.add(series);
        }

        sec.name = section_detail.getString("name");
        sec.fullName = section_detail.getString("full_name");
        sec.modified_at = section_detail.getLong("modified_at");
        sec.setCover(cover);
        sec.id = section_id;

        return sec;
    }

    /**
     * Fills the series with id sr_id from one element of a section's /series response and returns
     * it. Emoticons are created only as Emoticon.getUnique handles by id; their details arrive
     * with the later /emoticons request. name, show_rows, modified_at, contents, tags and a
     * tags_info entry for each tag are required. A missing one throws JSONException to the caller
     * after the fields before it have already been overwritten.
     */
    private Series parseSeries2(String sr_id, JSONObject data) throws JSONException {
        Series sr = Series.getUnique(sr_id);

        JSONObject sr_json;
        sr_json = data;


        sr.uid = sr_id;
        sr.name = sr_json.getString("name");

        sr.showRows = sr_json.getInt("show_rows");
        sr.modified_at = sr_json.getLong("modified_at");

        // The background is optional: if background or background_url is missing, the exception is
        // swallowed and any earlier background stays.
        try {
            String bkgrd = sr_json.getString("background");
            Emoticon bkemo = Emoticon.getUnique(bkgrd);
            bkemo.setFileUrl(Emoticon.Size.FULL, sr_json.getString("background_url"));
            sr.setBackground(bkemo);
        } catch (JSONException e) {
        }

        // Cleared first so a refresh replaces the list instead of appending duplicates.
        sr.emoticons.clear();
        for (int i = 0; i < sr_json.getJSONArray("contents").length(); i++) {
            String emo_id = sr_json.getJSONArray("contents").getString(i);
            sr.emoticons.add(Emoticon.getUnique(emo_id));
        }

        // Tags are rebuilt from scratch. For example, tags ["a"] with tags_info {"a": ["e1","e2"]}
        // gives one FavorTag in allTags, mapped to handles for e1 and e2. The map key comes from a
        // second FavorTag.getUnique call for the same tag.
        sr.allTags.clear();
        sr.tagsInfo.clear();
        for (int i = 0; i < sr_json.getJSONArray("tags").length(); i++) {
            String tag = sr_json.getJSONArray("tags").getString(i);
            sr.allTags.add(FavorTag.getUnique(sr, tag));
            JSONArray emo_ids = sr_json.getJSONObject("tags_info").getJSONArray(tag);
            ArrayList<Emoticon> tags_info = new ArrayList<Emoticon>();
            for (int j = 0; j < emo_ids.length(); j++) {
                tags_info.add(Emoticon.getUnique(emo_ids.getString(j)));
            }
            sr.tagsInfo.put(FavorTag.getUnique(sr, tag), tags_info);
        }

        // Runs after both tag collections are rebuilt, so it sees the new tags.
        sr.tagStateChange();
        Logger.d("Series", sr.uid + sr.name);
        return sr;
    }

    /**
     * Requests one series with its emoticon details, sending the user's request params plus the
     * series id. On status "ok" the series is rebuilt by parseSeriesDetail, and the handler
     * receives the whole raw response, not the Series. A different status, a JSON parse error or
     * an HTTP failure each end in resultHandlerInterface.onError.
     */
    public void getSeriesDetail(final String seriesId, final ResultHandlerInterface resultHandlerInterface) {
        RequestParams params = FacehubApi.getApi().getUser().getParams(true);
        params.put("id", seriesId);
        client.get("https://www.facehub.me/recommends/get_series_detail", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("status").equals("ok")) {
                        JSONObject sr_json = response.getJSONObject("data");
                        JSONObject emoticonDetail = response.getJSONObject("emoticon_detail");
                        parseSeriesDetail(seriesId, sr_json, emoticonDetail);
                        resultHandlerInterface.onResponse(response);
                    } else {
                        // A non-ok status is treated as an error, with the response text as the
                        // message.
                        onFail(new Exception("" + response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("recommend", "获取单个series detail出错 : " + e);
                    resultHandlerInterface.onError(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFail(new Exception("" + throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception("" + throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception("" + throwable));
            }

            // Shared by the non-ok status and the three HTTP failure overloads, so each logs and
            // reports the same way.
            private void onFail(Exception exception) {
                Logger.e("recommend", "获取单个series detail出错 : " + exception);
                resultHandlerInterface.onError(exception);
            }
        });
    }

    /**
     * Like parseSeries2, but builds the background and content emoticons from their full objects
     * in emoticonDetail, keyed by id, via emoticonFactoryByJson. A content id missing from
     * emoticonDetail throws JSONException, while a missing background key or background entry is
     * ignored.
     */
    private Series parseSeriesDetail(String sr_id, JSONObject sr_json, JSONObject emoticonDetail) throws JSONException {
        Series sr = Series.getUnique(sr_id);

        sr.uid = sr_id;
        sr.name = sr_json.getString("name");

        sr.showRows = sr_json.getInt("show_rows");
        sr.modified_at = sr_json.getLong("modified_at");

        try {
            String bkgrd = sr_json.getString("background");
            sr.setBackground(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emoticonDetail.getJSONObject(bkgrd)));
        } catch (JSONException e) {
        }

        sr.emoticons.clear();
        for (int i = 0; i < sr_json.getJSONArray("contents").length(); i++) {
            String emo_id = sr_json.getJSONArray("contents").getString(i);
            sr.emoticons.add(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(emoticonDetail.getJSONObject(emo_id)));
        }

        sr.allTags.clear();
        sr.tagsInfo.clear();
        for (int i = 0; i < sr_json.getJSONArray("tags").length(); i++) {
            String tag = sr_json.getJSONArray("tags").getString(i);
            sr.allTags.add(FavorTag.getUnique(sr, tag));
            JSONArray emo_ids = sr_json.getJSONObject("tags_info").getJSONArray(tag);
            ArrayList<Emoticon> tags_info = new ArrayList<Emoticon>();
            for (int j = 0; j < emo_ids.length(); j++) {
                // Tag emoticons come from the emoticon container by id rather than from
                // emoticonDetail, so they depend on what the container already holds.
                tags_info.add(FacehubApi.getApi().getEmoticonContainer().get(emo_ids.getString(j)));
            }
            sr.tagsInfo.put(FavorTag.getUnique(sr, tag), tags_info);

        }
        sr.tagStateChange();
        return sr;
    }

    private ArrayList<String> need_details;


    /**
     * Loads a section's series in two requests, /series then /emoticons, unless the value stored
     * under the key id + "_modified_at" equals section.modified_at. For example, a stored "1500"
     * with section.modified_at 1500 skips the network and answers at once. The handler's
     * onResponse fires once the series are parsed, before the emoticons load. The get_section
     * ResultEvent is posted only after the emoticons are in, or immediately when nothing is
     * fetched.
     */
    protected void getSeriesOfSectionFromServer(final Section section, final ResultHandlerInterface resultHandler) {
        // -1 stays when the stored value does not parse; Long.parseLong throws
        // NumberFormatException for null as well, which is caught the same way.
        long modified_at = -1;
        try {
            modified_at = Long.parseLong(KeyValueDAO.find(section.id + "_modified_at"));
        } catch (NumberFormatException e) {

        }

        // Posts the get_section event carrying this section; run after the emoticons load and on
        // the up-to-date path.
        final Promise.PromiseFunction postResult = new Promise.PromiseFunction() {
            @Override
            public void run() {
                ResultEvent rs = new ResultEvent(ResultEvent.Type.get_section);
                rs.section = section;
                EventBus.getDefault().post(rs);
            }
        };

        // Only fetch from the server when the stored modification time differs
        if (modified_at != section.modified_at) {
            // Used only in the log lines; -1 when this section object is not in Sections.
            final int index = Sections.indexOf(section);
            // A request already running for this section is not repeated, and the handler gets no
            // callback for this call.
            if (section.getStatus() == Section.SectionStatus.GETTING) {
                Logger.v("recommend", "正在拉取section : " + index + " , 防止重复拉取");
            } else {
                Logger.v("recommend", "拉取section : " + index);
                // Set before the request so a second call during it takes the GETTING branch;
                // reset to NONE on success and to FAIL on each error path of this request.
                section.setStatus(Section.SectionStatus.GETTING);
                String url = "https://www.facehub.me/v2/sections/" + section.id + "/series";
                RequestParams rp = FacehubApi.getApi().getUser().getParams(true);
                client.get(url, rp, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getString("status").equals("ok")) {
                                JSONArray data = response.getJSONArray("data");
                                // Each element carries its series id in _id; parseSeries2 updates
                                // the Series that Series.getUnique returns for it.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject ite = data.getJSONObject(i);
                                    parseSeries2(ite.getString("_id"), ite);
                                }
                                // Status returns to NONE before the handler runs, so a handler
                                // that asks again is not blocked.
                                section.setStatus(Section.SectionStatus.NONE);
                                resultHandler.onResponse(section);
                                // Second request: the section's emoticons, loaded before listeners
                                // are told through the get_section event.
                                String url = "https://www.facehub.me/v2/sections/" + section.id + "/emoticons";
                                RequestParams rp = FacehubApi.getApi().getUser().getParams(true);
                                client.get(url, rp, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            if (response.getString("status").equals("ok")) {
                                                JSONObject jo_data = response.getJSONObject("data");
                                                Iterator<?> keys = jo_data.keys();
                                                while (keys.hasNext()) {
                                                    String key = (String) keys.next();
                                                    // Only object values become emoticons through
                                                    // emoticonFactoryByJson; other values under data are
                                                    // skipped.
                                                    if (jo_data.get(key) instanceof JSONObject) {
                                                        JSONObject json1 = jo_data.getJSONObject(key);
                                                        FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson(json1);
                                                    }
                                                }

                                                postResult.run();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                    }
                                });
                            } else {
                                onFail(new Exception(response + ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultHandler.onError(e);
                            section.setStatus(Section.SectionStatus.FAIL);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        onFail(new Exception(throwable + ""));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        onFail(new Exception(throwable + ""));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        onFail(new Exception(throwable + ""));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        onFail(new Exception(responseString + ""));
                    }

                    // Marks the section FAIL, which a later call does not treat as busy, and
                    // reports the error to the handler.
                    private void onFail(Exception exception) {
                        Logger.e("recommend", "拉取section的series列表出错 : " + exception);
                        section.setStatus(Section.SectionStatus.FAIL);
                        resultHandler.onError(exception);
                        ResultEvent rs = new ResultEvent(new Status(Status.Type.fail, Status.Message.server_denied), ResultEvent.Type.get_section);
                    }
                });
            }
        } else {
            // Up-to-date path with no request; status is set to NONE, which also clears an earlier
            // FAIL.
            resultHandler.onResponse(section);
            section.setStatus(Section.SectionStatus.NONE);
            postResult.run();
        }
    }

    /**
     * Reloads all sections. When FacehubApi.NetworkType_2 is None, it posts a failed get_sections
     * event without making a request. Otherwise it appends each parsed section in server order and
     * posts a get_sections event without a status. JSON errors and HTTP failures post the event
     * with a fail status and app_error.
     */
    public void getSectionsFromServer() {

        if (FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None) {
            Status status = new Status(Status.Type.fail, Status.Message.app_error);
            ResultEvent rs = new ResultEvent(status, ResultEvent.Type.get_sections);
            EventBus.getDefault().post(rs);
        } else {
            // Cleared before the request, so lookups return null while it runs and both lists stay
            // empty if it fails.
            Sections.clear();
            seriesList.clear();

            String url = "https://www.facehub.me/v2/sections";
            RequestParams params = FacehubApi.getApi().getUser().getParams(true);
            client.get(url,
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                if (response.getString("status").equals("ok")) {
                                    JSONArray sections = response.getJSONArray("data");
                                    need_details = new ArrayList<String>();
                                    for (int i = 0; i < sections.length(); i++) {
                                        JSONObject section = sections.getJSONObject(i);
                                        Sections.add(parseSection2(section.getString("_id"), section));
                                    }
                                    ResultEvent rs = new ResultEvent(ResultEvent.Type.get_sections);
                                    EventBus.getDefault().post(rs);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFail();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            onFail();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            onFail();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            super.onFailure(statusCode, headers, response, throwable);
                            onFail();
                        }

                        private void onFail() {
                            Logger.e("recommend", this.getClass().getName() + " : 拉取推荐页出错.");
                            Status status = new Status(Status.Type.fail, Status.Message.app_error);
                            ResultEvent rs = new ResultEvent(status, ResultEvent.Type.get_sections);
                            EventBus.getDefault().post(rs);
                        }
                    }
            );
        }
    }
}
