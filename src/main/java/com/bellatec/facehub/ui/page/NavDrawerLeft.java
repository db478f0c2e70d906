/*
 * Builds the left navigation drawer as a FrameLayout that inflates its own layout, wires its
 * buttons and the user head to one shared click handler, and paints the profile area from the
 * current FacehubApi user. refresh is the one method that redraws the logged-in or logged-out
 * state; it runs once during construction and again when a subscribed EventBus event (login, pay,
 * list results, recent updates, logout) arrives. The view is registered with the default EventBus
 * only while attached to a window, so events posted while it is detached are not delivered and
 * refresh must be called directly. Clicks open activities, some only after a login check, and
 * several record an event through RecordOperation.
 */
package com.bellatec.facehub.ui.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.NicknameChangeEvent;
import com.bellatec.facehub.events.RecentUpdateEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.WechatPayEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.activitiy.AnliActivity;
import com.bellatec.facehub.ui.activitiy.InformationActivity;
import com.bellatec.facehub.ui.activitiy.LoginActivity;
import com.bellatec.facehub.activities.SettingsActivity;
import com.bellatec.facehub.ui.activitiy.TucaoActivity;
import com.bellatec.facehub.ui.activitiy.VIPActivity;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;

import de.greenrobot.event.EventBus;

public class NavDrawerLeft extends FrameLayout{
    /**
     * Hidden at the start of each refresh and made visible again only by the HeadDownloadEvent
     * handler while the user is logged in.
     */
    private SpImageView mUserHead;
    /**
     * Context given at construction; the click handler uses each clicked view's own context
     * instead.
     */
    private Context context;
    private View mainView;
    private LinearLayout drawerProfiles;
    /**
     * Every constructor hands its arguments to the matching FrameLayout constructor and then
     * builds the same content, so a drawer inflated from XML and one created in code end up
     * identical.
     */
    public NavDrawerLeft(Context context) {
        super(context);
        constructView(context);
    }

    public NavDrawerLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public NavDrawerLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    /**
     * FrameLayout has this four-argument constructor only from API 21, hence the TargetApi mark;
     * on older devices only the other constructors can be used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavDrawerLeft(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private void constructView(Context context) {
        this.context = context;
        // Inflating with a null root drops the layout_ attributes of the layout's root element, so
        // the child added next gets FrameLayout's default layout parameters.
        mainView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_left,null);
        this.addView(mainView);
        // These lookups succeed only because mainView was added as a child on the line before;
        // findViewById searches this view's own subtree.
        View loginBtn = findViewById(R.id.nav_drawer_login_btn);
        View vipBtn = findViewById(R.id.vip_btn);
        View messageBtn = findViewById(R.id.message_btn);
        View tucaoBtn = findViewById(R.id.tucao_btn);
        View scoreBtn = findViewById(R.id.market_score_btn);
        View anliBtn = findViewById(R.id.anli_btn);
        View settingBtn = findViewById(R.id.settting_btn);
        mUserHead = (SpImageView) findViewById(R.id.drawer_user_head);
        drawerProfiles = (LinearLayout) findViewById(R.id.nav_drawer_profiles);
        // One touch effect and one OnClick instance are shared by all buttons, and OnClick tells
        // them apart by view id, so a new button needs a listener line here and a case in OnClick.
        TouchEffect.OnTouchEffect1 onTouchEffect1 = new TouchEffect.OnTouchEffect1(0.7f);
        loginBtn.setOnTouchListener(onTouchEffect1);
        vipBtn.setOnTouchListener(onTouchEffect1);
        messageBtn.setOnTouchListener(onTouchEffect1);
        tucaoBtn.setOnTouchListener(onTouchEffect1);
        scoreBtn.setOnTouchListener(onTouchEffect1);
        anliBtn.setOnTouchListener(onTouchEffect1);
        settingBtn.setOnTouchListener(onTouchEffect1);
        OnClick onClick = new OnClick();
        loginBtn.setOnClickListener(onClick);
        vipBtn.setOnClickListener(onClick);
        messageBtn.setOnClickListener(onClick);
        tucaoBtn.setOnClickListener(onClick);
        scoreBtn.setOnClickListener(onClick);
        anliBtn.setOnClickListener(onClick);
        settingBtn.setOnClickListener(onClick);
        mUserHead.setOnClickListener(onClick);
        // The first paint happens before onAttachedToWindow registers for events, so the initial
        // state comes from whatever the user object holds at construction time.
        refresh();
        String versionString;
        // If Utils.getAppVersion throws, the label falls back to the app name alone instead of
        // failing construction; otherwise the two are joined with no separator, e.g. name X and
        // version 1.2 give X1.2.
        try {
            versionString = context.getString(R.string.app_name) + Utils.getAppVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
            versionString = context.getString(R.string.app_name);
        }
        ((TextView)findViewById(R.id.app_version)).setText(versionString);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From here on, EventBus delivers matching events to this object's handlers:
        // onEventMainThread methods run on the main thread, onEvent methods on the thread that
        // posted the event.
        EventBus.getDefault().register(this);
    }

    /**
     * The head is hidden and the VIP span cleared first so each call starts from a known state;
     * then one of two branches sets the labels, icons and colours for logged-in or logged-out.
     * Each logged-in call also issues downloadHeader and getUserInfo again, so every event handler
     * that calls refresh repeats those requests.
     */
    public void refresh(){
        mUserHead.setVisibility(View.GONE);
        findViewById(R.id.vip_span).setActivated(false);
        // VIP highlighting is decided before the login check, so it is applied in both branches.
        if (FacehubApi.getApi().getUser().isVip())
            ((View)findViewById(R.id.vip_span)).setActivated(true);
        if(FacehubApi.getApi().getUser().isLoginin()){
            findViewById(R.id.nav_drawer_login_btn).setVisibility(View.GONE);
            findViewById(R.id.nav_drawer_profiles).setVisibility(VISIBLE);
            // The head stays hidden here; it becomes visible only in the HeadDownloadEvent
            // handler.
            FacehubApi.getApi().getUser().downloadHeader();
            ((TextView)findViewById(R.id.user_name)).setText(FacehubApi.getApi().getUser().getNickname());
            ((TextView)findViewById(R.id.user_name)).setTextColor(getResources().getColor(R.color.main_text));
            // Counts, title and login-source icon are filled only when getUserInfo reports
            // success; the callback reads the fields from the shared user object rather than from
            // its argument, and onError leaves whatever those views showed before.
            FacehubApi.getApi().getUser().getUserInfo(new ResultHandlerInterface() {
                @Override
                public void onResponse(Object jsonObject) {
                    User user = FacehubApi.getApi().getUser();
                    int follow = user.follow;
                    int emo_count = user.emo_count;
                    int send_emo = user.send_emo;
                    String title = user.title;
                    User.Type user_source = user.user_source;

                    // VIP state is applied again because the fetched user info may change what
                    // isVip returns.
                    findViewById(R.id.vip_span).setActivated(false);
                    if (FacehubApi.getApi().getUser().isVip())
                        ((View)findViewById(R.id.vip_span)).setActivated(true);
                    // follow only chooses between a number and the placeholder; the number shown
                    // is the size of getLists(). E.g. follow 2 with 5 lists shows 5, while follow
                    // 0 shows the placeholder whatever the list size.
                    if (follow > 0)
                        ((TextView)findViewById(R.id.follow_theme_count)).setText(""+ FacehubApi.getApi().getLists().size());
                    else
                        ((TextView)findViewById(R.id.follow_theme_count)).setText(getResources().getString(R.string.none_user_data_face));
                    // Zero or negative counts show the placeholder string instead of a number;
                    // send_emo below follows the same rule.
                    if (emo_count > 0)
                        ((TextView)findViewById(R.id.total_favor_emoticon_count)).setText(""+emo_count);
                    else
                        ((TextView)findViewById(R.id.total_favor_emoticon_count)).setText(getResources().getString(R.string.none_user_data_face));
                    if (send_emo > 0)
                        ((TextView)findViewById(R.id.send_count)).setText(""+ send_emo);
                    else
                        ((TextView)findViewById(R.id.send_count)).setText(getResources().getString(R.string.none_user_data_face));
                    final TextView userType = (TextView) findViewById(R.id.user_type);

                    // A null title falls back to the unknown-type string.
                    if (title!= null)
                        userType.setText(title);
                    else
                        userType.setText(R.string.user_type_unknown);

                    ImageView loginType = (ImageView) findViewById(R.id.login_type);
                    // Made visible before the switch because an earlier refresh, or the default
                    // case, may have hidden it.
                    loginType.setVisibility(VISIBLE);
                    LogEx.fastLog("user_source:"+user_source);
                    // Only the four listed sources get an icon; any other User.Type hides the
                    // login-type image.
                    switch (user_source){
                        case QQ:
                            loginType.setImageResource(R.drawable.login_type_qq);
                            break;
                        case Weibo:
                            loginType.setImageResource(R.drawable.login_type_weibo);
                            break;
                        case Weixin:
                            loginType.setImageResource(R.drawable.login_type_wechat);
                            break;
                        case Phone:
                            loginType.setImageResource(R.drawable.login_type_phone);
                            break;
                        default:
                            loginType.setVisibility(GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
            ((ImageView)findViewById(R.id.vip_icon)).setImageResource(R.drawable.vip_center);
            ((TextView)findViewById(R.id.vip_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_available));
            ((ImageView)findViewById(R.id.message_icon)).setImageResource(R.drawable.message);
            ((ImageView)findViewById(R.id.tucao_icon)).setImageResource(R.drawable.tucao);
            ((TextView)findViewById(R.id.message_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_available));
            ((TextView)findViewById(R.id.tucao_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_available));
        }else{
            // Resets name, counts and title to placeholders, greys the VIP, message and tucao
            // entries, and sets the head background to the not-logged-in image, which only the
            // HeadDownloadEvent handler switches to the logged-in one.
            findViewById(R.id.nav_drawer_login_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_drawer_profiles).setVisibility(GONE);
            ((ImageView)findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_not_login);
            mUserHead.setImageResource(R.drawable.head_default);
            ((TextView)findViewById(R.id.user_name)).setText(getResources().getString(R.string.wild_user_name));
            ((TextView)findViewById(R.id.user_name)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
            ((TextView)findViewById(R.id.follow_theme_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView)findViewById(R.id.total_favor_emoticon_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView)findViewById(R.id.send_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView)findViewById(R.id.user_type)).setText(R.string.user_type_unknown);
            findViewById(R.id.login_type).setVisibility(GONE);
            ((ImageView)findViewById(R.id.vip_icon)).setImageResource(R.drawable.vip_center_grey);
            ((TextView)findViewById(R.id.vip_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
            ((ImageView)findViewById(R.id.message_icon)).setImageResource(R.drawable.message_grey);
            ((ImageView)findViewById(R.id.tucao_icon)).setImageResource(R.drawable.tucao_grey);
            ((TextView)findViewById(R.id.message_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
            ((TextView)findViewById(R.id.tucao_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
        }
    }

    /**
     * Updates only the name label and leaves the rest of the drawer as it is.
     */
    public void onEventMainThread(NicknameChangeEvent event) {
        ((TextView)findViewById(R.id.user_name)).setText(event.getNickname());
    }

    public void onEventMainThread(HeadDownloadEvent headerDownloadEvent){
        // Ignored while logged out, so a download that finishes after logout does not put a head
        // back on the drawer.
        if(FacehubApi.getApi().getUser().isLoginin()) {
            ((ImageView)findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_login);
            mUserHead.setVisibility(VISIBLE);
            Logger.v("hehe", "headerDownloadEvent.path : "+headerDownloadEvent.path);
            LogEx.fastLog("@@ 头像 navdrawer:"+headerDownloadEvent.path);
            mUserHead.displayCircleImage(headerDownloadEvent.path);
        }
    }

    public void onEventMainThread(WechatPayEvent event) {
        //微信支付完成后，刷新
        refresh();
    }

    public void onEventMainThread(ResultEvent resultEvent) {
        // getAll, add_emotion, remove_emotion and delete redraw everything; create updates only
        // the follow count from getLists().size(); new_message only shows the red point, which the
        // shown code hides again only on a message or tucao click; other types are ignored.
        switch (resultEvent.type) {
            case getAll:
                refresh();
                break;
            case create:
                ((TextView)findViewById(R.id.follow_theme_count)).setText(""+FacehubApi.getApi().getLists().size());
                break;
            case add_emotion:
                refresh();
                break;
            case remove_emotion:
                refresh();
                break;
            case delete:
                refresh();
                break;
            case new_message:
                LogEx.fastLog("有新消息");

                findViewById(R.id.message_red_point).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Triggers a full refresh, including new getUserInfo and downloadHeader requests when logged
     * in.
     */
    public void onEventMainThread(RecentUpdateEvent event) {
        refresh();
    }

    /**
     * Dispatches on the clicked view's id; ids without a case do nothing.
     */
    class OnClick implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The FragmentActivity casts below require the drawer to sit inside a
            // FragmentActivity, otherwise a ClassCastException is thrown on those clicks.
            Context context = v.getContext();
            Intent intent = null;
            switch (v.getId()){
                // No login check here; the head only becomes visible through the HeadDownloadEvent
                // handler while logged in.
                case R.id.drawer_user_head:
                    intent = new Intent(context,InformationActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.nav_drawer_login_btn:
                    intent = new Intent(context,LoginActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(v.getContext(), "登录- 个人页");
                    break;
                case R.id.vip_btn:
                    // VIP, message and tucao open their activity only after
                    // UtilMethods.isLoginConfirmed returns true.
                    if (UtilMethods.isLoginConfirmed((FragmentActivity)(v.getContext()))){
                        intent = new Intent(context,VIPActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.message_btn:
                    // Message and tucao behave the same: hide the local red point, post
                    // HideHeadRedEvent to other subscribers, and open TucaoActivity with
                    // show_welcome set to true; only the recorded event text differs.
                    if (UtilMethods.isLoginConfirmed((FragmentActivity)(v.getContext()))){
                        RecordOperation.recordEvent(context, "个人页按键-消息中心");
                        findViewById(R.id.message_red_point).setVisibility(View.GONE);
                        HideHeadRedEvent hideHeadRedEvent = new HideHeadRedEvent();
                        EventBus.getDefault().post(hideHeadRedEvent);
                        intent = new Intent(context,TucaoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("show_welcome", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.tucao_btn:
                    if (UtilMethods.isLoginConfirmed((FragmentActivity)(v.getContext()))){
                        RecordOperation.recordEvent(context, "个人页按键-反馈");
                        findViewById(R.id.message_red_point).setVisibility(View.GONE);
                        HideHeadRedEvent hideHeadRedEvent = new HideHeadRedEvent();
                        EventBus.getDefault().post(hideHeadRedEvent);
                        intent = new Intent(context,TucaoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("show_welcome", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.market_score_btn:
                    // Delegates to UtilMethods.goMarket with the drawer's own context; the event
                    // is recorded afterwards.
                    goMarket();
                    RecordOperation.recordEvent(context, "个人页按键-评分");
                    break;
                case R.id.anli_btn:
                    intent = new Intent(context,AnliActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(context, "个人页按键-安利");
                    break;
                case R.id.settting_btn:
                    intent = new Intent(context,SettingsActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(context, "个人页按键-设置");
                    break;
            }
        }
    }

    /**
     * As an onEvent handler this runs on the posting thread. Only a logout redraws; the two lines
     * after refresh set the same head images that refresh's logged-out branch sets, so they apply
     * even if the user object still reports being logged in.
     */
    public void onEvent(ExitEvent exitEvent){
        if (exitEvent.doLogout) {
            refresh();
            ((ImageView)findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_not_login);
            mUserHead.setImageResource(R.drawable.head_default);
        }
    }

    private void goMarket() {
        UtilMethods.goMarket(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        // Only a successful login redraws; any other status leaves the drawer as it is.
        if(loginEvent.status.type == Status.Type.ok){
            refresh();
        }
    }
}
