/*
 * Acts as the app-wide entry point: a lazily built singleton owns one shared HTTP client, the
 * signed-in user and the per-feature API helpers, and hands them out through getters. A context
 * must be supplied through init or setContext before the first getApi call, because the private
 * constructor throws without one and getApi then returns null. Server calls for themes, banners,
 * messages, feedback, version and splash or popup data run asynchronously and report back by
 * posting ResultEvent or ForceUpgradeEvent objects on the default EventBus. The instance also
 * subscribes to that bus for intents and activity results. Counters for the rating prompt and the
 * shown cache size live in fields and reach SharedPreferences only through the save and update
 * calls.
 */
package com.bellatec.facehub.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.dialogs.LeadGradeDialog;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ForceUpgradeEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.qqapi.QQ;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.wbapi.Weibo;
import com.bellatec.facehub.wxapi.Wechat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields context, activity, api and NetworkType_2 are shared across the process, while
 * every other field belongs to the single instance that getApi returns.
 */
public class FacehubApi {

    public static final String UPLOADHOST = "http://upload.qiniu.com/";
    public static final String HOST = "https://www.emoji-service.example/";
    public static final String WX_PACK_NAME = "com.tencent.mm";
    public static final String WX_JUMP_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String TIMELINE_JUMP_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String QQ_PACK_NAME_LT = "com.tencent.qqlite";
    public static final String QQ_PACK_NAME = "com.tencent.mobileqq";
    public static final String QQ_PACK_NAME_I = "com.tencent.mobileqqi";
    public static final String QQ_PACK_NAME_JP = "com.tencent.qq.kddi";
    public static final String ALI_PACK_NAME = "com.eg.android.AlipayGphone";
    public static final String ALIPAY_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String WB_PACK_NAME = "com.sina.weibo";
    public static final String QQ_JUMP_ACTIVITY_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    static FacehubApi api = null;
    /**
     * getBannerFromServer reads this to choose between the cached banner JSON (None) and a network
     * request; it starts as Wifi, and nothing in this class changes it.
     */
    public static NetworkType NetworkType_2 = NetworkType.Wifi;
    static final int RENCENTSIZE = 60;
    static final String CACHE = "CACHE";
    /**
     * Together with status below, this names the JSON key and the value that each success handler
     * compares before it reads the rest of a response.
     */
    static final String ok = "ok";
    static final String status = "status";
    /**
     * Holds the first non-null value given to setContext; the constructor, preference access and
     * the download directory all depend on it.
     */
    private static Context context;
    private static Activity activity;
    private ArrayList<BannerEmoticon> bannerEmoticons = new ArrayList<>();
    public Wechat wechat;
    public Weibo weibo;
    public QQ qq;
    private User user;
    private AsyncHttpClient client;
    private EmoticonApi emoticonApi;
    private PackageApi packageApi;
    private BannersApi bannersApi;
    private PackageDetailApi packageDetailApi;
    private ListApi listApi;
    public SectionApi sectionApi;
    private ArrayList<Message> messages;
    /**
     * -1 means the value has not been loaded yet; getFakeCacheSize replaces it with the stored
     * value on its first read.
     */
    int fakeCacheSize = -1;
    private boolean hasGraded = false;
    /**
     * Counts calls to updateGradeRage since the last prompt; it stays -1 until restoreGradeRage
     * loads the stored count, so without a restore the first update makes it 0.
     */
    private int gradeRage = -1;
    /**
     * Epoch milliseconds of the last rating prompt; the default 0 lets the two-day gap in
     * updateGradeRage pass on the first check.
     */
    private long lastLeadTime = 0;

    private HashMap<String, Emoticon> emoticonContainer = null;/*所有表情的容器*/
	//-------------------------------------List相关--------------------------------------
    private HashMap<String, List> listContainer = null;/*所有列表的容器*/
    private ArrayList<ListTheme> listThemes = new ArrayList<>();

    /**
     * Every helper is built around the same AsyncHttpClient and the User created here, and the
     * list helper also receives the map returned by getEmoticonContainer.
     */
    private FacehubApi() throws Exception {
        Logger.i("api", "create facehub api");
        if (context == null) throw new Exception("Need set context");
        client = new AsyncHttpClient();
        wechat = new Wechat();
        weibo = new Weibo();
        qq = new QQ();
        user = new User(client, context);
        emoticonApi = new EmoticonApi(client, user);
        bannersApi = new BannersApi(client, user);
        packageApi = new PackageApi(client, user);
        sectionApi = new SectionApi(client, user);
        packageDetailApi = new PackageDetailApi(client, user);
        listApi = new ListApi(client, emoticonApi, getEmoticonContainer());
        messages = new ArrayList<>();
        // Registration lets the two onEvent methods receive Intent and ActivityResult objects
        // posted on the default bus; it happens once per constructed instance.
        EventBus.getDefault().register(this);

        //-------------------------------------Recent List--------------------------------------
        List recent = ListDAO.findBy("UID", "recent");
        // The recent list is loaded from the database by its UID, or created and saved on first
        // run, so the list container holds a recent entry once construction finishes; logout
        // repeats the same steps.
        if (recent == null) {
            recent = new List("recent");
            recent.saveToDB();
        }
        getListContainer().put("recent", recent);
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Reads the value key of the CACHE preferences once and keeps it; a missing key gives 0.
     */
    public int getFakeCacheSize() {
        if (fakeCacheSize < 0) {
            SharedPreferences sharedPref = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
            fakeCacheSize = sharedPref.getInt("value", 0);
        }
        return fakeCacheSize;
    }

    /**
     * Changes only the value in memory; saveFakeCacheSize has to be called to keep it across
     * restarts.
     */
    public void setFakeCacheSize(int fakeCacheSize) {
        this.fakeCacheSize = fakeCacheSize;
    }

    /**
     * Writes the in-memory value back under the same key that getFakeCacheSize reads; apply stores
     * it without blocking the caller.
     */
    public void saveFakeCacheSize() {
        SharedPreferences sharedPref = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("value", fakeCacheSize);
        editor.apply();
    }

    public long getCacheSize() {
        return getFakeCacheSize();
    }

    /**
     * Sets the reported size to 0 in memory and always returns 0; the stored value stays as it was
     * until saveFakeCacheSize runs.
     */
    public int clearCache() {
        setFakeCacheSize(0);
        return 0;
    }

    public enum Type { GET, POST, PUT, DELETE }
    public enum NetworkType { None, Wifi, Mobile }

    /**
     * Loads the prompt counter, the graded flag and the last prompt time from the grade_lead
     * preferences; missing keys give 0, false and 0.
     */
    public void restoreGradeRage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("grade_lead",Context.MODE_PRIVATE);
        gradeRage = sharedPreferences.getInt("grade_rage", 0);
        hasGraded = sharedPreferences.getBoolean("has_graded",false);
        lastLeadTime = sharedPreferences.getLong("last_lead_time",0);

    }
    /**
     * Counts one more use and, when a prompt is due, resets the cycle. Example: with hasGraded
     * false, gradeRage at 29 and lastLeadTime at 0, the counter reaches 30, the 172,800,000 ms gap
     * has passed, and the prompt runs.
     */
    public void updateGradeRage(Context context) {
        gradeRage++;
        if(!hasGraded && gradeRage>=30 && (System.currentTimeMillis()-lastLeadTime)>(1000*60*60*24*2))  /**  累计30次 && 距上次引导超过两天 **/
        {
            // The dialog needs a support FragmentManager, so other contexts skip showing it; the
            // counter and timestamp below are still reset, which puts off the next chance by
            // another 30 uses and two days.
            if(context instanceof FragmentActivity){
                /** 弹出引导评分的dialog **/
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                LeadGradeDialog leadGradeDialog = new LeadGradeDialog();
                leadGradeDialog.show(fm,"lead_grade");
            }
            // Only last_lead_time is written here; the reset counter reaches storage only when
            // saveRage is called.
            gradeRage = 0;
            lastLeadTime = System.currentTimeMillis();
            SharedPreferences sharedPreferences = context.getSharedPreferences("grade_lead",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("last_lead_time",lastLeadTime);
            editor.apply();

        }

    }
    /**
     * Changes only the value in memory; nothing in this class writes has_graded back to the
     * grade_lead preferences.
     */
    public void setHasGraded(boolean hasGraded)
    {
        this.hasGraded = hasGraded;
    }
    /**
     * Stores the current counter under grade_rage, using the static context rather than a passed
     * one.
     */
    public void saveRage() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("grade_lead",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("grade_rage", gradeRage);
        editor.apply();

    }

    public Vector<List> getLists() {
        return listApi.getLists();
    }

    //--------------------------------------------------getter------------------------------------
    public EmoticonApi getEmoticonApi() {
        return emoticonApi;
    }

    public PackageApi getPackageApi() {
        return packageApi;
    }

    public BannersApi getBannersApi() {
        return bannersApi;
    }
    public PackageDetailApi getPackageDetailApi() {
        return packageDetailApi;
    }

    public ListApi getListApi() {
        return listApi;
    }

    public SectionApi getSectionApi() {
        return sectionApi;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns EmoticonDAO's static map rather than the emoticonContainer field, so every caller,
     * the list helper included, works on that one map.
     */
    public HashMap<String, Emoticon> getEmoticonContainer() {
        return EmoticonDAO.allEmoticons;
    }

    /**
     * Created on first use; logout replaces it with a new empty map.
     */
    public HashMap<String, List> getListContainer() {
        if (listContainer == null) listContainer = new HashMap<>();
        return listContainer;
    }

    public void getIndex() {
    }

    public void getAll() {
        listApi.getAll();
    }

    /**
     * Only the first context is kept, and later calls are ignored even when they pass a different
     * one. The same first call points DownloadService.DIR at the app's external files directory,
     * where the splash and popup downloads are checked and stored.
     */
    public static void setContext(Context con){
        if (context == null) {
            context = con;
            DownloadService.DIR = context.getExternalFilesDir(null);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        FacehubApi.activity = activity;
    }

    //---------------------------------------初始化---------------------------------------------------

    public static void init(Context context){
        setContext(context);
        EmoticonDAO.init();
    }

    /**
     * Called by EventBus for each posted Intent, which is handed to the weibo helper.
     */
    public void onEvent(final Intent intent) {
        weibo.onNewIntent(intent);
    }

    /**
     * Each activity result goes to the weibo helper first; only the scanning request code is then
     * handled here, and any other code ends the method.
     */
    public void onEvent(ActivityResult activityResult) {
        weibo.onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);
        switch (activityResult.requestCode) {
            case Constants.SCANNING_REQUEST_CODE: // 扫码结果
                if (activityResult.resultCode != Activity.RESULT_OK) break;
                // The scanner returns its data in a bundle extra named bundle; a collect value of
                // "true" marks a scan that is not a login request, so it stops here.
                Bundle bundle = activityResult.data.getBundleExtra("bundle");
                String resultString = null;
                if (bundle.getString("collect") != null)
                    if (bundle.getString("collect").equals("true")) break;
                Logger.v("hehe", "发送扫码登录请求");
                resultString = bundle.getString("result");
                String host = resultString.split("uid=")[0];
                host = host.substring(0, host.length() - 1);
                String uid = resultString.split("uid=")[1];
                Log.d("uid", uid);
                Logger.d("host", host);
                // The request goes out only when the scanned host name matches HOST's, so the
                // user's parameters are sent only to the service host.
                if (!isServiceHost(host)) break;
                String url = host + "/users/confirmWebAccess";
                // getJSONParams(true) carries the user's parameters together with the scanned uid;
                // the handler overrides nothing, so the reply is not examined here.
                RequestParams params = user.getJSONParams(true);
                params.put("uid", uid);
                client.post(url, params, new JsonHttpResponseHandler() {
                });
                break;
        }
    }

    private static boolean isServiceHost(String url) {
        try {
            String expected = new URI(HOST).getHost();
            String actual = new URI(url.trim()).getHost();
            return expected != null && expected.equalsIgnoreCase(actual);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    //--------------------------------------------API-------------------------------------------------------------
    public static FacehubApi getApi() {
        if (api == null) {
            try {
                api = new FacehubApi();
                api.getSplashFromServer();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("FacehubApi", "FacehubApi init error", e);
            }
        }
        return api;
    }
    /**
     * With createNew true, the existing instance is reset in place rather than replaced: its lists
     * are dropped, a fresh User takes the old one's place, and user_id, auth_token and nickname
     * are removed from FACEHUB_USERDATA, since putString with null removes a key. A prior getApi()
     * call must have built the instance; exceptions are only printed.
     */
    public static FacehubApi getApi(boolean createNew) {
        if (createNew) {
            try {
                api.listApi.lists = null;
                api.user = new User(api.client, context);
                SharedPreferences sharedPref = context.getSharedPreferences("FACEHUB_USERDATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("user_id", null);
                editor.putString("auth_token", null);
                editor.putString("nickname", null);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            api = getApi();
        }
        return api;
    }

    //--------------------------------------------恢复对象----------------------------------------------------------------------
    public void restore() {
        if (user.restore()) {
            listApi.restore();
            messages = MessageDAO.findAll();
            for (List list : listApi.getLists()) {
                for (Emoticon emoticon : list.getEmoticons()) {
                    emoticonApi.updateCollect(true, emoticon);
                }
            }
        }
    }

    //--------------------------------------退出登录----------------------------------------------------------------------------
    public void logout() {
        listContainer = new HashMap<>();

        KeyValueDAO.save("modified_at", "-2");
        List recent = ListDAO.findBy("UID", "recent");
        if (recent == null) {
            recent = new List("recent");
            recent.saveToDB();
        }
        listApi.setLists(new Vector<List>());
        listContainer.put("recent", recent);
        user = new User(client, context);
        SharedPreferences sharedPref = context.getSharedPreferences("FACEHUB_USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("auth_token");
        editor.apply();
    }

    public boolean isQQInstalled() {
        return true;
    }

    public boolean isWeiboInstalled() {
        return true;
    }

    //-----------------------------------从服务端获取推荐列表的Theme--------------------------------------------------------------------------
    public ArrayList<ListTheme> getListThemes() {
        return listThemes;
    }

    /**
     * The cached themes are cleared before the request goes out, so getListThemes returns an empty
     * list until a successful reply arrives.
     */
    public void getListThemesFromServer() {
        listThemes.clear();
        String url = HOST + "/lists/lib";
        Header[] reqHeaders = {new BasicHeader("accept", "application/json")};
        RequestParams params = user.getParams(true);
        params.put("type", "Recommend");
        client.get(context, url, reqHeaders, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Themes are appended in server order from each entry's id and name, and then
                    // one get_themes event tells listeners to read getListThemes; a reply whose
                    // status is not ok posts no event.
                    if (response.getString(status).equals(ok)) {
                        JSONArray jsonArray = response.getJSONArray("lists");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ListTheme listTheme = new ListTheme();
                            listTheme.id = jsonArray.getJSONObject(i).getString("id");
                            listTheme.name = jsonArray.getJSONObject(i).getString("name");
                            listThemes.add(listTheme);
                        }
                        ResultEvent event = new ResultEvent(ResultEvent.Type.get_themes);
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("float", "拉取推荐列表成功，json出错 : " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception("" + throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(new Exception(throwable + " \nerror message : " + errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFail(new Exception(throwable + " \nresponse string : " + responseString));
            }

            // The three failure overloads all end here and post one get_themes event with a fail
            // status and app_error.
            private void onFail(Exception e) {
                ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error), ResultEvent.Type.get_themes);
                EventBus.getDefault().post(event);
                Logger.e("float", "拉取推荐列表出错 : " + e);
            }
        });
    }

    //--------------------------------------------拉取Banners到首页---------------------------------------------------------------------
	public ArrayList<BannerEmoticon> getBannerEmoticons() {
		return bannerEmoticons;
	}
    /**
     * Rebuilds the banner list from scratch, skipping entries that throw during parsing or lack a
     * usable banner_id. The whole array, skipped entries included, is then saved as raw text so
     * that restoreBannersJson can rebuild the list offline.
     */
    public void parseBannersJson(JSONArray bannersJson) {
        bannerEmoticons.clear();
        for (int i = 0;i < bannersJson.length();i++){
            try {
                JSONObject jo = (JSONObject) bannersJson.get(i);
                BannerEmoticon bannerEmoticon = bannerFactoryByJson(jo);
                if (bannerEmoticon == null) continue;
                bannerEmoticons.add(bannerEmoticon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KeyValueDAO.save(KeyValueDAO.BANNERS_KEY, bannersJson.toString());
    }

    /**
     * Returns null when the stored text is not a valid JSON array, which makes the offline path
     * skip parsing.
     */
    private JSONArray restoreBannersJson() {
        JSONArray bannerJson;
        String s = KeyValueDAO.find(KeyValueDAO.BANNERS_KEY);
        try {
            bannerJson = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("banner_emo", "恢复Banner出错 : " + e);
            bannerJson = null;
        }
        return bannerJson;
    }
/**
 * 由Banner的JSON构建BannerEmoticon,id有误时返回null
 **/
    public BannerEmoticon bannerFactoryByJson(JSONObject bannerJson) {
        BannerEmoticon bannerEmoticon = new BannerEmoticon();
        String id;
        try {
            id = bannerJson.getString("banner_id");
            bannerEmoticon.setId(id);

        } catch (Exception e) {
            Logger.e("banner_emo", "格式化BannerJson出错,id有误 : " + e);
            return null;
        }
        // Fields after the id are best effort: the first lookup that throws stops the rest, and
        // the partly filled banner is still returned, so name, type, content or emoticon may be
        // left unset. The emoticon is built through the singleton from getApi rather than through
        // this instance.
        try {
            if (bannerJson.has("banner_name")) bannerEmoticon.setName(bannerJson.getString("banner_name"));
            bannerEmoticon.setType(bannerJson.getString("type"));
            bannerEmoticon.setContent(bannerJson.getString("content"));
            bannerEmoticon.setEmoticon(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson2Banner(bannerJson,id));
        } catch (Exception e) {
            Logger.e("banner_emo", "格式化BannerJson出错 : " + e);
        }
        return bannerEmoticon;
    }


    /**
     * Offline, the cached JSON is parsed again and get_banners is posted with the current list,
     * which keeps its earlier contents when no cache can be read. Online, the banner endpoint is
     * fetched and the list is replaced on success.
     */
    public void getBannerFromServer() {
        if (NetworkType_2 == NetworkType.None){
            JSONArray restoredJson = restoreBannersJson();
            if (restoredJson != null) parseBannersJson(restoredJson);
            ResultEvent resultEvent = new ResultEvent(ResultEvent.Type.get_banners);
            resultEvent.bannerEmoticons = bannerEmoticons;
            EventBus.getDefault().post(resultEvent);
            Logger.e("banner_emo", "没网，不拉取Banner");
        }else{
            String url = HOST+"/v2/banner";
            RequestParams params = user.getParams(true);
            client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only an ok status replaces the list and posts the success event; any
                        // other status posts nothing.
                        if(response.get("status").toString().equals("ok"))
                        {
                            JSONArray bannersJson = (JSONArray) (response.get("data"));
                            parseBannersJson(bannersJson);

                            LogEx.fastLog("banner size : "+bannerEmoticons.size());
                            Logger.i("banner_emo", "Banner拉取成功,size : " + bannerEmoticons.size());
                            ResultEvent resultEvent = new ResultEvent(ResultEvent.Type.get_banners);
                            resultEvent.bannerEmoticons = bannerEmoticons;
                            EventBus.getDefault().post(resultEvent);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("banner_emo", "拉取Banners出错 : " + e);
                        ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error), ResultEvent.Type.get_banners);
                        EventBus.getDefault().post(resultEvent);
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
                private void onFail(Exception e) {
                    Logger.e("banner_emo", "拉取Banners出错 : " + e);
                    ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail, Status.Message.server_denied), ResultEvent.Type.get_banners);
                    EventBus.getDefault().post(resultEvent);
                }
            });
        }
    }

    //--------------------------------------------拉取Messages-------------------------------------------------------------------------------
    public void getMessageFromServer() {
        // Does nothing unless the user is logged in, so logged-out sessions send no request and
        // post no event.
        if (user.isLoginin()) {
            String url = HOST + "/messages/user";
            RequestParams params = user.getParams(true);
            client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        ArrayList<Message> msgs = new ArrayList<>();
                        if (response.getString(status).equals(ok)) {
                            JSONObject messagesObj = response.getJSONObject("messages");
                            // Only values that are JSON objects become messages, and messages
                            // whose body_type is 2 are dropped.
                            Iterator iterator = messagesObj.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                if (messagesObj.get(key) instanceof JSONObject) {
                                    JSONObject msg_obj = messagesObj.getJSONObject(key);
                                    Message msg = new Message(msg_obj);
                                    if(msg.body_type != 2)
                                    msgs.add(msg);
                                }
                            }
                            // Each fetched message is saved and appended to the in-memory list
                            // without checking for entries already held, so a repeated fetch of
                            // the same message adds it again.
                            for (int i = 0; i < msgs.size(); i++) {
                                MessageDAO.save(msgs.get(i));
                                messages.add(msgs.get(i));
                            }
                            // hasNewMessage looks at every held message, not only the ones just
                            // fetched, so an older unread message also triggers new_message.
                            if (hasNewMessage()) {
                                ResultEvent event = new ResultEvent(ResultEvent.Type.new_message);
                                EventBus.getDefault().post(event);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures only go through the library's default handling; no event is posted and
                // the message list is left unchanged.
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

    public ArrayList<Message> getMessage() {
        return messages;
    }

    /**
     * Returns true as soon as one message has read set to false; an empty list gives false.
     */
    public boolean hasNewMessage() {
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).read) return true;
        }
        return false;
    }

    //------------------------------------------意见反馈-------------------------------------
    public void sendFeedback(String feedback, String contact) {
        RequestParams params = user.getParams(true);
        params.add("user_comments", feedback);
        params.add("user_contact", contact);
        getMessage().add(MessageDAO.sendMessage(feedback));
        client.post(HOST + "/users/feedback", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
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
    //----------------------------------------------获取版本号---------------------------------------------------------
    public void getVersionFromServer() {
        String url = HOST + "/getVersion";
        RequestParams params = user.getParams(true);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        String script = "";
                        try {
                            script = response.getString("script");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (script.contains("force_upgrade")) {
                            ForceUpgradeEvent forceUpgradeEvent = new ForceUpgradeEvent();
                            EventBus.getDefault().post(forceUpgradeEvent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

//-----------------------------------------------拉取Splash和Popup------------------------------------------
    public void getSplashFromServer() {
        String url = HOST + "/getNotification";
        RequestParams params = user.getParams(false);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString(status).equals(ok)) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("splash")) {
                            JSONObject splash = data.getJSONObject("splash");
                            final String filename = "splash" + splash.getString("id");
                            // The file check depends on DownloadService.DIR, which setContext sets
                            // from the first context.
                            if(!new File(DownloadService.DIR.getAbsolutePath().concat(filename)).exists())
                            DownloadService.download(splash.getString("url"),filename , new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object response) {
                                    File splashFile = (File) response;
                                    try {
                                        SplashScreenDAO.set(splash.getString("url"), splashFile.getAbsolutePath(), splash.getLong("start"), splash.getLong("end"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                        if (data.has("popup")) {
                            JSONObject popup = data.getJSONObject("popup");
                            final String filename = "popup" + popup.getString("id");//文件名带id,本地没有该文件时才下载
                            if(!new File(DownloadService.DIR.getAbsolutePath().concat(filename)).exists())
                            DownloadService.download(popup.getString("url"), filename, new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object response) {
                                    File popupFile = (File) response;
                                    // web_url is optional; when it is absent or unreadable, the
                                    // popup is stored with an empty web URL.
                                    String webUrl = "";

                                    try {
                                        webUrl = popup.getString("web_url");
                                    } catch (Exception e1) {
                                    }
                                    try {
                                        // The remaining string arguments are passed as empty
                                        // strings.
                                        PopupDAO.set(popup.getString("url"), popupFile.getAbsolutePath(), popup.getLong("start"), popup.getLong("end"), "", "", webUrl, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFail(statusCode);
            }

            // Each failure overload only logs the status code here; nothing is downloaded or
            // stored.
            private void onFail(int statusCode) {
                Logger.e("hehe", "拉取Splash和Popup失败."+statusCode);
            }
        });
    }

    /**
     * Reads what SplashScreenDAO holds, which getSplashFromServer fills after a download
     * completes; it starts no request.
     */
    public String getSplash(){
        return SplashScreenDAO.get();
    }

    /**
     * Reads what PopupDAO holds, filled by the popup branch of getSplashFromServer; it starts no
     * request.
     */
    public PopupDAO.Popup getPopup(){
        return PopupDAO.get();
    }

}
