/*
 * Collects analytics events in the RecordEventDAO table and uploads the accumulated counts in one
 * POST. update and updateBatch first make sure a start timestamp is stored. Then they either
 * buffer the events in memory while an upload is running, or save them to the table and start
 * postData2Server once DateUtils.isYesterdayAfter accepts the stored timestamp. An "ok" reply
 * empties the table and stores a fresh timestamp, and the success and failure callbacks end by
 * moving the buffered events into the table. The instance is a lazily created singleton shared by
 * all callers.
 */
package com.bellatec.facehub.api;

import android.text.TextUtils;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordEventApi {
    private AsyncHttpClient mClient;

    private User mUser;

    /**
     * KeyValueDAO key holding the start of the current collection period as epoch milliseconds
     * written as decimal text.
     */
    public static final String TIMESTAMP = "RecordEventTimestamp";

    /**
     * Events that arrive while mPosting is true; they reach the table only when the upload
     * finishes, so they are not part of the request already sent.
     */
    private ArrayList<RecordEvent> mRecordEventList = new ArrayList<>();

    /**
     * True from the start of postData2Server until a callback runs endPosting; while it is set, no
     * second upload starts.
     */
    private boolean mPosting;

    public static RecordEventApi sRecordEventApi;


    /**
     * The User object is fetched once here, so uploads use the user that was current when the
     * singleton was created.
     */
    private RecordEventApi() {
        mClient = new AsyncHttpClient();
        mUser = FacehubApi.getApi().getUser();
    }


    /**
     * Creates the instance on the first call; the lock around the second null check keeps two
     * threads from both constructing it.
     */
    public static RecordEventApi getInstance() {
        if (sRecordEventApi == null) {
            synchronized (RecordEventApi.class) {
                if (sRecordEventApi == null) {
                    sRecordEventApi = new RecordEventApi();
                }
            }
        }
        return sRecordEventApi;
    }

    /**
     * When the stored timestamp passes DateUtils.isYesterdayAfter, this event is saved and the
     * batch is uploaded. With no stored timestamp, the current time is stored.
     */
    public void update(RecordEvent recordEvent) {
        String timestampStr = KeyValueDAO.find(TIMESTAMP);
        if (TextUtils.isEmpty(timestampStr) || timestampStr == null) {
            timestampStr = System.currentTimeMillis() + "";
            KeyValueDAO.save(TIMESTAMP, timestampStr);
        }
        LogEx.fastLog("@@ timestampStr" + timestampStr);
        long timestamp = Long.valueOf(timestampStr);
        // Buffered events skip both the save and the upload check; endPosting saves them later.
        if (mPosting) {
            mRecordEventList.add(recordEvent);
            return;
        }
        // The event is saved before the upload check so that postData2Server, which reads only
        // from the table, includes it.
        recordEvent.save();
        if (DateUtils.isYesterdayAfter(timestamp)) {
            postData2Server();
        }
    }

    /**
     * Same rule as update: this batch is saved before an upload.
     */
    public void updateBatch(ArrayList<RecordEvent> recordEvents) {
        String timestampStr = KeyValueDAO.find(TIMESTAMP);
        if (TextUtils.isEmpty(timestampStr) || timestampStr == null) {
            timestampStr = System.currentTimeMillis() + "";
            KeyValueDAO.save(TIMESTAMP, timestampStr);
        }
        long timestamp = Long.valueOf(timestampStr);
        if (mPosting) {
            mRecordEventList.addAll(recordEvents);
            return;
        }
        // One database handle covers the whole batch, while repeated update calls would open and
        // close one per event.
        RecordEventDAO.saveBatch(recordEvents);
        if (DateUtils.isYesterdayAfter(timestamp)) {
            postData2Server();
        }
    }

    /**
     * Builds the request body only from the table, so unsaved events are left out. Example: rows
     * (P4, "a", 2) and (P4, "b", 1) give contents
     * [{"event_key":"P4","data":[{"click_id":"a","count":2},{"click_id":"b","count":1}]}].
     */
    private void postData2Server() {
        mPosting = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", mUser.getId());
        requestParams.put("auth_token", mUser.getToken());

        JSONObject source = new JSONObject();
        try {
            // A failure reading the app version is only printed, and source is then sent without
            // app_version.
            source.put("app_version", Utils.getAppVersion(FacehubApi.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestParams.put("source", source);
        JSONArray contents = new JSONArray();
        ArrayList<String> eventKeys = RecordEventDAO.getAllEventKey();
        for (String eventKey : eventKeys) {
            ArrayList<RecordEvent> records = RecordEventDAO.selectByEventKey(eventKey);
            JSONObject content = new JSONObject();
            try {
                content.put("event_key", eventKey);
                JSONArray datas = new JSONArray();
                for (RecordEvent re : records) {
                    JSONObject data = new JSONObject();
                    data.put("click_id", re.clickId);
                    data.put("count", re.count);
                    datas.put(data);
                }

                content.put("data", datas);

            } catch (JSONException e) {
                // A JSON error while building one key's entry still appends that partial content
                // object, so the other keys are still sent.
                e.printStackTrace();
            }

            contents.put(content);
        }
        requestParams.put("contents", contents);
        LogEx.fastLog("@@ requestParams::" + contents.toString());

        mClient.post("https://www.server.example//datafeed", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only an "ok" status clears the table; any other status, or a reply without
                    // status, keeps the rows and the old timestamp, so the same counts go out
                    // again on the next qualifying update.
                    if (response.getString("status").equals("ok")) {
                        LogEx.fastLog("@@ post server success");
                        // Resetting the timestamp starts the next collection
                        // period.
                        RecordEventDAO.removeAll();
                        KeyValueDAO.save(TIMESTAMP, System.currentTimeMillis() + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                endPosting();
            }

            // Not in onFinish, which runs before the parsed onSuccess and its removeAll.
            private void endPosting() {
                mPosting = false;
                // The buffered events are saved after removeAll on success, so they start the new
                // period's counts instead of being deleted; the copy is taken before the list is
                // cleared.
                RecordEventDAO.saveBatch(new ArrayList<>(mRecordEventList));
                mRecordEventList.clear();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                endPosting();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                endPosting();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                endPosting();
            }
        });

    }

    /**
     * Drops buffered and stored events and restarts the period; mPosting is left as it is, so an
     * upload already running still runs its callbacks.
     */
    public void clear() {
        mRecordEventList.clear();
        RecordEventDAO.removeAll();
        KeyValueDAO.save(TIMESTAMP, System.currentTimeMillis() + "");
    }
}
