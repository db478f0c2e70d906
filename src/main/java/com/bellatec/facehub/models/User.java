/*
 * Models the app's current user. It holds the identity (id and token), profile fields and the
 * device "source" block, builds request parameters from them, and sends every HTTP call through
 * the shared AsyncHttpClient. The constructor registers the instance on the default EventBus and
 * calls reset, so restore must run afterwards to reload a saved id and token from the USERDATA
 * preferences. Phone login posts straight to the server, while third-party logins come back as an
 * AuthEvent to onEvent; all of them end in LoginResponseHandler, which stores and persists the
 * credentials, calls downloadHeader and posts a LoginEvent. save, uploadAvatar and getUserInfo
 * report through ResultHandlerInterface callbacks.
 */
package com.bellatec.facehub.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.events.AuthEvent;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.DownloadService;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    /**
     * Set by reset. Every HTTP request in this class goes through this client, including the
     * nested upload request in uploadAvatar.
     */
    private AsyncHttpClient client;
    private String id;
    private String token;
    /**
     * Set true by restore when a saved token exists, or by a successful login response; reset sets
     * it back to false. getUserInfo makes no request while it is false.
     */
    private boolean loginin;
    /**
     * Used for every SharedPreferences access and toast here; each reset call replaces it.
     */
    private Context mContext;
    private String nickname;

    /**
     * Stored by both Login overloads and copied into the success LoginEvent, so the receiver can
     * tell which screen started the login.
     */
    public Context loginContext;
    /**
     * Local file of the avatar. When it is non-null, downloadHeader reports this file and skips
     * the download.
     */
    private String avatar_path;
    private String avatar_url;


    /**
     * Read by getStringSex. Since the int default is 0, a user whose info has not been loaded
     * reads as the label for 0.
     */
    public int sex;
    /**
     * Set from the server's user info, or by save after the server accepts it; factoryByJson
     * replaces it with the current time if birth or sex is missing.
     */
    public long birth;




    /**
     * These four source fields make up the "source" block that getParams, getJSONParams and
     * getJsonParams attach to requests.
     */
    public  String platform = "Android";
    public  String app_version;
    public  String uuid;
    public  String model;


    /**
     * title, user_source and the three counters below are filled only by factoryByJson; a counter
     * of -1 means user info has not been loaded yet.
     */
    public String title=null;
    public Type user_source = null;
    public int follow=-1;//我的关注人数
    public int emo_count=-1;//仓库中的表情包的个数
    public int send_emo=-1;//我的好友中曾经发过表情的人的数目

    /**
     * Local time at which setVipExpire last ran, i.e. when the server's VIP data was applied.
     */
    private long mMInfoTimeStamp=0;
    /**
     * VIP expiry expressed on the local clock. It stays 0 until user info is loaded, so isVip is
     * false before that.
     */
    private long mVipExpire=0;

    public User(AsyncHttpClient c, Context context)
    {
        // Registration is what routes AuthEvent posts to onEvent. Nothing in this class
        // unregisters, so the instance keeps receiving events.
        EventBus.getDefault().register(this);
        reset(c, context);
    }
    
    public int getSex() {
        return sex;
    }

    /**
     * Values 0 and 1 map to the two labels; any other value falls to "unkonwn".
     */
    public String getStringSex() {
        String sexStr;
        switch (sex){
            case 0:
                sexStr="女";
                break;
            case 1:
                sexStr="男";
                break;
            default:
                sexStr="unkonwn";
        }
        return sexStr;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    /**
     * Setting a null path here makes the next downloadHeader call fetch the image from the URL
     * instead.
     */
    public void setAvatar(String avatar_path, String avatar_url)
    {
        this.avatar_path = avatar_path;
        this.avatar_url = avatar_url;
    }

    /**
     * Builds {"source":{platform,app_version,uuid,model}}, plus top-level auth_token and user_id
     * when needToken is true. org.json drops a key whose value is null, so a null app_version is
     * left out. A JSONException is printed and the partly filled object is returned.
     */
    public JSONObject getJsonParams(boolean needToken){

        JSONObject mainObj = new JSONObject();
        JSONObject subObj = new JSONObject();

        try {
            subObj.put("platform",platform);
            subObj.put("app_version",app_version);
            subObj.put("uuid",uuid);
            subObj.put("model", model);
            mainObj.put("source",subObj);
            if (needToken)
            {
                mainObj.put("auth_token", getToken());
                mainObj.put("user_id", getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObj;
    }

    public static final String USERDATA = "FACEHUB_USERDATA";

    /**
     * Only the presence of a saved token decides the result; the id is taken as stored and may be
     * null. The nickname falls back to "用户". avatar_url is not restored, only the local avatar
     * path.
     */
    public boolean restore()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
        String uid = sharedPref.getString("user_id", null);
        String token = sharedPref.getString("auth_token", null);
        boolean ret = false;
        // With no token the fields keep the defaults set by reset and loginin stays false.
        if (null != token)
        {
            id = uid;
            this.token = token;
            nickname = sharedPref.getString("nickname","用户");
            avatar_path = sharedPref.getString("avatar", null);
            loginin = true;
            ret = true;
        }
        return ret;
    }


   /**
    * Compares the local clock against mVipExpire, which setVipExpire has already shifted onto the
    * local clock.
    */
   public boolean isVip(){
       boolean b=false;
       if (System.currentTimeMillis()<mVipExpire){
           b=true;
       }
       Logger.d("hehe", "Is VIP ? : "+b);
       return b;
   }

    public long getVipExpire(){
        return mVipExpire;
    }

    /**
     * Keeps the remaining VIP time rather than the server's absolute date, so a skewed device
     * clock has no effect. For example, with server current 1,000,000 ms, expiry 1,600,000 ms and
     * local now 900,000 ms, mVipExpire becomes 1,500,000, which is 600,000 ms from now.
     */
    private void setVipExpire(long current,long vipEXpire){
        mMInfoTimeStamp=System.currentTimeMillis();
        mVipExpire=mMInfoTimeStamp+(vipEXpire-current);
    }

    public String getId()
    {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getAvatarPath()
    {
        return avatar_path;
    }

    public String getAvatarUrl()
    {
        return avatar_url;
    }

    public Context getContext()
    {
        return mContext;
    }

    public boolean isLoginin()
    {
        return loginin;
    }

    /**
     * Restores the default id and token and clears loginin, but leaves nickname, avatar, profile
     * and VIP fields as they were. It also refreshes model, app_version and uuid from the given
     * context.
     */
    public void reset(AsyncHttpClient c, Context context)
    {
        id = "54d58975989d8f565192ac4d";
        token = "YOUR_DEFAULT_AUTH_TOKEN";
        client = c;
        loginin = false;
        mContext = context;


        model = Utils.getModel();
        try {
            // If this throws, app_version keeps its previous value, which is null on the first
            // call.
            app_version = Utils.getAppVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uuid = Utils.getUuid(context);
    }

    /**
     * Sends the phone number together with the token-less source params. The handler only logs, so
     * callers get no result or error back.
     */
    public void getVerifyCode(String phone)
    {
        LogEx.fastLog("@@@ getVerifyCode:"+phone);
        RequestParams params = getParams(false);
        params.put("phone", phone);
        String url = "http://www.emojiserver.example/getCode";
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogEx.fastLog("@@@ onSuccess:"+statusCode+" response:"+response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogEx.fastLog("@@@ onFailure:"+statusCode+" response:"+errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                LogEx.fastLog("@@@ onFailure:"+statusCode+" response:"+errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogEx.fastLog("@@@ onFailure:"+statusCode+" response:"+responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * 验证手机号码
     * 可带 "+区号" 前缀，第一位必定为1，第二位为3、4、5、7或8，其后9位为0-9
     */
    public boolean isValidPhone(String phone)
    {
        // matches() must cover the whole input. For example, "+8613812345678" passes through
        // "+86", "1", "3" and then nine more digits, while "12812345678" fails on the second
        // digit.
        String str="(\\+\\d+)?1[34578]\\d{9}$";

        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Form-style params. Unlike getJSONParams, the source block goes in as a Map and JSON
     * streaming is not turned on.
     */
    public RequestParams getParams(boolean needToken)
    {
        RequestParams params = new RequestParams();
        if (needToken) {
            params.put("auth_token", token);
            params.put("user_id", id);
        }

        Map<String,String> source = new HashMap<String,String>();
        source.put("platform",platform);
        source.put("app_version",app_version);
        source.put("uuid",uuid);
        source.put("model",model);
        params.put("source", source);

        return params;
    }


    /**
     * Same content as getParams, but source is a JSONObject and the JSON streamer is on. This
     * keeps the nested "user" objects that the login methods add later structured in the body.
     */
    public RequestParams  getJSONParams(boolean needToken){
        RequestParams params = new RequestParams();
        if (needToken) {
            params.put("auth_token", token);
            params.put("user_id", id);
        }
        JSONObject jsonSource = new JSONObject();
        try
        {
            jsonSource.put("platform",platform);
            jsonSource.put("app_version",app_version);
            jsonSource.put("uuid",uuid);
            jsonSource.put("model",model);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.put("source", jsonSource);

        params.setUseJsonStreamer(true);
        return params;
    }

    /**
     * When not logged in, it calls onResponse at once with this unchanged user and makes no
     * request. A "status" other than "ok" gives onError(null), and a response without "status"
     * gives onError with the JSONException.
     */
    public void getUserInfo(final ResultHandlerInterface resultHandlerInterface){
        String url="https://www.emojiserver.example/users/user_info";
        RequestParams params=getParams(true);
        // Holds this User so the anonymous handler can fill it and pass it to onResponse.
        final User user1=this;

        if (!isLoginin()){
            resultHandlerInterface.onResponse(this);
        }else {
            LogEx.dumpReq(url, params);
            client.get(url, params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        if (response.get("status").equals("ok")){
                            // factoryByJson catches its own JSON errors, so a reply with missing
                            // fields is still reported through onResponse, partly filled.
                            factoryByJson(response,user1);
                            resultHandlerInterface.onResponse(user1);
                        }else {
                            resultHandlerInterface.onError(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultHandlerInterface.onError(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    resultHandlerInterface.onError(null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    resultHandlerInterface.onError(null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    resultHandlerInterface.onError(null);
                }
            });
        }


    }


    /**
     * Uses two independent try blocks. In the first, a missing key stops the block at that point
     * and leaves the remaining fields unchanged. The second reads birth and then sex; if either is
     * missing, birth ends up as the current time, even if it had already been read.
     */
    private void factoryByJson(JSONObject jsonObject,User user){
        JSONObject userInfoJsonObj=null;
        try {
            userInfoJsonObj=jsonObject.getJSONObject("user_info");
            user.follow=userInfoJsonObj.getInt("follow");
            user.emo_count=userInfoJsonObj.getInt("emo_count");
            user.send_emo=userInfoJsonObj.getInt("send_emo");
            user.title=userInfoJsonObj.getString("title");
            //获取server日期
            Date vipExpDate= DateUtils.stringToDate(userInfoJsonObj.getString("vip_expire"));
            Date currentDate=DateUtils.stringToDate(userInfoJsonObj.getString("current_time"));
            long vipExp=vipExpDate.getTime();
            long current=currentDate.getTime();
            setVipExpire(current,vipExp);

            String source=userInfoJsonObj.getString("user_source");
            // The value is lower-cased first, so "QQ" or "WeChat" also match. A value that matches
            // none of the four leaves user_source as it was.
            if (source.toLowerCase().equals("qq")){
                user.user_source=Type.QQ;
            }
            if (source.toLowerCase().equals("wechat")){
                user.user_source=Type.Weixin;
            }
            if (source.toLowerCase().equals("weibo")){
                user.user_source=Type.Weibo;
            }
            if (source.toLowerCase().equals("phone")){
                user.user_source=Type.Phone;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            user.birth=userInfoJsonObj.getLong("birth");
            user.sex=userInfoJsonObj.getInt("sex");
        } catch (JSONException e) {
            e.printStackTrace();
            user.birth=System.currentTimeMillis();
        }

    }

    /**
     * Works in two steps: it fetches an upload token using the user's id and token, then posts the
     * file as multipart with that token and the x: fields to the storage upload endpoint. On "ok"
     * it passes emoticon.avatar to onResponse. It does not change the avatar fields itself;
     * callers pass the URL on to save.
     */
    public void uploadAvatar(final String path, final ResultHandlerInterface resultHanlderInterface)
    {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("auth_token", token);
        String url = "https://www.emojiserver.example/v2_5/users/avatar_upload_token";
        client.get(url, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                try
                {
                    String qiniuBase = "http://upload.qiniu.com/";
                    // This local token is the upload token from the first reply and hides the auth
                    // token field; only id is taken from the user here.
                    String token = response.getString("uptoken");
                    File myFile = new File(path);
                    RequestParams params = new RequestParams();
                    // RequestParams.put with a File throws FileNotFoundException when the path is
                    // missing, and the catch below reports it through onError.
                    params.put("file", myFile);
                    params.put("token",token);
                    params.put("x:user_id",id);
                    params.put("x:type","avatar");
                    LogEx.fastLog("@@ upload avatar :"+path);
                    client.post(qiniuBase, params, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                        {
                            super.onSuccess(statusCode, headers, response);
                            try
                            {

                                if (response.getString("status").equals("ok"))
                                {
                                    LogEx.fastLog("@@ upload avatar response:"+response);
                                    JSONObject emoticon = response.getJSONObject("emoticon");
                                    String avatarUrl = emoticon.getString("avatar");
                                    resultHanlderInterface.onResponse(avatarUrl);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                LogEx.fastLog("@@ json error:"+e);
                                resultHanlderInterface.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                        {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+errorResponse);
                            resultHanlderInterface.onError(null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
                        {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+errorResponse);
                            resultHanlderInterface.onError(null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                        {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+responseString);
                            resultHanlderInterface.onError(null);

                        }
                    });
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    resultHanlderInterface.onError(e);
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    resultHanlderInterface.onError(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+errorResponse);
                resultHanlderInterface.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+errorResponse);
                resultHanlderInterface.onError(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogEx.fastLog("@@ onFailure:"+statusCode+" errResponse:"+responseString);
                resultHanlderInterface.onError(null);

            }
        });
    }
    /**
     * Sends the profile under "contents" along with the credentials as a PUT. The avatar is only
     * included when avatar_url is non-null. Local fields and preferences change only after the
     * server replies "ok", so a failed save keeps the old values.
     */
    public void save(final String nickname, final int sex, final long birth, final String avatar_path, final String avatar_url, final ResultHandlerInterface resultHanlderInterface)
    {
        RequestParams params = new RequestParams();
        try
        {
            JSONObject object = new JSONObject();
            object.put("nickname", nickname);
            object.put("sex",sex);
            object.put("birth",birth);
            if (avatar_url != null)
                object.put("avatar",avatar_url);
            LogEx.fastLog("@@ ");
            // The JSON puts come before the credential puts, so a JSONException also leaves out
            // user_id and auth_token; the request is still sent.
            params.put("contents", object);
            params.put("user_id", id);
            params.put("auth_token",token);
            LogEx.fastLog("@@ avatar url:"+avatar_url);
        } catch (JSONException e)
        {
            e.printStackTrace();
            LogEx.fastLog("@@ save params json error:"+e);
        }
        LogEx.fastLog("@@ save params for user:"+id);
        client.put("https://www.emojiserver.example/v2_5/users",params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                try
                {
                    if (response.get("status").equals("ok"))
                    {
                        LogEx.fastLog("@@ save response:" + response);
                        // Writes the same four keys that restore reads; sex and birth are not
                        // persisted.
                        SharedPreferences sharedPref = mContext.getSharedPreferences(USERDATA,mContext.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("user_id", id);
                        editor.putString("auth_token", token);
                        editor.putString("nickname", nickname);
                        editor.putString("avatar", avatar_path);
                        editor.apply();
                        // onResponse runs before the fields below are updated, so a listener that
                        // reads this User inside the callback still sees the old profile.
                        resultHanlderInterface.onResponse(response);
                        User.this.nickname = nickname;
                        User.this.sex=sex;
                        User.this.birth=birth;
                        User.this.avatar_path = avatar_path;
                        User.this.avatar_url = avatar_url;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    resultHanlderInterface.onError(e);
                    LogEx.fastLog("@@ save json error:"+e);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHanlderInterface.onError(null);
                LogEx.fastLog("@@ save failure:"+statusCode+" --:"+errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                resultHanlderInterface.onError(null);
                LogEx.fastLog("@@ save failure:"+statusCode+" --:"+errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                resultHanlderInterface.onError(null);
                LogEx.fastLog("@@ save failure:"+statusCode+" --:"+responseString);
            }
        });
    }

    /**
     * When the flag was never stored it counts as agreed (default true); when it is false a toast
     * asks the user to agree first.
     */
    public boolean isAgreed(){
        boolean isAgree=getContext().getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("isAgreed", true);
        if (!isAgree){
            Toast.makeText(mContext, "请阅读并同意用户协议 !", Toast.LENGTH_SHORT).show();
        }
        return isAgree;
    }

    public enum Type{
        Weibo,QQ,Weixin,Phone
    }

    /**
     * Only starts the platform's authorization flow; the outcome arrives later as an AuthEvent
     * handled by onEvent. Type.Phone matches no branch and does nothing here.
     */
    public void Login(Type loginType, Activity activity, Context resultContext){
        loginContext=resultContext;
        Logger.v("test","Login Type: "+loginType);
        if (loginType==Type.Weixin ){
            FacehubApi.getApi().wechat.getAuth(activity);
        }else if (loginType==Type.Weibo){
            FacehubApi.getApi().weibo.login(activity);
        }else if (loginType==Type.QQ){
            FacehubApi.getApi().qq.getAuth(activity);
        }
    }



    /**
     * The body is JSON because of getJSONParams, with the credentials nested under "user". The
     * result goes to the same LoginResponseHandler as the third-party logins.
     */
    public void Login(final String phone, String password, String type, String code, final Context resultContext)
    {
        this.loginContext = resultContext;
        RequestParams params = getJSONParams(false);
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("phone",phone);
            obj.put("password", password);
            // The code is added only when it is exactly four characters after trimming, but the
            // untrimmed value is sent; for example, " 1234" is sent with its leading space.
            if ((code != null) && (code.trim().length() == 4))
            {
                obj.put("code", code);
            }
            obj.put("type",type);
            params.put("user",obj);

            LogEx.fastLog("@@@ phone login:" + phone);
            client.post("https://www.emojiserver.example" + "/v2_5_phone_login",params,new User.LoginResponseHandler());

        } catch (JSONException e)
        {
            // A JSONException here means nothing is posted, so no LoginEvent follows.
            e.printStackTrace();
        }
    }

    /**
     * Branches on the case-sensitive event.type: "weixin" posts the code as form params; "weibo"
     * posts the id and token only when doLogin is set; "QQ" reads its fields from the API's qq
     * object rather than from the event. Any other type is ignored.
     */
    public void onEvent(AuthEvent event)
    {
        if (event.type.equals("weixin"))
        {
            // The only branch that uses form params (getParams plus add); the other two send a
            // JSON body.
            RequestParams params = getParams(false);
            params.add("code", event.code);
            LogEx.fastLog("wechate login code : "+event.code);
            client.post("https://www.emojiserver.example" + "/wechat_login",params,new User.LoginResponseHandler());
        }else if (event.type.equals("weibo"))
        {
            if (event.doLogin)
            {
                String uid = event.code;
                String token = event.token;
                RequestParams params = getJSONParams(false); //RequestParams 在 setUseJsonStreamer(true) 直接 json 化
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("weibo_id",uid);
                    obj.put("token",token);
                    params.put("user",obj);
                    client.post("https://www.emojiserver.example" + "/weibo_login",params,new User.LoginResponseHandler());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }else if (event.type.equals("QQ"))
        {
            String uid = FacehubApi.getApi().qq.uid;
            String token = FacehubApi.getApi().qq.token;
            String nickname = FacehubApi.getApi().qq.nickname;
            String avatar = FacehubApi.getApi().qq.avatar;
            RequestParams params = getJSONParams(false);
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("QQ_id", uid);
                obj.put("nickname", nickname);
                obj.put("avatar", avatar);
                params.put("user", obj);
                client.post("https://www.emojiserver.example"+"/qq_login", params, new User.LoginResponseHandler());
            }catch (JSONException e)
            {
            }
        }
    }

    /**
     * A known local path is reported at once through HeadDownloadEvent. Otherwise it downloads
     * avatar_url to a file named from the current millis plus id (millis 123 and id "abc" give
     * "123abc"), stores the path, rewrites the saved user data and then posts the event. A
     * download error posts a failed status instead.
     */
    public void downloadHeader()
    {
        if (avatar_path != null)
        {
            EventBus.getDefault().post(new HeadDownloadEvent(avatar_path));
        }else
        {
            DownloadService.download(avatar_url, System.currentTimeMillis() + id, new ResultHandlerInterface()
            {
                @Override
                public void onResponse(Object response)
                {
                    avatar_path = ((File) response).getAbsolutePath();
                    // Rewrites all four saved keys so that restore can later find the avatar file.
                    SharedPreferences sharedPref = mContext.getSharedPreferences(USERDATA,mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("user_id", id);
                    editor.putString("auth_token", token);
                    editor.putString("nickname", nickname);
                    editor.putString("avatar", avatar_path);
                    editor.apply();
                    EventBus.getDefault().post(new HeadDownloadEvent(avatar_path));
                }

                @Override
                public void onError(Exception e)
                {
                    EventBus.getDefault().post(new HeadDownloadEvent(new Status(Status.Type.fail, Status.Message.app_error)));
                }
            });
        }
    }

    /**
     * Handles the replies to all login routes. On "ok" it reads the four user fields before
     * assigning any of them, so a missing key changes no state and falls through to the catch,
     * which posts a failed LoginEvent.
     */
    class LoginResponseHandler extends JsonHttpResponseHandler
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            LogEx.fastLog("@@@ onSuccess:"+statusCode);
            try
            {
                if (response.getString("status").equals("ok"))
                {
                    JSONObject userObj = response.getJSONObject("user");
                    String uid = userObj.getString("id");
                    String auth_token = userObj.getString("auth_token");
                    String name = userObj.getString("nickname");
                    String avatar = userObj.getString("avatar");
                    id = uid;
                    token = auth_token;
                    nickname = name;
                    avatar_url = avatar;
                    // avatar_path is not cleared here, so if a path is still held from earlier,
                    // downloadHeader reports that file instead of downloading the new avatar_url.
                    loginin = true;
                    SharedPreferences sharedPref = mContext.getSharedPreferences(USERDATA, mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("user_id", id);
                    editor.putString("auth_token", token);
                    editor.putString("nickname", nickname);

                    // Sets the push alias to the new user id; the callback ignores the result.
                    JPushInterface.setAlias(mContext, id, new TagAliasCallback()
                    {
                        @Override
                        public void gotResult(int i, String s, Set<String> set)
                        {

                        }
                    });

                    // The credentials are saved before downloadHeader runs; its callback writes
                    // the same keys again with the avatar path added.
                    editor.apply();
                    downloadHeader();
                    FacehubApi.getApi().getMessageFromServer();

                    LoginEvent event = new LoginEvent();
                    event.loginContext = loginContext;
                    EventBus.getDefault().post(event);
                }else
                {
                    LoginEvent event = new LoginEvent(new Status(Status.Type.fail, Status.Message.server_denied));
                    // If the reply has no "msg", getString throws before the post, and the catch
                    // posts a failed event without a message instead.
                    event.msg = response.getString("msg");
                    EventBus.getDefault().post(event);
                    Logger.e("hehe", "登录失败 : "+response);
                }
            }catch (JSONException e) {
                Logger.e("hehe", "@@@ JSONException:" + e);
                EventBus.getDefault().post(new LoginEvent(new Status(Status.Type.fail, Status.Message.server_denied)));
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            onFail(statusCode, headers, throwable, "fail 1 : "+errorResponse);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
        {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            onFail(statusCode, headers, throwable, "fail 2 : "+errorResponse);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            super.onFailure(statusCode, headers, responseString, throwable);
            onFail(statusCode, headers, throwable, "fail 3 : "+responseString);
        }

        /**
         * All three failure overloads end here. Each posts the same server_denied status whatever
         * the status code, and msg is only logged.
         */
        private void onFail(int statusCode, Header[] headers, Throwable t, Object msg){
            EventBus.getDefault().post(new LoginEvent(new Status(Status.Type.fail, Status.Message.server_denied)));
            Logger.e("hehe", "登陆回调,失败! \nStatus Code : " + statusCode + " || Headers : " + headers + " || Exception : " + t+" || Other messages : "+msg);
        }
    }
}
