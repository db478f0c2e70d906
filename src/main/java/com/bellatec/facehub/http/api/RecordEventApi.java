/*
 * Buffers usage events in a local database and uploads them in one batch from time to time. update
 * and updateBatch store the events. Whenever DateUtils.isYesterdayAfter accepts the stored upload
 * timestamp, they also post every stored event, grouped by event key; an "ok" reply deletes the
 * stored events and restarts the timestamp. While a post is in flight, new events wait in memory
 * and reach the database only when the post ends, so the delete after a successful post cannot
 * remove them.
 */
package com.bellatec.facehub.http.api;

import android.text.TextUtils;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.db.dao.RecordEventDAO;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.models.User;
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

	/**
	 * Key in KeyValueDAO for the time, in milliseconds as a decimal string, of the last upload
	 * attempt or clear.
	 */
	public static final String TIMESTAMP = "RecordEventTimestamp";
	public static RecordEventApi sRecordEventApi = null;

	/**
	 * Lazily created single instance using double-checked locking; the constructor reads
	 * FacehubApi's user once, so the instance keeps that user.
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

	private AsyncHttpClient mClient;
	private User mUser;
	/**
	 * Set just before the POST and lowered by endPosting; while it is true, events go to mPending
	 * instead of the database.
	 */
	private boolean mPosting;
	private ArrayList<RecordEvent> mPending = new ArrayList<>();

	private RecordEventApi() {
		mClient = new AsyncHttpClient();
		mUser = FacehubApi.getApi().getUser();
	}

	public void clear() {
		RecordEventDAO.removeAll();
		KeyValueDAO.save(TIMESTAMP, System.currentTimeMillis() + "");
	}

	public void update(RecordEvent recordEvent) {
		if (mPosting) {
			mPending.add(recordEvent);
			return;
		}
		// On a first run the current time is stored, so the check below always has a number to
		// parse; a stored value that isn't numeric makes Long.valueOf throw.
		String timestamp = KeyValueDAO.find(TIMESTAMP);
		if (TextUtils.isEmpty(timestamp) || timestamp == null) {
			timestamp = System.currentTimeMillis()+"";
			KeyValueDAO.save(TIMESTAMP, timestamp);
		}

		long result = Long.valueOf(timestamp);
		LogEx.fastLog("@@ record event DateUtils.isYesterdayAfter(timestamp)"+DateUtils.isYesterdayAfter(result));
		// The event is saved before posting in both branches, so postData2Server reads it back
		// from the database together with the older ones.
		if (DateUtils.isYesterdayAfter(result)) {
			recordEvent.save();
			postData2Server();
		} else {
			recordEvent.save();
		}
	}

	public void updateBatch(ArrayList<RecordEvent> recordEvents) {
		if (mPosting) {
			mPending.addAll(recordEvents);
			return;
		}
		String timestamp = KeyValueDAO.find(TIMESTAMP);
		if (TextUtils.isEmpty(timestamp) || timestamp == null) {
			timestamp = System.currentTimeMillis()+"";
			KeyValueDAO.save(TIMESTAMP, timestamp);
		}

		long result = Long.valueOf(timestamp);
		LogEx.fastLog("@@ record event DateUtils.isYesterdayAfter(timestamp)"+DateUtils.isYesterdayAfter(result));
		if (DateUtils.isYesterdayAfter(result)) {
			RecordEventDAO.saveBatch(recordEvents);
			postData2Server();
		} else {
			RecordEventDAO.saveBatch(recordEvents);
		}
	}

	private void postData2Server() {
		// The timestamp is reset before sending, so the next check is measured from this attempt
		// whether or not it succeeds.
		KeyValueDAO.save(TIMESTAMP, System.currentTimeMillis() + "");
		RequestParams requestParams = new RequestParams();
		// user_id & auth_token
		requestParams.put("user_id", mUser.getId());
		requestParams.put("auth_token", mUser.getToken());
		// source
		JSONObject source = new JSONObject();
		try {
			source.put("app_version",
					Utils.getAppVersion(FacehubApi.getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParams.put("source", source);
		// contents
		JSONArray contentS = new JSONArray();
		ArrayList<String> eventKeys = RecordEventDAO.getAllEventKey();
		// Builds one content object per event key: two events under key A and one under B become
		// [{event_key:A, data:[two entries]}, {event_key:B, data:[one entry]}], each entry holding
		// click_id and count.
		for (String eventKey : eventKeys) { // 每个 eventKey 一组 content
			ArrayList<RecordEvent> recordEvents = RecordEventDAO
					.selectByEventKey(eventKey);
			JSONObject context = new JSONObject();
			try {
				context.put("event_key", eventKey);
				JSONArray dataS = new JSONArray();
				for (RecordEvent re : recordEvents) {
					JSONObject data = new JSONObject();
					data.put("click_id", re.clickId);
					data.put("count", re.count);
					dataS.put(data);
				}
				context.put("data", dataS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			contentS.put(context);
		}
		requestParams.put("contents", contentS);

        LogEx.fastLog("@@ record event requestParams::"+requestParams.toString());

		mPosting = true;
		mClient.post("https://www.stickers.example/datafeed", requestParams,
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						String status = response.getString("status");
						if (status.equals("ok")) {
                            LogEx.fastLog("@@ post server success");
							// clear runs before endPosting writes mPending, so events that arrived
							// during the post survive for the next upload.
							RecordEventApi.this.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					endPosting();
				}

				// Not in onFinish, which runs before the parsed onSuccess and its clear().
				private void endPosting() {
					// Lowers the flag and writes the buffered events to the database; a new list
					// replaces mPending so later events don't join the batch just saved.
					mPosting = false;
					RecordEventDAO.saveBatch(mPending);
					mPending = new ArrayList<>();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					endPosting();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					endPosting();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					endPosting();
				}
			});
	}
}
