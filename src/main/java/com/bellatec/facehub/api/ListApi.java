/*
 * Fetches, creates, renames, reorders, deletes and fills emoticon lists on a remote HTTP service,
 * and keeps the local copies in step. Every request goes through the shared AsyncHttpClient. The
 * JSON callbacks turn responses into List objects with ListFactoryByJson, which reuses entries
 * from the list container held by the getApi() singleton and from the shared emoticon map.
 * Successful changes are written through ListDAO or saveToDB and then announced as EventBus
 * events, mostly a ResultEvent whose type names the operation. A full sync runs getAll, which
 * calls getAll__ only when the server's modified_at differs from the stored one; restore or
 * getAll__ fills the container that updateRecent and clearRecent read the "recent" list from.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.events.CoverDownLoadEvent;
import com.bellatec.facehub.events.RecentUpdateEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListApi {
    /**
     * These are field names and values used in the protocol: status is the response field compared
     * with ok, and insert and remove are the type values sent to the emoticon endpoint.
     */
    static final String status = "status";
    static final String insert = "insert";
    static final String remove = "remove";
    static final String ok = "ok";

    private Hashtable<String, Boolean> listsResults;
    /**
     * Maps emoticon id to Emoticon and is shared with the caller. ListFactoryByJson adds an entry
     * for each unseen id in a list's contents, so one id resolves to one object across lists.
     */
    private HashMap<String, Emoticon> emoticonContainer;

    /**
     * Returns the live vector, not a copy. getAll__, restore and setLists replace the field, so a
     * reference obtained earlier can go stale after a sync.
     */
    public Vector<List> getLists() {
        return lists;
    }

    /**
     * Holds the current user's lists in order. getAll__ rebuilds it in the server's order, restore
     * loads it from the database, and delete removes entries from it.
     */
    protected Vector<List> lists = new Vector<List>();
    private AsyncHttpClient client;
    private EmoticonApi emoticonApi;

    /**
     * Only stores the collaborators and starts with an empty vector; nothing is fetched until get,
     * getAll or restore is called.
     */
    public ListApi(AsyncHttpClient c, EmoticonApi emoApi, HashMap<String, Emoticon> emoticonC) {
        client = c;
        emoticonContainer = emoticonC;
        emoticonApi = emoApi;
        lists = new Vector<>();
    }

    /**
     * Writes id into the caller's JSON object before parsing, so that object is changed. Because
     * getID lets "_id" override "id", an "_id" already present in the JSON still wins over the
     * value passed here.
     */
    public List ListFactoryByJson(JSONObject jsonList, String id) throws JSONException {
        jsonList.put("id", id);
        return ListFactoryByJson(jsonList);
    }

    /**
     * Builds or updates a List from its JSON. Each emoticon is resolved through the shared
     * emoticon map, or rebuilt by the emoticon API when details holds a full object for its id.
     * The List itself comes from the container keyed by id, so repeated calls with one id update a
     * single object in place and every holder of it sees the change. A missing details, contents,
     * share, cover or type is printed or ignored, but a missing name throws JSONException to the
     * caller.
     */
    public List ListFactoryByJson(JSONObject jsonList) throws JSONException {
        String id = getID(jsonList);
        long modifiedAt = getModifiedAt(jsonList);
        ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
        // When details stays null, every emoticon comes only from the shared map or from a bare
        // new Emoticon(key).
        JSONObject details = null;
        try { //Details
            details = jsonList.getJSONObject("details");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try { //Contents
            JSONArray contents = jsonList.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                // Each contents entry is an emoticon id. An unseen id gets a bare Emoticon
                // registered in the shared map, so later lists reuse that object.
                String key = contents.getString(i);
                Emoticon emoticon;
                if (emoticonContainer.containsKey(key)) {
                    emoticon = emoticonContainer.get(key);
                } else {
                    emoticon = new Emoticon(key);
                    emoticonContainer.put(key, emoticon);
                }
                if (details != null) {
                    // opt returns null for an absent key, so instanceof is false and the map entry
                    // is kept; only a real JSON object sends the entry through the factory.
                    if (details.opt(key) instanceof org.json.JSONObject) {
                        JSONObject emoObj = details.getJSONObject(key);
                        // If the detail object has no "id", getString throws JSONException. The
                        // outer catch then ends the whole contents loop, keeping only the
                        // emoticons added before this one.
                        emoObj.getString("id");
                        // The factory's result replaces the map entry in this list only; the
                        // shared map is not updated here.
                        emoticon = emoticonApi.emoticonFactoryByJson(emoObj);
                    }
                }
                emoticons.add(emoticon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List list;
        // The container lookup keeps one List per id. getAll__ removes keys before calling this
        // when it wants fresh objects.
        if (FacehubApi.getApi().getListContainer().containsKey(id)) {
            list = FacehubApi.getApi().getListContainer().get(id);
        } else {
            list = new List(id);
            FacehubApi.getApi().getListContainer().put(id, list);
        }
        // Throws JSONException when name is absent. At that point the container already holds the
        // List, which may be new.
        list.setName(jsonList.getString("name"));
        list.setModifiedAt(modifiedAt);
        // The "hot" list accumulates: each call appends the parsed emoticons to the existing ones
        // instead of replacing them. Two calls with 10 items each leave 20, duplicates included.
        if (id.equals("hot")) {
            list.getEmoticons().addAll(emoticons);
            com.bellatec.facehub.LogEx.fastLog("@@ list count---:" + list.getCount());
        } else {
            list.setEmoticons(emoticons);
        }
        // A share value other than 1 leaves canShare as it was, and a missing share is ignored.
        try {
            int share = jsonList.getInt("share");
            if (share == 1) {
                list.canShare = List.ShareState.yes;
            }
        } catch (JSONException e) {

        }
        try { //封面设置
            // The cover is an emoticon id looked up in the emoticon API's container. An id not
            // present there sets the cover to null.
            String coverId = jsonList.getString("cover");
            Emoticon emoticon = FacehubApi.getApi().getEmoticonApi().getEmoticonContainer().get(coverId);
            list.setCover(emoticon);
        } catch (JSONException e) {

        }
        try {
            String type = jsonList.getString("type");
            list.setType(type);
        } catch (JSONException e) {

        }

        // hasDetail starts true and is cleared as soon as any emoticon lacks a FULL or MEDIUM file
        // URL; an empty list keeps true. savePackage reads this flag to decide whether to fetch
        // the list first.
        list.hasDetail = true;
        for (int i = 0; i < list.getEmoticons().size(); i++) {
            if (list.getEmotcionAt(i).getFileUrl(Emoticon.Size.FULL) == null) { // 如果没有完整图，就说明list detail不够。
                list.hasDetail = false;
                break;
            }
            if (list.getEmotcionAt(i).getFileUrl(Emoticon.Size.MEDIUM) == null) { //如果没有Medium图，就说明list detail不够。
                        list.hasDetail = false;
                        break;
            }
        }

        return list;
    }

    /**
     * Returns the current user from the singleton. Its getParams(true) or getJSONParams(true)
     * supplies the base request parameters for every call in this class.
     */
    private User user() {
        return FacehubApi.getApi().getUser();
    }

    /**
     * Fetches one list by id with caller-supplied parameters on the v2_5 path. The two timeout
     * calls change the shared client, so later requests through it also use 5000 ms. onResponse
     * gets the parsed List only when status is ok; a non-ok status calls neither callback.
     */
    public void get(final String id, RequestParams params, final ResultHandlerInterface onResponse) {
        client.setTimeout(5000);
        client.setConnectTimeout(5000);
        client.get("https://www.facehub.example/"
                .concat("/v2_5/lists/").concat(id), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // get throws JSONException when status or list is missing, and the catch
                    // passes that exception to onError.
                    if (response.get(status).toString().equals(ok)) {
                        JSONObject listJson = (JSONObject) response.get("list");
                        List list = ListFactoryByJson(listJson);
                        onResponse.onResponse(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResponse.onError(e);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                try {
                    JSONObject object = (JSONObject) timeline.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.LogEx.fastLog("@@ onFailure:" + statusCode);
                onResponse.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.LogEx.fastLog("@@ onFailure:" + statusCode);
                onResponse.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.bellatec.facehub.LogEx.fastLog("@@ onFailure:" + statusCode);
                onResponse.onError(null);
            }

        });
    }

    /**
     * Does the same fetch as the other get, but on the /lists/ path with the user's default
     * parameters and whatever timeouts the client currently has. Failures are wrapped in a new
     * Exception built from the throwable's text, so onError always gets a non-null argument from
     * this handler.
     */
    public void get(final String id, final ResultHandlerInterface onResponse) {
        client.get("https://www.facehub.example/"
                .concat("/lists/").concat(id), user().getParams(true), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.get(status).toString().equals(ok)) {
                        JSONObject listJson = (JSONObject) response.get("list");
                        List list = ListFactoryByJson(listJson);
                        onResponse.onResponse(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResponse.onError(e);
                    // Parse errors reach onError and are also logged under the "float" tag.
                    Logger.e("float", "列表拉取JSON出错 : " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // String concatenation turns a null throwable into the text "null" instead of
                // throwing.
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

            // Shared by the three failure variants so that the logging and the callback stay
            // identical.
            private void onFail(Exception e) {
                Logger.e("float", "列表拉取出错 : " + e);
                onResponse.onError(e);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                try {
                    JSONObject object = (JSONObject) timeline.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends count as request_count and parses the reply under the fixed id "randomWithCount".
     * Every call therefore updates one cached List and replaces its emoticons. Transport failures
     * are not overridden and reach only the library's default handling, so onResponse and onError
     * never fire for them.
     */
    public void getRandomWithCount(int count, final ResultHandlerInterface onResponse) {
        RequestParams params = user().getParams(true);
        params.put("request_count", count);
        com.bellatec.facehub.LogEx.fastLog("url : " + "https://www.facehub.example/".concat("/lists/random") + "\nparams : " + params);
        client.get("https://www.facehub.example/"
                .concat("/lists/random"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.get(status).toString().equals(ok)) {
                        JSONObject listJson = (JSONObject) response.get("list");
                        // Passing an explicit id matters only when the reply has no "_id", since
                        // getID prefers "_id".
                        List list = ListFactoryByJson(listJson, "randomWithCount");
                        onResponse.onResponse(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResponse.onError(e);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                try {
                    JSONObject object = (JSONObject) timeline.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a list with the given name. On ok, the new List is appended to the singleton's
     * lists, saved, passed to onListCreated and announced as a create ResultEvent. A non-ok status
     * posts a failed create event without calling onFail. A parse error both posts that event and
     * calls onFail. An array body, a plain-string body and every transport failure call only
     * onFail.
     */
    public void create(String name, final com.bellatec.facehub.interfaces.ListCreateInterface listCreateInterface) {
        RequestParams params = user().getParams(true);
        params.add("name", name);
        client.post("https://www.facehub.example/" + "/lists/create", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    if (response.getString(status).equals(ok)) {
                        JSONObject jsonList = response.getJSONObject("list");
                        List list = ListFactoryByJson(jsonList);
                        // The list is appended at the end of getLists(); its position changes only
                        // when a later getAll__ rebuilds the order.
                        FacehubApi.getApi().getLists().add(list);
                        list.saveToDB();
                        listCreateInterface.onListCreated(list);
                        com.bellatec.facehub.events.ResultEvent event = new com.bellatec.facehub.events.ResultEvent(com.bellatec.facehub.events.ResultEvent.Type.create);
                        event.list = list;
                        EventBus.getDefault().post(event);
                    } else {
                        com.bellatec.facehub.events.ResultEvent event = new com.bellatec.facehub.events.ResultEvent(
                                new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                                com.bellatec.facehub.events.ResultEvent.Type.create);
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    com.bellatec.facehub.events.ResultEvent event = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.create);
                    EventBus.getDefault().post(event);
                    listCreateInterface.onFail();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                onFail();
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                onFail();
            }

            private void onFail() {
                listCreateInterface.onFail();
            }
        });
    }

    /**
     * Renames the list on the server. Only after an ok reply does it update the List found in the
     * container under the returned id, store the name with ListDAO.rename and post a rename event.
     * The list argument supplies only the id. A non-ok status and transport failures post nothing,
     * so listeners get no event in those cases.
     */
    public void rename(List list, String new_name) {
        String list_id = list.getUid();
        RequestParams params = user().getParams(true);
        params.add("new_name", new_name);
        client.put("https://www.facehub.example/" + "/lists/" + list_id + "/rename", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        JSONObject jsonList = response.getJSONObject("list");
                        // The lookup uses the id from the reply, not the argument, so the cached
                        // object in the container is the one updated; that id must be in the
                        // container.
                        List list = FacehubApi.getApi().getListContainer().get(jsonList.getString("id"));
                        list.setName(jsonList.getString("name"));
                        // getModifiedAt prefers timestamp over modified_at and defaults to 0.
                        long modifiedAt = getModifiedAt(jsonList);
                        list.setModifiedAt(modifiedAt);
                        ListDAO.rename(list);
                        ResultEvent event = new ResultEvent(ResultEvent.Type.rename);
                        event.list = list;
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ResultEvent event = new ResultEvent(
                            new Status(Status.Type.fail, Status.Message.server_denied),
                            ResultEvent.Type.rename);
                    EventBus.getDefault().post(event);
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }

    /**
     * Sends the list's current emoticon order as contents, so the caller reorders list's emoticons
     * before calling. Only after an ok reply is the list saved locally. No event is posted for any
     * outcome, and failures reach only the superclass handlers.
     */
    public void position(final List list) {
        RequestParams params = FacehubApi.getApi().getUser().getJSONParams(true);
        params.put("list_id", list.uid);
        JSONArray contents = new JSONArray();
        // The order of this loop is the order the server receives, one id per emoticon.
        for (Emoticon emoticon : list.getEmoticons()) {
            contents.put(emoticon.getUId());
        }
        params.put("contents", contents);
        client.put("https://www.facehub.example/" + "/lists/position", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        list.saveToDB();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

        });
    }

    /**
     * Deletes the list on the server. On ok, the list is removed from the container, from this
     * class's vector, from the singleton's lists and from the database, and then a delete event
     * carries the old index.
     */
    public void delete(final List list) {
        final String id = list.getUid();
        client.delete(user().getContext(), "https://www.facehub.example/" + "/lists/" + id, null, user().getParams(true), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String stat = response.getString(status);
                    // Stays -1 when indexOf finds nothing or throws, and listeners then receive
                    // -1.
                    int index = -1;
                    try {
                        // The index is read before any removal so that listeners learn which
                        // position disappeared.
                        index = FacehubApi.getApi().getLists().indexOf(list);
                        com.bellatec.facehub.LogEx.fastLog("delete index : " + index);
                    } catch (Exception e) {
                        Logger.e("hehe", "删除列表index错误 : " + e);
                    }
                    if (stat.equals(ok)) {
                        FacehubApi.getApi().getListContainer().remove(id);
                        lists.remove(list);
                        FacehubApi.getApi().getLists().remove(list);
                        ListDAO.delete(list);
                        ResultEvent event = new ResultEvent(ResultEvent.Type.delete);
                        event.listIndex = index;
                        EventBus.getDefault().post(event);
                    } else {
                        // A non-ok status still carries the index, so listeners can find the row
                        // the request was about.
                        ResultEvent event = new ResultEvent(
                                new Status(Status.Type.fail, Status.Message.server_denied),
                                ResultEvent.Type.delete);
                        event.listIndex = index;
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error posts a failed delete event without setting listIndex.
                    ResultEvent event = new ResultEvent(
                            new Status(Status.Type.fail, Status.Message.server_denied),
                            ResultEvent.Type.delete);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            // Transport failures and non-object bodies only log; no delete event is posted for
            // them.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.LogEx.fastLog("@@ delete failure:" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.LogEx.fastLog("@@ delete failure:" + errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.bellatec.facehub.LogEx.fastLog("@@ delete failure:" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                com.bellatec.facehub.LogEx.fastLog("@@ delete failure:" + responseString);
            }

        });
    }

    //向系统默认列表收藏或删除单个表情
    public void addorRemove2System(Emoticon emoticon, String type) {
        // Sends the single emoticon's id as a one-element emoticon_list, with type choosing insert
        // or remove.
        RequestParams data = user().getJSONParams(true);
        data.put("emoticon_list", new JSONArray().put(emoticon.getUId()));
        data.put("type", type);
        List list2 = null;
        // Takes the first list in getLists() whose type is "default_system". Such a list must
        // exist, and every list checked before it needs a non-null type, or equals or getUid
        // throws NullPointerException.
        for (int i = 0; i < FacehubApi.getApi().getLists().size(); i++) {
            if (FacehubApi.getApi().getLists().get(i).getType().equals("default_system")) {
                list2 = FacehubApi.getApi().getLists().get(i);
                break;
            }
        }
        // Copied into a final local because the anonymous handler captures it.
        final List list = list2;
        client.put("https://www.facehub.example/" + "/lists/" + list.getUid() + "/emoticon", data, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.bellatec.facehub.LogEx.fastLog("@@ add2Normal success:" + response.toString());
                try {
                    if (response.getString(status).equals(ok)) {
                        com.bellatec.facehub.events.ResultEvent result;
                        // Insert appends without checking for an existing copy and raises
                        // emo_count by one. Remove takes out one matching entry. Both update the
                        // collect state through the emoticon API.
                        if (type.equals(insert)) {
                            FacehubApi.getApi().getUser().emo_count++;
                            list.getEmoticons().add(emoticon);
                            FacehubApi.getApi().getEmoticonApi().updateCollect(true, emoticon);
                            Logger.i("collect", "remove emo_id= " + emoticon);
                        } else {
                            list.getEmoticons().remove(emoticon);
                            FacehubApi.getApi().getEmoticonApi().updateCollect(false, emoticon);
                            Logger.i("collect", "remove emo_id= " + emoticon);
                        }
                        // The reply must contain a list object. If it does not, the JSONException
                        // is caught below after the in-memory list and collect state have already
                        // changed, and saveToDB and the event are skipped.
                        long modifiedAt = getModifiedAt(response.getJSONObject("list"));
                        list.setModifiedAt(modifiedAt);
                        if (type.equals(insert))
                            result = new com.bellatec.facehub.events.ResultEvent(com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                        else
                            result = new com.bellatec.facehub.events.ResultEvent(com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                        list.saveToDB();
                        result.list = list;
                        result.Emoticon = emoticon;
                        // Only this single-emoticon path sets needNotifyDataSetChanged to false;
                        // addorRemove leaves that field as constructed.
                        result.needNotifyDataSetChanged = false;
                        EventBus.getDefault().post(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }
        });

    }

    //收藏,删除（可以多选）。
    public void addorRemove(final List list, final ArrayList<Emoticon> emoticons, final String type) {
        // Builds one request for all the emoticons, sending their ids in order as emoticon_list.
        RequestParams data = user().getJSONParams(true);
        final JSONArray emoticon_list = new JSONArray();
        for (int i = 0; i < emoticons.size(); i++)
            emoticon_list.put(emoticons.get(i).getUId());
        data.put("emoticon_list", emoticon_list);
        data.put("type", type);

        client.put("https://www.facehub.example/" + "/lists/" + list.getUid() + "/emoticon", data, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString(status).equals(ok)) {
                        com.bellatec.facehub.events.ResultEvent result;
                        if (type.equals(insert)) {
                            // emo_count grows by the full number requested, while the loop below
                            // skips emoticons already in the list. For 3 requested with 1 already
                            // present, emo_count rises by 3 and the list by 2.
                            FacehubApi.getApi().getUser().emo_count += emoticons.size();
                            for (int i = 0; i < emoticons.size(); i++) {
                                if (list.getEmoticons().indexOf(emoticons.get(i)) == -1) {
                                    list.getEmoticons().add(emoticons.get(i));
                                    FacehubApi.getApi().getEmoticonApi().updateCollect(true, emoticons.get(i));
                                    Logger.i("collect", "remove emo_id= " + emoticons.get(i));
                                }
                            }
                        } else {
                            // Each emoticon's matching entry is removed and the emoticon is marked
                            // uncollected, whether or not it was in the list.
                            for (int i = 0; i < emoticons.size(); i++) {
                                list.getEmoticons().remove(emoticons.get(i));
                                FacehubApi.getApi().getEmoticonApi().updateCollect(false, emoticons.get(i));
                                Logger.i("collect", "remove emo_id= " + emoticons.get(i));
                            }
                        }
                        // A reply without a list object throws here after the in-memory changes
                        // above; the catch only prints, so no event follows.
                        long modifiedAt = getModifiedAt(response.getJSONObject("list"));
                        list.setModifiedAt(modifiedAt);

                        if (type.equals(insert))
                            result = new com.bellatec.facehub.events.ResultEvent(com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                        else
                            result = new com.bellatec.facehub.events.ResultEvent(com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                        list.saveToDB();
                        result.list = list;
                        // Only the first emoticon goes into the event, so emoticons must be
                        // non-empty or get(0) throws IndexOutOfBoundsException.
                        result.Emoticon = emoticons.get(0);
                        EventBus.getDefault().post(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.bellatec.facehub.events.ResultEvent result;
                if (type.equals(insert))
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail,
                                    com.bellatec.facehub.events.Status.Message.server_denied), com.bellatec.facehub.events.ResultEvent.Type.add_emotion);
                else
                    result = new com.bellatec.facehub.events.ResultEvent(
                            new com.bellatec.facehub.events.Status(com.bellatec.facehub.events.Status.Type.fail, com.bellatec.facehub.events.Status.Message.server_denied),
                            com.bellatec.facehub.events.ResultEvent.Type.remove_emotion);
                EventBus.getDefault().post(result);
            }
        });
    }

    /**
     * Copies the caller's list so that later edits by the caller do not change what the response
     * handler applies.
     */
    public void add(List list, ArrayList<Emoticon> emoticons) {
        ArrayList<Emoticon> emoticons1 = new ArrayList<Emoticon>(emoticons);
        addorRemove(list, emoticons1, insert);
    }

    /**
     * Uses the same copy as add, with remove as the type.
     */
    public void remove(List list, ArrayList<Emoticon> emoticons) {
        ArrayList<Emoticon> emoticons1 = new ArrayList<Emoticon>(emoticons);
        addorRemove(list, emoticons1, remove);
    }

    /**
     * Asks user_update for the server's modified_at and compares it with the value KeyValueDAO
     * stored under "modified_at". A difference starts getAll__ with the server value; equality
     * posts NoNeed2GetAllEvent. Non-ok replies and failures post nothing.
     */
    protected void getAll() {
        client.get("https://www.facehub.example/" + "/users/user_update", user().getParams(true), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        long modified_at = response.getJSONObject("data").getLong("modified_at");

                        // If the stored text does not parse, the catch keeps modifiedAt at 0 and
                        // sets the server value to -1. They differ, so getAll__("-1") runs, and
                        // after an ok reply the next check compares the server value with -1.
                        long modifiedAt = 0;
                        try {
                            modifiedAt = Long.valueOf(KeyValueDAO.find("modified_at"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            modified_at = -1;
                        }

                        Logger.v("debug", "modified_at : " + modified_at + " || modifiedAt : " + modifiedAt);

                        // For example, server 43 against stored "43" skips the fetch, while server
                        // 44 against stored "43" fetches with "44".
                        if (modified_at != modifiedAt) {
                            getAll__(modified_at + "");
                            Logger.v("debug", "最近没有getAll,拉取getAll.");
                        } else {
                            Logger.v("debug", "最近刚刚getAll,无需重复拉取.");
                            NoNeed2GetAllEvent noNeed2GetAllEvent = new NoNeed2GetAllEvent();
                            EventBus.getDefault().post(noNeed2GetAllEvent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a full sync. On ok it stores modified_at, rebuilds each list in lists_details as a
     * fresh object, orders the lists by the lists array and loads emoticons_details through
     * setAll. When setAll succeeds, it downloads covers, counts missing full-size files, replaces
     * every stored list, rebuilds the collect set and posts getAll with those counts. A non-ok
     * status, a false setAll or a parse error posts a failed getAll event.
     */
    protected void getAll__(final String modified_at) {
        RequestParams params = user().getParams(true);
        com.bellatec.facehub.LogEx.fastLog("@@ params :" + params);
        client.get("https://www.facehub.example/"
                .concat("/lists/all"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    if (response.getString(status).equals(ok)) {
                        // The value is saved before parsing. A later parse error or a false setAll
                        // still leaves it stored, and getAll will not refetch until the server
                        // value changes again.
                        KeyValueDAO.save("modified_at", modified_at);  //保存本次拉取修改时间

                        JSONObject jsonLists = response.getJSONObject("lists_details");
                        Iterator<?> iterator = jsonLists.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // Removing the key first makes ListFactoryByJson build a new List
                            // instead of updating the cached one, so objects held elsewhere from
                            // before the sync are no longer in the container.
                            if (FacehubApi.getApi().getListContainer().containsKey(key))
                                FacehubApi.getApi().getListContainer().remove(key);
                            // A key whose value is not an object only loses its container entry.
                            if (jsonLists.get(key) instanceof org.json.JSONObject) {
                                JSONObject listJson = jsonLists.getJSONObject(key);
                                ListFactoryByJson(listJson);
                            }
                        }
                        JSONArray listsArr = response.getJSONArray("lists");
                        // A new vector replaces the field. Ids not in the container are skipped,
                        // so the result can be shorter than the lists array.
                        lists = new Vector<List>();
                        for (int i = 0; i < listsArr.length(); i++) {
                            String id = listsArr.getString(i);
                            if (FacehubApi.getApi().getListContainer().containsKey(id)) {
                                List list = FacehubApi.getApi().getListContainer().get(id);
                                lists.add(list);
                            }
                        }
                        // setAll runs after the lists are built, and its boolean alone decides
                        // between the success and failure paths.
                        boolean result = FacehubApi.getApi().getEmoticonApi().setAll(response.getJSONObject("emoticons_details"));
                        if (result) {
                            // Only emoticons without a FULL file are counted, and one emoticon in
                            // two lists counts twice. For example, lists with 2 and 3 such
                            // emoticons of 100 each give fcount 5 and fsize 500.
                            int fsize = 0; //文件总大小
                            int fcount = 0; //文件总数
                            for (int i = 0; i < lists.size(); i++) {
                                List list = lists.get(i);

                                downloadCover(list);

                                for (int j = 0; j < list.getEmoticons().size(); j++) {
                                    Emoticon emoticon = list.getEmoticons().get(j);
                                    if (!emoticon.hasFile(Emoticon.Size.FULL)) {
                                        fsize += emoticon.getFsize();
                                        fcount++;
                                    }
                                }
                            }
                            ResultEvent event = new ResultEvent(ResultEvent.Type.getAll);
                            // deleteAll runs before saveInTx, so the stored lists match the new
                            // vector exactly.
                            ListDAO.deleteAll();
                            ListDAO.saveInTx(lists);

                            Logger.i("list", "list get all done");
                            // The collect set is cleared and rebuilt from every emoticon in every
                            // synced list, so it drops emoticons no longer in any list.
                            FacehubApi.getApi().getEmoticonApi().allCollect.clear();
                            for (List list : lists) {
                                for (Emoticon emo : list.getEmoticons()) {
                                    FacehubApi.getApi().getEmoticonApi().updateCollect(true, emo);
                                }
                            }
                            event.fcount = fcount;
                            event.fsize = fsize;
                            EventBus.getDefault().post(event);
                        } else {
                            ResultEvent event = new ResultEvent(
                                    new Status(Status.Type.fail, Status.Message.server_denied),
                                    ResultEvent.Type.getAll);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        ResultEvent event = new ResultEvent(
                                new Status(Status.Type.fail, Status.Message.server_denied),
                                ResultEvent.Type.getAll);
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ResultEvent event = new ResultEvent(
                            new Status(Status.Type.fail, Status.Message.server_denied),
                            ResultEvent.Type.getAll);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Downloads the cover at a size that ImageUtils picks from the network type, and posts
     * CoverDownLoadEvent with the list when the download succeeds. A null cover does nothing, and
     * download errors are ignored.
     */
    private void downloadCover(final List list) {
        Emoticon emoticon = list.getCover();
        if (emoticon != null) {
            final Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticon);
            FacehubApi.getApi().getEmoticonApi().download(emoticon, size, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    com.bellatec.facehub.events.CoverDownLoadEvent coverDownLoadEvent = new com.bellatec.facehub.events.CoverDownLoadEvent();
                    coverDownLoadEvent.list = list;
                    EventBus.getDefault().post(coverDownLoadEvent);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Reads "modified_at" and then "timestamp"; the later one wins when both exist, and 0 is
     * returned when neither reads as a long. For example, {"modified_at":5,"timestamp":9} gives 9
     * and {"modified_at":5} gives 5.
     */
    private long getModifiedAt(JSONObject json) {
        long modified_at = 0;
        try {
            modified_at = json.getLong("modified_at");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            modified_at = json.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modified_at;
    }

    /**
     * Uses the same pattern: "_id" overrides "id", and the result is null when neither is present.
     */
    private String getID(JSONObject json) {
        String id = null;
        try {
            id = json.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            id = json.getString("_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Saves a package list into the user's lists. If the list lacks detail, it is fetched first
     * and the method retries with the fetched object; a fetched list still without detail posts a
     * failed save_package event. A non-ok status on that fetch calls no callback, so no event
     * follows. With a null destination the server's result is appended to getLists(); otherwise
     * destination is sent as list_id.
     */
    public void savePackage(final String destination, final List list) {
        if (!list.hasDetail) {
            get(list.getUid(), new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    List fetched = (List) response;
                    // The recursion stops after one retry, because it happens only when
                    // fetched.hasDetail is true and that sends the next call to the else branch.
                    if (fetched.hasDetail) {
                        savePackage(destination, fetched);
                    } else {
                        ResultEvent event = new ResultEvent(
                                new Status(Status.Type.fail, Status.Message.app_error),
                                ResultEvent.Type.save_package);
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onError(Exception e) {
                    ResultEvent event = new ResultEvent(
                            new Status(Status.Type.fail, Status.Message.app_error),
                            ResultEvent.Type.save_package);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            RequestParams data = user().getJSONParams(true);
            data.put("package_id", list.getUid());
            // A null destination leaves list_id out of the request.
            if (destination != null)
                data.put("list_id", destination);

            client.post("https://www.facehub.example/" + "/lists/savePackage", data, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getString(status).equals(ok)) {
                            JSONObject jsonList = response.getJSONObject("list");
                            List list = ListFactoryByJson(jsonList);
                            if (destination == null) {
                                FacehubApi.getApi().getLists().add(list);
                            }
                            // The stored row is deleted before saveToDB so that the saved copy
                            // replaces it; any exception from the delete is printed and saving
                            // goes on.
                            try {
                                ListDAO.delete(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.saveToDB();
                            ResultEvent event = new ResultEvent(ResultEvent.Type.save_package);
                            event.list = list;
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error),
                                ResultEvent.Type.save_package);
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Every transport failure posts a failed save_package event with app_error.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error),
                            ResultEvent.Type.save_package);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error),
                            ResultEvent.Type.save_package);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error),
                            ResultEvent.Type.save_package);
                    EventBus.getDefault().post(event);
                }


            });
        }
    }


    /**
     * Moves the emoticon to the front of the "recent" list, dropping the last entry when
     * getCount() is over 50, then saves and posts RecentUpdateEvent. The "recent" list must
     * already be in the container.
     */
    public void updateRecent(Emoticon emoticon) {
        List recent = FacehubApi.getApi().getListContainer().get("recent");
        // Removing an existing copy first keeps a single copy and moves it to the front instead of
        // adding another.
        if (recent.getEmoticons().contains(emoticon)) {
            recent.getEmoticons().remove(emoticon);
        }
        // The size test runs after that removal, so re-using an emoticon shortens the list before
        // the check.
        if (recent.getCount() > 50) {
            int last = recent.getCount() - 1;
            recent.getEmotcionAt(last);
            recent.getEmoticons().remove(last);
        }
        recent.getEmoticons().add(0, emoticon);
        Logger.i("hehe", "updateRecent  size : " + recent.getEmoticons().size());
        recent.saveToDB();

        RecentUpdateEvent recentUpdateEvent = new RecentUpdateEvent();
        EventBus.getDefault().post(recentUpdateEvent);
    }

    /**
     * Empties "recent" in memory and in the database but posts no RecentUpdateEvent.
     */
    public void clearRecent() {
        List recent = FacehubApi.getApi().getListContainer().get("recent");
        recent.getEmoticons().clear();
        recent.saveToDB();
    }

    /**
     * Replaces the field only; the container is not touched.
     */
    public void setLists(Vector<List> lists) {
        this.lists = lists;
    }

    public void restore() {

        // Loads the current user's saved lists by USER_ID and registers each in the container
        // under its uid; container entries with other ids stay.
        ArrayList<List> arrayList = ListDAO.where("USER_ID=?", new String[]{FacehubApi.getApi().getUser().getId()});
        lists = new Vector<>(arrayList);
        for (List list : lists) {
            FacehubApi.getApi().getListContainer().put(list.uid, list);
        }

    }

    /**
     * Wraps a single emoticon in a list for the batch move.
     */
    public void move(List from, List dest, Emoticon emoticon) {
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        emoticons.add(emoticon);
        move(from, dest, emoticons);
    }

    /**
     * Moves emoticons from one list to another on the server. On ok, it removes them from from,
     * appends to dest those not already there in the given order, saves both lists and posts a
     * move event carrying both. A non-ok status, a parse error and transport failures post
     * nothing.
     */
    public void move(final List from, final List dest, final ArrayList<Emoticon> emoticons) {
        RequestParams params = FacehubApi.getApi().getUser().getJSONParams(true);
        params.put("origin_list", from.uid);
        params.put("target_list", dest.uid);
        JSONArray emoticon_list = new JSONArray();
        for (Emoticon emoticon : emoticons)
            emoticon_list.put(emoticon.uid);
        params.put("emoticon_list", emoticon_list);

        client.put("https://www.facehub.example/" + "/lists/move", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        // removeAll drops every copy of each moved emoticon from the source list.
                        from.getEmoticons().removeAll(emoticons);
                        for (Emoticon emo : emoticons)
                            if (!dest.getEmoticons().contains(emo))
                                dest.getEmoticons().add(emo);

                        from.saveToDB();
                        dest.saveToDB();

                        ResultEvent event = new ResultEvent(ResultEvent.Type.move);
                        event.list = from;
                        event.dest = dest;
                        EventBus.getDefault().post(event);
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
    }
}
