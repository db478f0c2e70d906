/*
 * Acts as the app-wide singleton that owns one shared AsyncHttpClient, the current User and the
 * per-feature API helpers built on them, and calls the emoticon service directly for themes,
 * banners, messages, feedback, version checks, splash and popup notifications and VIP charging.
 * Static init (or setContext) must run before the first getApi call, because the constructor
 * throws without a context and getApi then only logs and returns null. Network callbacks report
 * outcomes by posting ResultEvent objects on the default EventBus or through a supplied
 * ResultHandlerInterface. Local state such as the cache counter, grade prompt counters, banners
 * and messages lives in fields and is persisted through SharedPreferences or the DAO classes.
 */
package com.bellatec.facehub.http.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.api.FavorTagDao;
import com.bellatec.facehub.api.Recommend;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.db.dao.MessageDAO;
import com.bellatec.facehub.db.dao.PopupDAO;
import com.bellatec.facehub.db.dao.SplashScreenDAO;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.http.qqapi.QQ;
import com.bellatec.facehub.http.wbapi.Weibo;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.BannerEmoticon;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.ListTheme;
import com.bellatec.facehub.models.Message;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.dialog.LeadGradeDialog;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.wxapi.Wechat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacehubApi {
    /**
     * Prefix for the request URLs built in this class; chargeVip builds its URL from a full
     * literal instead of this constant.
     */
    public static final String HOST = "https://www.emoji-service.example";
    public static final String UPLOADHOST = "http://upload.qiniu.com/";
    public static final String QQ_PACK_NAME = "com.tencent.mobileqq";
    public static final String QQ_PACK_NAME_JP = "com.tencent.qq.kddi";
    public static final String QQ_PACK_NAME_LT = "com.tencent.qqlite";
    public static final String QQ_PACK_NAME_I = "com.tencent.mobileqqi";
    public static final String WB_PACK_NAME = "com.sina.weibo";
    public static final String WX_PACK_NAME = "com.tencent.mm";
    public static final String ALI_PACK_NAME = "com.eg.android.AlipayGphone";
    public static final String WX_JUMP_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String TIMELINE_JUMP_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String ALIPAY_ACTIVITY_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String QQ_JUMP_ACTIVITY_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    /**
     * JSON key and expected value checked by getListThemesFromServer; the other handlers compare
     * against the same text written as literals.
     */
    static final String status = "status";
    static final String ok = "ok";
    static final int RENCENTSIZE=60;
    /**
     * Singleton instance assigned only by getApi(); it stays null while construction keeps
     * throwing, so every later getApi() call retries construction.
     */
    static FacehubApi api = null;
    /**
     * Read by getBannerFromServer: when it is None the banners are rebuilt from the locally saved
     * JSON instead of being requested. It defaults to Wifi and is public so other code can update
     * it.
     */
    public static NetworkType NetworkType_2=NetworkType.Wifi;
    public enum NetworkType{
        None,Wifi,Mobile
    }
    /**
     * Held statically through setActivity and handed back by getActivity.
     */
    private static Activity activity;
    /**
     * Name of the SharedPreferences file that stores the cache counter under the key "value".
     */
    static final String CACHE = "CACHE";
    /**
     * -1 means the value has not been loaded yet; getFakeCacheSize reads it from preferences on
     * first use.
     */
    int fakeCacheSize = -1;
    public QQ qq;
    public Wechat wechat;
    public Weibo weibo;
    private EmoticonApi emoticonApi;
    private PackageApi packageApi;
    private PackageDetailApi packageDetailApi;
    private ListApi listApi;
    private BannersApi bannersApi;
    private CommentApi commentApi;
    /**
     * Cleared and refilled by parseBannersJson. The same list object is returned by
     * getBannerEmoticons and attached to get_banners events, so holders of it see later refills.
     */
    private ArrayList<BannerEmoticon> bannerEmoticons=new ArrayList<BannerEmoticon>();
    /**
     * Same list object is returned by getListThemes; it is emptied when a fetch starts and filled
     * when the response arrives.
     */
    private ArrayList<ListTheme> listThemes=new ArrayList<ListTheme>();
    public SectionApi sectionApi;
    public Recommend recommend;
    private User user;
    /**
     * Static context used for preferences, the User and requests; setContext stores only the first
     * one given and ignores later calls.
     */
    private static Context context;
    private AsyncHttpClient client;
    //打分广告
    private boolean hasGraded = false;
    /**
     * Counter raised by updateGradeRage. -1 means restoreGradeRage has not run yet, in which case
     * the first update brings it to 0.
     */
    private int gradeRage = -1;
    /**
     * Time of the last grade prompt in milliseconds since the epoch; 0 means never, so the 48-hour
     * check passes on the first prompt.
     */
    private long lastLeadTime = 0;
    private HashMap<String,Emoticon> emoticonContainer=null;
    /**
     * Created on first use by getListContainer and replaced by logout; it holds lists keyed by
     * UID, and the constructor and logout always put a "recent" entry in it.
     */
    private HashMap<String,List> listContainer=null;
    /**
     * Replaced by restore() with the messages stored in MessageDAO; getMessageFromServer and
     * sendFeedback append to it.
     */
    private ArrayList<Message> messages;
    public enum Type {
        GET, POST, PUT, DELETE
    }

    /**
     * Builds every helper in dependency order: the shared client first, then the User on that
     * client and context, then the helper APIs, which all get the same client and most of them the
     * same User. ListApi also gets the EmoticonDAO map returned by getEmoticonContainer.
     */
    private FacehubApi() throws Exception {
        Logger.i("api","create facehub api");
        // getApi catches this exception, so a missing context surfaces as a null api rather than a
        // crash.
        if (context == null)
            throw new Exception("Need set context");

        client = new AsyncHttpClient();
        wechat = new Wechat();
        weibo = new Weibo();
        qq = new QQ();

        // Must exist before the helper APIs below, since they are constructed with it.
        user = new User(client,context);

        emoticonApi=new EmoticonApi(client,user);
        bannersApi=new BannersApi(client,user);
        packageApi=new PackageApi(client,user);
        sectionApi=new SectionApi(client,user);
        recommend=new Recommend(client);
        commentApi=new CommentApi(client,user);
        packageDetailApi=new PackageDetailApi(client,user);
        listApi=new ListApi(client,emoticonApi, getEmoticonContainer());
        messages=new ArrayList<Message>();
        // Registration makes the onEvent(Intent) and onEvent(ActivityResult) methods receive posts
        // from the default EventBus for the life of this instance.
        EventBus.getDefault().register(this);

        // Reuses the stored "recent" list if there is one; otherwise it is created and saved once,
        // so the container always holds a "recent" entry after construction.
        List l = ListDAO.findBy("UID", "recent");
        if(l==null){
            l=new List("recent");
            l.saveToDB();
        }
        getListContainer().put("recent",l);//最近的表情包
    }


    public AsyncHttpClient getClient() {
        return client;
    }

    //缓存大小
    public int getFakeCacheSize() {
        if (fakeCacheSize < 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
            fakeCacheSize = sharedPreferences.getInt("value", 0);
        }
        return fakeCacheSize;
    }
    /**
     * Changes only memory; saveFakeCacheSize must be called for the value to survive a restart.
     */
    public void setFakeCacheSize(int size) {
        fakeCacheSize = size;
    }
    /**
     * Writes whatever the field holds; if neither the getter nor the setter has run, that is the
     * initial -1.
     */
    public void saveFakeCacheSize() {
        SharedPreferences sharedPref = context.getSharedPreferences(CACHE, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt("value", fakeCacheSize);
        edit.apply();
    }
    /**
     * Returns the stored counter widened to long; no files are measured here.
     */
    public long getCacheSize() {
        return getFakeCacheSize();
    }
    /**
     * Zeroes only the in-memory counter and always returns 0; it deletes no files and does not
     * persist the zero.
     */
    public int clearCache() {
        setFakeCacheSize(0);
        return 0;
    }


    /**
     * Loads the three grade values from the "grade_lead" preferences, defaulting to 0, false and 0
     * when absent.
     */
    public void restoreGradeRage(Context con){
        SharedPreferences sharedPreferences = con.getSharedPreferences("grade_lead", Context.MODE_PRIVATE);
        gradeRage = sharedPreferences.getInt("grade_rage", 0);
        hasGraded = sharedPreferences.getBoolean("has_graded", false);
        lastLeadTime = sharedPreferences.getLong("last_lead_time", 0);
    }
    //打分怒气值
    public void updateGradeRage(Context con){
        gradeRage++;
        if (!hasGraded) {
            if (gradeRage >= Constants.RAGE_MAX) {
                //判断lastLeadTime大于48小时
                if (System.currentTimeMillis() - lastLeadTime > 172800000) {
                    // The dialog needs a support FragmentManager, so any other kind of context
                    // gets no dialog.
                    if (con instanceof FragmentActivity) {
                        LeadGradeDialog leadGradeDialog = new LeadGradeDialog();
                        leadGradeDialog.show(((FragmentActivity)con).getSupportFragmentManager(), "lead_grade");
                    }
                    // The reset and the new timestamp happen even when no dialog was shown, so the
                    // next prompt waits another 48 hours either way.
                    gradeRage = 0;
                    lastLeadTime = System.currentTimeMillis();
                    SharedPreferences sharedPreferences = con.getSharedPreferences("grade_lead", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Only the timestamp is persisted here; the reset counter is written when
                    // saveRage is called.
                    editor.putLong("last_lead_time", lastLeadTime);
                    editor.apply();
                }
            }
        }
    }
    /**
     * Changes only the in-memory flag; while it is true updateGradeRage still counts but never
     * prompts.
     */
    public void setHasGraded(boolean has) {
        hasGraded = has;
    }
    /**
     * Uses the static context rather than a passed one, so setContext must have run.
     */
    public void saveRage(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("grade_lead", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("grade_rage", gradeRage);
        editor.apply();
    }


    public Vector<List> getLists() {
        return listApi.getLists();
    }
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
    public Recommend getRecommend() {
        return recommend;
    }
    public CommentApi getCommentApi(){return commentApi;}
    public User getUser() { return user; }
    /**
     * Returns EmoticonDAO's shared static map rather than the emoticonContainer field; the
     * constructor hands this same map to ListApi.
     */
    public HashMap<String,Emoticon> getEmoticonContainer(){
        return EmoticonDAO.allEmoticons;
    }
    public HashMap<String,List> getListContainer(){
        if(listContainer==null) listContainer =new HashMap<>();
        return listContainer;
    }
    public void getIndex() {
    }
    public void getAll() {
        listApi.getAll();
    }

    /**
     * Only the first context is stored, so DownloadService.DIR, the app's external files
     * directory, is set once; calls after that do nothing.
     */
    public static void setContext(Context con) {
        if(context==null) {
            context = con;

            //缓存下载路径初始化
            DownloadService.DIR = context.getExternalFilesDir(null);

            LogEx.fastLog("@@ AAAA:"+context.getExternalFilesDir(null).getAbsolutePath());
            LogEx.fastLog("@@ DIR :"+DownloadService.DIR.getAbsolutePath());
        }
    }
    public static Context getContext() { return  context;}
    public static Activity getActivity() { return  activity;}
    public static void setActivity(Activity a){activity =a;}

    /**
     * Must run before getApi(): it stores the context the constructor requires and initializes
     * EmoticonDAO and FavorTagDao.
     */
    public static void init(Context context) {
        setContext(context);
        EmoticonDAO.init();
        FavorTagDao.init();
    }

    /**
     * Receives Intents posted on the EventBus and forwards them to the Weibo helper.
     */
    public void onEvent(Intent intent) {
        weibo.onNewIntent(intent);
    }
    /**
     * Every activity result goes to the Weibo helper first; only the scanning request code gets
     * further handling here.
     */
    public void onEvent(ActivityResult r) {
        weibo.onActivityResult(r.requestCode, r.resultCode, r.data);
        switch (r.requestCode) {
            case Constants.SCANNING_REQUEST_CODE:
                if (r.resultCode  == Activity.RESULT_OK) {
                    // Expects a "bundle" extra holding "collect" and "result" strings.
                    Bundle b=r.data.getBundleExtra("bundle");
                    String c=b.getString("collect");
                    // A collect value of "true" means the scan collected an emoticon, and no login
                    // request is sent.
                    if(c!=null&&c.equals("true")){
                        //收藏了表情
                    }else {
                        Logger.v( "hehe", "发送扫码登录请求");
                        String result = b.getString("result");
                        // Splits the scanned text around "uid=", for example "abc?uid=42" gives
                        // ["abc?", "42"]. The guard leaves the switch when there is no "uid=" or
                        // nothing before it.
                        String[] parts = result.split("uid=");
                        if (parts.length < 2 || parts[0].isEmpty()) break;
                        String host=result.split("uid=")[0];
                        // Drops the single separator character before "uid=", so "abc?" becomes
                        // "abc"; the host is only logged.
                        host=host.substring(0,host.length()-1);
                        String uid = result.split("uid=")[1];
                        Log.d("uid", uid);

                        Logger.d("host",host);
                        String url= HOST + "/users/confirmWebAccess";
                        // The request carries the user's parameters plus the scanned uid; the
                        // handler overrides nothing, so the server's reply is not acted on.
                        RequestParams params = user.getJSONParams(true);
                        params.put("uid", uid);
                        client.post(url, params, new JsonHttpResponseHandler() {
                        });
                    }
                }
                break;
        }
    }

    /**
     * Creates the instance on first call and starts the splash and popup fetch once per successful
     * creation; on failure it logs and returns null.
     */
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
     * With true it works on the existing instance without creating one: lists are dropped, a new
     * User is built, and the stored user_id, auth_token and nickname are removed (putString with
     * null acts as remove). If no instance exists yet, the resulting exception is caught and
     * printed and null is returned.
     */
    public static FacehubApi getApi(boolean resetUser) {
        if (resetUser) {
            try {
                api.listApi.lists = null;
                api.user = new User(api.client,context);

                SharedPreferences sharedPref = context.getSharedPreferences("FACEHUB_USERDATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPref.edit();
                edit.putString("user_id", null);
                edit.putString("auth_token", null);
                edit.putString("nickname",null);
                edit.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            api = getApi();
        }
        return api;
    }

    /**
     * Runs only when the User restores a saved session: lists are restored, messages reloaded from
     * MessageDAO, and every emoticon in every list is marked as collected.
     */
    public void restore() {
        if (user.restore()) {
            listApi.restore();
            messages=MessageDAO.findAll();
            for (List l : listApi.getLists()) {
                for (Emoticon e : l.getEmoticons()) {
                    emoticonApi.updateCollect(true, e);
                }
            }
        }

    }
    //登出
    public void logout() {
        listContainer=new HashMap<>();

        KeyValueDAO.save("modified_at", "-2");

        List l = ListDAO.findBy("UID", "recent");
        if(l==null){
            l=new List("recent");
            l.saveToDB();
        }

        // The lists are emptied before "recent" is put back, so the container ends up with just
        // that entry.
        listApi.setLists(new Vector<List>());
        getListContainer().put("recent",l);

        user.reset(client, context);

        //删除auth_token
        SharedPreferences sharedPref = context.getSharedPreferences("FACEHUB_USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.remove("auth_token");
        edit.apply();
    }

    public boolean isQQInstalled() {
        return true;
    }

    public boolean isWeiboInstalled() {
        return true;
    }

    /**
     * Returns the shared list that getListThemesFromServer fills asynchronously; it is empty until
     * that response arrives.
     */
    public ArrayList<ListTheme> getListThemes() {

        return listThemes;
    }

    /**
     * Requests recommended lists and, on an "ok" status, fills listThemes and posts a get_themes
     * event. Failures post a get_themes event with a fail status.
     */
    public void getListThemesFromServer() {
        // Clearing happens before the request, so the list reads empty while the request runs and
        // stays empty if it fails.
        listThemes.clear();
        String url= HOST+"/lists/lib";
        Header[] headers=new Header[1];
        headers[0] = new BasicHeader("accept", "application/json");
        RequestParams params = user.getParams(true);
        params.put("type","Recommend");

        // Uses the overload that takes a context and explicit headers so the request asks for a
        // JSON reply.
        client.get(context, url, headers, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {

                try {
                    // Any status other than "ok" posts no event at all.
                    if(response.getString(status).equals(ok)){
                        JSONArray json=response.getJSONArray("lists");
                        for(int i=0;i<json.length();i++){
                            ListTheme t=new ListTheme();
                            // Each element needs both "id" and "name"; a missing one throws, which
                            // ends the loop, keeps the themes added so far and posts no success
                            // event.
                            t.id=json.getJSONObject(i).getString("id");
                            t.name=json.getJSONObject(i).getString("name");
                            listThemes.add(t);
                        }
                        ResultEvent event=new ResultEvent(ResultEvent.Type.get_themes);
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
                // All three failure overloads, for JSON object, JSON array and plain string
                // bodies, funnel into onFail.
                Exception e=new Exception(""+throwable);
                onFail(e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Exception e=new Exception(throwable+" \nerror message : "+errorResponse);
                onFail(e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Exception e=new Exception(throwable +" \nresponse string : " + responseString);
                onFail(e);
            }

            private void onFail(Exception e){
                // Failure events carry the app_error message together with the get_themes type.
                ResultEvent event = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error), ResultEvent.Type.get_themes);
                EventBus.getDefault().post(event);
                Logger.e("float", "拉取推荐列表出错 : " + e);
            }
        });
    }

    //banner相关
    public ArrayList<BannerEmoticon> getBannerEmoticons() {
        return bannerEmoticons;
    }
    /**
     * Replaces the banner list with the entries that parse. Elements whose access throws
     * JSONException are logged and skipped, and bannerFactoryByJson returns null for entries
     * without a usable id. The whole raw array is saved afterwards, skipped entries included, so
     * an offline restore parses the same input again.
     */
    public void parseBannersJson(JSONArray bannersJson){
        bannerEmoticons.clear();
        for (int i = 0; i < bannersJson.length(); i++) {
            try {
                JSONObject jo= (JSONObject) bannersJson.get(i);
                BannerEmoticon bannerEmoticon=bannerFactoryByJson(jo);
                if(bannerEmoticon!=null)
                    bannerEmoticons.add(bannerEmoticon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //保存BannersJson
        KeyValueDAO.save(KeyValueDAO.BANNERS_KEY, bannersJson.toString());
    }
    /**
     * Returns null when the stored text cannot be parsed as a JSON array, and callers then skip
     * parsing.
     */
    private JSONArray restoreBannersJson(){
        String s=KeyValueDAO.find(KeyValueDAO.BANNERS_KEY);
        JSONArray bannersJson=null;
        try {
            bannersJson=new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("banner_emo","恢复Banner出错 : "+e);
        }
        return bannersJson;
    }
    /**
     * Works in two stages. A missing or unreadable "banner_id" rejects the entry with null. Later
     * fields are filled best-effort: for example, an entry with "banner_id" but no "type" is still
     * returned, holding only its id and any name.
     */
    public BannerEmoticon bannerFactoryByJson(JSONObject bannerJson) {
        BannerEmoticon bannerEmoticon=new BannerEmoticon();
        String id;
        try{
            id=bannerJson.getString("banner_id");
            bannerEmoticon.setId(id);
        }catch (Exception e){
            Logger.e("banner_emo","格式化BannerJson出错,id有误 : "+e);
            return null;
        }
        try{
            if(bannerJson.has("banner_name")) bannerEmoticon.setName(bannerJson.getString("banner_name"));

            bannerEmoticon.setType(bannerJson.getString("type"));
            bannerEmoticon.setContent(bannerJson.getString("content"));
            // Goes through the singleton's EmoticonApi rather than the emoticonApi field.
            bannerEmoticon.setEmoticon(FacehubApi.getApi().getEmoticonApi().emoticonFactoryByJson2Banner(bannerJson,id));
        }catch (Exception e){
            Logger.e("banner_emo","格式化BannerJson出错 : "+e);
        }
        return bannerEmoticon;
    }
    /**
     * Offline, it rebuilds banners from the saved JSON and still posts a get_banners event.
     * Online, it fetches "/v2/banner", parses the "data" array and posts the same event type.
     */
    public void getBannerFromServer() {
        if(NetworkType_2==NetworkType.None){
            //恢复bannersJson
            JSONArray restoredJson = restoreBannersJson();
            // When nothing could be restored the previous banner list is left as it is, and the
            // event below still carries it.
            if (restoredJson != null) parseBannersJson(restoredJson);
            ResultEvent resultEvent = new ResultEvent(ResultEvent.Type.get_banners);
            resultEvent.bannerEmoticons=bannerEmoticons;
            EventBus.getDefault().post(resultEvent);
            Logger.e("banner_emo","没网，不拉取Banner");
            return;
        }

        String url = HOST + "/v2/banner";
        RequestParams params = user.getParams(true);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A status other than "ok" posts no event.
                    if (response.get("status").toString().equals("ok")) {
                        JSONArray bannersJson = (JSONArray) response.get("data");
                        parseBannersJson(bannersJson);
                        LogEx.fastLog("banner size : "+bannerEmoticons.size());
                        Logger.i("banner_emo","Banner拉取成功,size : "+bannerEmoticons.size());
                        ResultEvent resultEvent = new ResultEvent(ResultEvent.Type.get_banners);
                        resultEvent.bannerEmoticons=bannerEmoticons;
                        EventBus.getDefault().post(resultEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("banner_emo","拉取Banners出错 : "+e);
                    // Parse errors are reported as app_error, while transport failures below use
                    // server_denied.
                    ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail, Status.Message.app_error), ResultEvent.Type.get_banners);
                    EventBus.getDefault().post(resultEvent);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Exception e=new Exception(""+throwable);
                onFail(e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Exception e=new Exception(""+throwable);
                onFail(e);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Exception e=new Exception(""+throwable);
                onFail(e);
            }
            private void onFail(Exception e){
                Logger.e("banner_emo", "拉取Banners出错 : " + e);
                ResultEvent resultEvent = new ResultEvent(new Status(Status.Type.fail, Status.Message.server_denied), ResultEvent.Type.get_banners);
                EventBus.getDefault().post(resultEvent);
            }
        });
    }

    //messages
    public void getMessageFromServer() {
        if(user.isLoginin()) {
            RequestParams params = user.getParams(true);
            client.get(HOST + "/messages/user", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        ArrayList<Message> msgs = new ArrayList<Message>();
                        if (response.getString("status").equals("ok")) {
                            JSONObject messagesObj = response.getJSONObject("messages");
                            Iterator<?> keys = messagesObj.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                if (messagesObj.get(key) instanceof JSONObject) {
                                    JSONObject msg_obj = messagesObj.getJSONObject(key);
                                    Message msg = new Message(msg_obj);
                                    if (msg.body_type != 2)
                                        msgs.add(msg);
                                }
                            }
                            // Each kept message is saved through MessageDAO and appended to the
                            // in-memory list; the list is not checked for an existing entry first.
                            for (int i = 0; i < msgs.size(); i++) {
                                MessageDAO.save(msgs.get(i));
                                messages.add(msgs.get(i));
                            }
                            // The event is posted when any held message is unread, including older
                            // ones, not only those just fetched.
                            if (hasNewMessage()) {
                                //有新消息，发通知
                                ResultEvent event = new ResultEvent(ResultEvent.Type.new_message);
                                EventBus.getDefault().post(event);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Failures are passed to the library's default handling only; no event is posted.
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
     * Stops at the first unread message; an empty list gives false.
     */
    public boolean hasNewMessage() {
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).read) return true;
        }
        return false;
    }
    /**
     * The local message record is added before the post is sent, so it appears whatever the server
     * returns; the reply is not acted on.
     */
    public void sendFeedback(String message, String email) {
        RequestParams params = user.getParams(true);
        params.add("user_comments", message);
        params.add("user_contact", email);

        getMessage().add(MessageDAO.sendMessage(message));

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

    /**
     * On an "ok" reply it builds a Version and passes it to onResponse; a positive "force_update"
     * sets forceUpdate. Parse errors reach onError with status code 0, HTTP failures with their
     * code, and a status other than "ok" calls neither method.
     */
    public void getVersionFromServer(final ResultHandlerInterface resultHandlerInterface){
        String url = HOST + "/getVersion";
        RequestParams params = user.getParams(true);
        client.get(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getString("status").equals("ok")){
                        JSONObject j=response.getJSONObject("version");
                        Version v=new Version();
                        v.versionName=j.getString("version_id");
                        v.versionMsg=j.getString("update_message");
                        v.forceUpdate=j.getInt("force_update")>0;
                        v.versionCode=j.getInt("version_code");
                        v.url=j.getString("url");
                        resultHandlerInterface.onResponse(v);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(0, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFail(statusCode, throwable);
            }
            private void onFail(int statusCode,Throwable t){
                Exception e=new Exception("自动更新拉取失败 : " + t+"\nStatus code : "+statusCode);
                resultHandlerInterface.onError(e);
            }
        });
    }
    /**
     * Called once when the singleton is created. For each of "splash" and "popup" it names the
     * file by prefix plus id, for example id 7 gives "splash7", and downloads it only if that file
     * is absent from DownloadService.DIR. After a download it records the source url, local path,
     * start and end through the matching DAO. Download errors and request failures are only
     * ignored or logged.
     */
    public void getSplashFromServer(){
        String url=HOST + "/getNotification";
        RequestParams params = user.getParams(false);

        client.get(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getString("status").equals("ok")){
                        JSONObject d = response.getJSONObject("data");
                        if(d.has("splash")){
                            final JSONObject s = d.getJSONObject("splash");
                            String fileName="splash"+s.getString("id");
                            File file=new File(DownloadService.DIR, fileName);
                            // When the file already exists the DAO entry is not written again.
                            if(!file.exists()) {
                                DownloadService.download(s.getString("url"), fileName, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object object) {
                                        File file1 = (File) object;
                                        try {
                                            SplashScreenDAO.set(s.getString("url"),file1.getAbsolutePath(),s.getLong("start"),s.getLong("end"));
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
                        if(d.has("popup")){
                            final JSONObject p = d.getJSONObject("popup");
                            String fileName="popup"+p.getString("id");
                            File file=new File(DownloadService.DIR, fileName);
                            if(!file.exists()) {
                                DownloadService.download(p.getString("url"), fileName, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object object) {
                                        File file2 = (File) object;
                                        // "web_url" is optional; without it an empty string is
                                        // stored.
                                        String webUrl = "";
                                        try {
                                            webUrl = p.getString("web_url");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            PopupDAO.set(p.getString("url"), file2.getAbsolutePath(), p.getLong("start"), p.getLong("end"), "", "", webUrl, "");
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
            private void onFail(int statusCode){
                Logger.e("hehe","拉取Splash和Popup失败."+statusCode);
            }
        });
    }
    /**
     * Returns whatever SplashScreenDAO currently holds; the value is written only after a splash
     * download completes.
     */
    public String getSplash(){
        return SplashScreenDAO.get();
    }
    public PopupDAO.Popup getPopup(){
        return PopupDAO.get();
    }
    /**
     * Posts the month count as "package". On success it copies the fields of the "charge" object
     * into a WeChat PayReq and sends it; sendReq's result is only logged. The handler is called
     * only through onError.
     */
    public void chargeVip(final Context context, int month, final ResultHandlerInterface resultHandlerInterface){
        String url= "https://www.emoji-service.example/v2_5/charge";
        RequestParams params = user.getParams(true);
        params.put("package",month);
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogEx.fastLog("VIP开通 : "+response);
                try {
                    JSONObject jo=response.getJSONObject("charge");

                    // The context here is the method parameter, which hides the static field of
                    // the same name.
                    IWXAPI wxApi=getApi().wechat.getWXAPI(context);
                    PayReq payReq=new PayReq();
                    payReq.appId=jo.getString("appid");
                    payReq.partnerId=jo.getString("partnerid");
                    payReq.prepayId=jo.getString("prepayid");
                    payReq.packageValue=jo.getString("package");
                    payReq.nonceStr=jo.getString("noncestr");
                    payReq.timeStamp=jo.getString("timestamp");
                    payReq.sign=jo.getString("sign");

                    boolean result=wxApi.sendReq(payReq);
                    Logger.v("hehe","发起支付请求 : "+result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a complete "charge" object is reported with status code 0.
                    onFail(0, new Exception("获取订单成功，parse json出错! " + e));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFail(statusCode, throwable);
            }

            private void onFail(int statusCode, Throwable throwable) {
                Exception exception = new Exception("开通vip出错 : " + throwable + " ||Code : " + statusCode);
                resultHandlerInterface.onError(exception);
                Logger.e("hehe",""+exception);
            }
        });
    }
}
