/*
 * Lets the user post a chosen emoticon image, with editable text, to Weibo through its status
 * upload endpoint. onCreate looks up the emoticon by the id in the intent extras and fills the
 * text box with a hashtag hint. It also checks the stored OAuth token and starts authorisation
 * when the token is missing or expired. Pressing send shows a loading dialog and calls
 * sendEmoticonWeibo; if the token is not valid, doSend is set so that a later successful AuthEvent
 * from the EventBus repeats the send. After a successful upload, the user name from the response
 * is saved as the shown nickname and a send record is added to the emoticon.
 */
package com.bellatec.facehub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.AuthEvent;
import com.bellatec.facehub.events.FinishActivityEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.http.wbapi.Weibo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import de.greenrobot.event.EventBus;

import in.srain.cube.util.LocalDisplay;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendWeiboActivity extends BaseActivity {

    private EditText weiboContent;
    private TextView countView;
    private FacehubApi api;
    private Resources resources;
    /**
     * Initial text put in the box, so each post starts with this hashtag unless the user deletes
     * it.
     */
    private String weiboHint="#面馆表情#";


    private Emoticon emoticon ;
    private TextView nickName;
    /**
     * True while a send waits on authorisation; the AuthEvent handler retries only when it is set,
     * and sendEmoticonWeibo clears it first.
     */
    private boolean doSend = false;
    /**
     * Created on each send click; the upload callbacks act on the result only when it is non-null.
     */
    private LoadingDialog loadingDialog;
    public static final int SHARE_LIST = 0;
    public static final int SHARE_EMOTICON = 1;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialised before setContentView because the layout holds a drawee view that
        // needs the image pipeline ready when it is inflated.
        Fresco.initialize(this);
        LocalDisplay.init(this);
        resources=getResources();
        // The API helper is given this activity as context and activity before getApi is read, so
        // later API and auth calls run against this screen.
        FacehubApi.setContext(this);
        FacehubApi.setActivity(this);

        api=FacehubApi.getApi();
        mContext=this;

        setContentView(R.layout.activity_send_weibo);


        View cancel=findViewById(R.id.cancel_weibo);
        TextView title = (TextView) findViewById(R.id.weibo_title);
        HelpMethods.stylizeTitle(title);
        nickName = (TextView) findViewById(R.id.weibo_nickname);
        setNickname();
        View changerAccounts = findViewById(R.id.change_account);
        changerAccounts.setOnClickListener(new OnChangeAccountClick());

        View send=findViewById(R.id.send_weibo);
        weiboContent=(EditText)findViewById(R.id.weibo_text);
        DynamicHeightDraweeView emoticonView=(DynamicHeightDraweeView)findViewById(R.id.emoticon_weibo);
        View gifFlag=findViewById(R.id.weibo_gif_flag);
        countView=(TextView)findViewById(R.id.weibo_text_count);

        HelpMethods.OnTouchEffect1 t1= new HelpMethods.OnTouchEffect1();
        cancel.setOnTouchListener(t1);
        send.setOnTouchListener(t1);

        cancel.setOnClickListener(new CancelClick());
//底下准备表情内容

        weiboContent.setText(weiboHint);
        // The cursor moves to the end so typing appends after the hint.
        weiboContent.setSelection(weiboContent.getText().length());
        weiboContent.addTextChangedListener(new Watcher());
        // The watcher is added after setText, so it never sees the hint; the first count is
        // therefore set by hand.
        countView.setText(""+weiboContent.getText().length());

        Bundle bundle = getIntent().getExtras();
        //底下这行代码是取得被点击的表情id.
        emoticon=api.getEmoticonContainer().get(bundle.getString("emoticonId"));

        send.setOnClickListener(new SendClick());

        //底下准备表情显示
        if (emoticon.getFormat() == Emoticon.Format.GIF) {
            gifFlag.setVisibility(View.VISIBLE);
        } else
            gifFlag.setVisibility(View.GONE);

        emoticonView.setStaticEmoticon(emoticon);
        // Registered for FinishActivityEvent and AuthEvent. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        doSend = false;

        // The result is ignored here, but an invalid token opens authorisation at once, so the
        // user can sign in before pressing send.
        isAuthorised();

    }

    /**
     * Returns true only when the stored token is non-empty and its expiry time has not passed.
     * Otherwise it starts Weibo authorisation with this activity and returns false; the outcome of
     * that arrives later as an AuthEvent.
     */
    private boolean isAuthorised(){
        FacehubApi.getApi().weibo.setContext(this);
        boolean isAuthorised = false;

            Oauth2AccessToken mAccessToken = Weibo.AccessTokenKeeper.readAccessToken(this);
            String token = mAccessToken.getToken();
            // A token that expires at time T still counts as valid while the current millis are
            // less than or equal to T.
            if (token != null && !token.equals("") && System.currentTimeMillis() <= mAccessToken.getExpiresTime()) {
                isAuthorised = true;
            } else {
                //重新授权
                FacehubApi.getApi().weibo.getSendAuth(this);
            }

        return isAuthorised;
    }

    //显示微博用户名。
    private void setNickname() {
        // A null or empty nickname hides the label rather than leaving a blank line.
        String nickname = getNickname();
        if (nickname != null && !"".equals(nickname)) {
            nickName.setText(nickname);
            nickName.setVisibility(View.VISIBLE);
        } else {
            nickName.setText("");
            nickName.setVisibility(View.GONE);
        }
    }

    private String getNickname() {
        return Weibo.AccessTokenKeeper.readNickname(this);
    }

    /**
     * Persists the name and refreshes the label right away.
     */
    private void saveUserName(String userName) {
        Weibo.AccessTokenKeeper.writeNickname(this, userName);
        setNickname();
    }

    /**
     * Closes this screen when another part of the app posts FinishActivityEvent; a failure to
     * finish is only logged.
     */
    public void onEvent(FinishActivityEvent event) {
        try {
            finish();
        } catch (Exception e) {
            HelpMethods.fastLog("打开浮窗关闭主activity出错 : " + e.toString(), HelpMethods.LogType.E);
        }
    }
    //为了自动发送用的接口。
    public void onEvent(AuthEvent event) {
        // Only Weibo events are handled. On success, the saved nickname is cleared because the
        // account may have changed, and a send held back by sendEmoticonWeibo runs now.
        if (event.type.equals("weibo") && event.status.type.equals(Status.Type.ok)) {
            saveUserName("");//清零
            if (doSend) {
                sendEmoticonWeibo();
            }
        } else if (event.type.equals("weibo") && event.status.type == Status.Type.fail) {
            // The dialog is closed only when a send was pending; otherwise the failure came from
            // the auth started in onCreate or by the change-account button.
            if (doSend && loadingDialog != null) {
                loadingDialog.closeInTime(1);
            }
            doSend = false;
            // Only user_cancel and app_error show a toast; other messages pass with no feedback.
            switch (event.status.message) {
                case user_cancel:
                    Toast.makeText(mContext, "您取消了微博授权!", Toast.LENGTH_SHORT).show();
                    break;
                case app_error:
                    Toast.makeText(mContext, "微博授权失败\n重新试试？", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Clearing doSend first and setting it again only when not authorised means a retry is pending
     * exactly when isAuthorised has just opened authorisation.
     */
    private void sendEmoticonWeibo() {
        HelpMethods.fastLog("发送微博请求");
        doSend = false;
        if (!isAuthorised()) {
            doSend = true;
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            Oauth2AccessToken mAccessToken = Weibo.AccessTokenKeeper.readAccessToken(this);
            String token = mAccessToken.getToken();
            // The image sent is always the emoticon's PNG path, also for GIF emoticons.
            File pic = new File(emoticon.getPngPath());

            params.add("source", FacehubApi.getApi().weibo.getAppKey());
            params.add("access_token", token);
            params.add("status", weiboContent.getText().toString());
            params.put("visible",0);
            try {
                // If the file is missing, the exception is only printed and the request goes out
                // without the pic parameter.
                params.put("pic", pic);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Log.v("hehe","source : "+FacehubApi.getApi().weibo.getAppKey());
            //底下开始发送微博。
            String url = "https://upload.api.weibo.com/2/statuses/upload.json";
            // The status text was already copied into params, so edits made while the request runs
            // are not sent.
            client.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    HelpMethods.fastLog("success!\n" + response.toString());
                    // The result is acted on only when a dialog exists; SendClick always creates
                    // one before calling sendEmoticonWeibo.
                    if (loadingDialog != null) {
                        loadingDialog.closeInTime(1);
                        // finish only schedules the close, so the steps below still run on this
                        // instance.
                        finish();
                        String userName = "";
                        try {
                            // The name comes from the response's user object: the top-level map
                            // gives user as a JSON string, which is parsed again to read name. If
                            // parsing fails, the name stays empty and saving it clears the
                            // nickname.
                            Map<String, String> map = HelpMethods.toMap(response);
                            String userJson = map.get("user");
                            JSONObject jsonObject = new JSONObject(userJson);
                            map = HelpMethods.toMap(jsonObject);
                            userName = map.get("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveUserName(userName);
                        HelpMethods.fastLog("User name : "+userName);
                        Toast.makeText(mContext, "分享成功!", Toast.LENGTH_SHORT).show();
                        emoticon.addSendRecord("weibo");
                    }
                }

                // The library picks one of the three failure overloads by response body type
                // (text, JSON array or JSON object); each one logs and ends in onFail.
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    HelpMethods.fastLog("fail!\n" + response + "\n" + throwable.toString());
                    onFail();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    HelpMethods.fastLog("fail!\n" + statusCode + "\n" + errorResponse + "\n" + throwable.toString());
                    onFail();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    HelpMethods.fastLog("fail!\n" + statusCode + "\n" + errorResponse + "\n" + throwable.toString());
                    onFail();
                }

                // Closes the dialog and shows a retry toast; the screen stays open so the user can
                // send again.
                private void onFail() {
                    if (loadingDialog != null) {
                        loadingDialog.closeInTime(1);
                        Toast.makeText(mContext, "发送失败QAQ\n再试一次?", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    class CancelClick implements View.OnClickListener{
        @Override
        public void onClick(View v){
            onBackPressed();
        }
    }

    class Watcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count includes the hint text, since it is part of the box content.
            countView.setText(""+s.length());
        }
    }
    //底下点击分享按钮
    class SendClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // A new dialog is made per click; a send held for authorisation keeps this same dialog
            // for the later callbacks to close.
            loadingDialog = new LoadingDialog();
            loadingDialog.show(getSupportFragmentManager(), null);
            sendEmoticonWeibo();
        }
    }
    //底下是拉起切换微博账号授权页面方法。
    class OnChangeAccountClick implements View.OnClickListener {
        /**
         * Marks a first tap; a second tap within 2000 ms opens authorisation to switch accounts,
         * and the flag then resets.
         */
        private boolean clicked1 = false;

        @Override
        public void onClick(View v) {
            if (!clicked1) {
                clicked1 = true;
                Toast.makeText(mContext, "再次点击标题，切换微博账号", Toast.LENGTH_SHORT).show();
                // Clears the flag after 2 seconds, so taps further apart start the sequence over.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked1 = false;
                    }
                }, 2000);
            } else {
                // mContext holds this activity, so the cast is to the activity itself; a
                // successful switch arrives as an AuthEvent and clears the nickname.
                FacehubApi.getApi().weibo.getSendAuth((Activity) mContext);
                clicked1 = false;
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result onto the EventBus so subscribers outside this class
        // receive it.
        EventBus.getDefault().post(new ActivityResult(requestCode,resultCode,data));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent itself is posted as an event for other subscribers to handle.
        EventBus.getDefault().post(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
