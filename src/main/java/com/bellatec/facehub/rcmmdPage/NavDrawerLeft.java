/*
 * A FrameLayout that builds the app's left navigation drawer and keeps its profile area in step
 * with the current user's login state. refresh() redraws the drawer from FacehubApi's user. When
 * logged in it fills name, counts, title and login-type icon through the getUserInfo callback;
 * when logged out it resets every field to placeholders and greys out messages and feedback.
 * EventBus handlers either call refresh() or patch single views. The view registers with the
 * default bus while constructed or attached, and unregisters on detach.
 */
package com.bellatec.facehub.rcmmdPage;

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
import com.bellatec.facehub.activities.AnliActivity;
import com.bellatec.facehub.activities.LoginActivity;
import com.bellatec.facehub.activities.SettingsActivity;
import com.bellatec.facehub.activities.TucaoActivity;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.Logger;
import com.bellatec.facehub.api.User;
import com.bellatec.facehub.api.Utils;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.RecentUpdateEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.views.SpImageView;

import de.greenrobot.event.EventBus;

/**
 * The drawer view; its buttons open activities and it repaints itself from bus events, so it must
 * be registered on the default EventBus to stay current.
 */
public class NavDrawerLeft extends FrameLayout {
    private View mainView;
    private LinearLayout drawerProfiles;
    /**
     * Kept from construction; the click handler reads the clicked view's own context instead.
     */
    private Context context;

    /**
     * All four constructors do nothing beyond the superclass call and constructView, so the drawer
     * behaves the same however it is inflated.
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
     * Only usable on API 21 and up, where the four-argument FrameLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavDrawerLeft(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    /**
     * Inflates the layout, wires the buttons, registers on the bus, paints the initial state and
     * sets the version label. The findViewById calls only work after addView, because the inflated
     * tree must already be a child of this view.
     */
    private void constructView(final Context context) {
        this.context = context;
        // Inflated with a null root, so the XML root's layout_* attributes are not applied and
        // addView gives it FrameLayout's default layout params.
        mainView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_left, null);
        addView(mainView);

        View loginBtn = findViewById(R.id.nav_drawer_login_btn);
        View messageBtn = findViewById(R.id.message_btn);
        View tucaoBtn = findViewById(R.id.tucao_btn);
        View scoreBtn = findViewById(R.id.market_score_btn);
        View anliBtn = findViewById(R.id.anli_btn);
        View settingBtn = findViewById(R.id.settting_btn);
        drawerProfiles = (LinearLayout) findViewById(R.id.nav_drawer_profiles);


        // Each button gets its own touch-effect instance, with the same 0.7f argument for all six.
        loginBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        messageBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        tucaoBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        scoreBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        anliBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        settingBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));


        // One OnClick class handles all six buttons and dispatches on the view id, so a new button
        // needs a new case there.
        loginBtn.setOnClickListener(new OnClick());
        messageBtn.setOnClickListener(new OnClick());
        tucaoBtn.setOnClickListener(new OnClick());
        scoreBtn.setOnClickListener(new OnClick());
        anliBtn.setOnClickListener(new OnClick());
        settingBtn.setOnClickListener(new OnClick());
        // Registered here and while attached; unregistered on detach so the bus does not keep
        // the view and its context alive.
        EventBus.getDefault().register(this);

        // Fills the drawer for whoever is logged in right now; later changes arrive through the
        // bus handlers.
        refresh();

        {
            String vName;
            try{
                // Label is the app name followed directly by the version string. If reading the
                // version throws anything, the label falls back to the bare app name.
                vName = context.getString(R.string.app_name)+ Utils.getAppVersion(context);
            }catch(Exception e){
                e.printStackTrace();
                vName = context.getString(R.string.app_name);
            }
            TextView appVersion = (TextView) findViewById(R.id.app_version);
            appVersion.setText(vName);
        }
    }

    /**
     * Repaints every drawer field from FacehubApi's user. It is safe to call repeatedly because
     * each branch sets every view it touches. The head image is hidden first and only made visible
     * again by onEventMainThread(HeadDownloadEvent).
     */
    public void refresh() {
        findViewById(R.id.drawer_user_head).setVisibility(GONE);
        if (FacehubApi.getApi().getUser().isLoginin()) {
            findViewById(R.id.nav_drawer_login_btn).setVisibility(GONE);
            findViewById(R.id.nav_drawer_profiles).setVisibility(VISIBLE);

            // Starts the head download; this method never shows the head itself.
            FacehubApi.getApi().getUser().downloadHeader();

            ((TextView) findViewById(R.id.user_name)).setText(FacehubApi.getApi().getUser().getNickname());
            ((TextView) findViewById(R.id.user_name)).setTextColor(getResources().getColor(R.color.main_text));

            // The counts and title are filled in later by this callback, so until it runs the
            // views keep whatever the previous refresh left in them.
            FacehubApi.getApi().getUser().getUserInfo(new User.UserInfoHandler() {
                @Override
                public void onResult(int follow, int emo_count, int send_emo, String title, User.Type user_source) {
                    // A positive follow value shows the size of the local lists, not follow
                    // itself. For example, follow=2 with 5 lists shows "5", while follow=0 shows
                    // the "none" placeholder.
                    if (follow > 0) {
                        ((TextView) findViewById(R.id.follow_theme_count)).setText("" + FacehubApi.getApi().getLists().size());
                    } else {
                        ((TextView) findViewById(R.id.follow_theme_count)).setText(getResources().getString(R.string.none_user_data_face));
                    }
                    // Zero or negative counts show the placeholder string instead of a number, and
                    // the same applies to send_emo below.
                    if (emo_count > 0) {
                        ((TextView) findViewById(R.id.total_favor_emoticon_count)).setText("" + emo_count);
                    } else {
                        ((TextView) findViewById(R.id.total_favor_emoticon_count)).setText(getResources().getString(R.string.none_user_data_face));
                    }
                    if (send_emo > 0) {
                        ((TextView) findViewById(R.id.send_count)).setText("" + send_emo);
                    } else {
                        ((TextView) findViewById(R.id.send_count)).setText(getResources().getString(R.string.none_user_data_face));
                    }
                    TextView userType = ((TextView) findViewById(R.id.user_type));
                    getResources().getString(R.string.star);
                    // A null title falls back to the unknown-user-type text.
                    if (title != null) {
                        userType.setText(title);
                    } else {
                        userType.setText(R.string.user_type_unknown);
                    }
                    ImageView loginType = ((ImageView) findViewById(R.id.login_type));
                    loginType.setVisibility(VISIBLE);
                    // Only QQ, Weibo, Weixin and Phone get an icon; any other source hides the
                    // login-type view.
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
                            break;
                    }
                }
            });
            ((ImageView) findViewById(R.id.message_icon)).setImageResource(R.drawable.message);
            ((ImageView) findViewById(R.id.tucao_icon)).setImageResource(R.drawable.tucao);
            ((TextView) findViewById(R.id.message_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_available));
            ((TextView) findViewById(R.id.tucao_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_available));
        } else {
            // Logged-out branch: shows the login button, hides the profile block, and resets head,
            // name, counts, type and icon to defaults.
            findViewById(R.id.nav_drawer_login_btn).setVisibility(VISIBLE);
            findViewById(R.id.nav_drawer_profiles).setVisibility(GONE);
            ((ImageView) findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_not_login);
            ((SpImageView) findViewById(R.id.drawer_user_head)).setImageResource(R.drawable.head_default);

            ((TextView) findViewById(R.id.user_name)).setText(getResources().getString(R.string.wild_user_name));
            ((TextView) findViewById(R.id.user_name)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
            ((TextView) findViewById(R.id.follow_theme_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView) findViewById(R.id.total_favor_emoticon_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView) findViewById(R.id.send_count)).setText(getResources().getString(R.string.none_user_data_face));
            ((TextView) findViewById(R.id.user_type)).setText(R.string.user_type_unknown);
            findViewById(R.id.login_type).setVisibility(GONE);

            ((ImageView) findViewById(R.id.message_icon)).setImageResource(R.drawable.message_grey);
            ((ImageView) findViewById(R.id.tucao_icon)).setImageResource(R.drawable.tucao_grey);
            ((TextView) findViewById(R.id.message_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
            ((TextView) findViewById(R.id.tucao_text)).setTextColor(getResources().getColor(R.color.nav_drawer_text_unavailable));
        }
    }


    /**
     * Ignored when no user is logged in, so a download that finishes after logout cannot put a
     * head back on the drawer.
     */
    public void onEventMainThread(HeadDownloadEvent headerDownloadEvent) {

        if (FacehubApi.getApi().getUser().isLoginin()){
            LogEx.fastLog("@@ head download nav drawer");
            ((ImageView)findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_login);
            findViewById(R.id.drawer_user_head).setVisibility(VISIBLE);
            Logger.v("hehe","headerDownloadEvent.path : " + headerDownloadEvent.path);
            ((SpImageView) findViewById(R.id.drawer_user_head)).displayCircleImage(headerDownloadEvent.path);
        }
    }

    /**
     * getAll, add_emotion, remove_emotion and delete trigger a full refresh. create only rewrites
     * the follow count from the local list size. new_message shows the red dot, which stays until
     * the message or feedback button is tapped.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        switch (resultEvent.type) {
            case getAll:
            case add_emotion:
            case remove_emotion:
            case delete:
                refresh();
                break;
            case create:
                ((TextView) findViewById(R.id.follow_theme_count)).setText("" + FacehubApi.getApi().getLists().size());
                break;
            case new_message:
                LogEx.fastLog("有新消息");
                findViewById(R.id.message_red_point).setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Any recent-list update repaints the whole drawer.
     */
    public void onEventMainThread(RecentUpdateEvent event) {
        refresh();
    }

    /**
     * Only a successful login repaints; failed logins leave the logged-out view as it is.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.status.type == Status.Type.ok) {
            refresh();
        }
    }

    /**
     * Plain onEvent, so unlike the onEventMainThread handlers EventBus delivers it on the posting
     * thread. After refresh it also resets the head background and head image explicitly, whatever
     * branch refresh took.
     */
    public void onEvent(ExitEvent exitEvent) {
        if (exitEvent.doLogout) {
            refresh();
            ((ImageView) findViewById(R.id.nav_head_back)).setImageResource(R.drawable.nav_head_not_login);
            ((SpImageView) findViewById(R.id.drawer_user_head)).setImageResource(R.drawable.head_default);
        }
    }

    private void goMarket() {
        UtilMethods.goMarket(getContext());
    }

    /**
     * Inner class so it can reach findViewById and the drawer's red dot. In the switch, intent is
     * declared in the first case and reused by the later ones.
     */
    class OnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            switch (v.getId()) {
                case R.id.nav_drawer_login_btn:
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(v.getContext(), "登录- 个人页");
                    break;
                case R.id.message_btn:
                    // The cast needs the view's context to be a FragmentActivity, or it throws
                    // ClassCastException. Nothing happens unless UtilMethods.isLoginConfirmed
                    // returns true.
                    if (UtilMethods.isLoginConfirmed((FragmentActivity) v.getContext())) {
                        RecordOperation.recordEvent(context, "个人页按键-消息中心");
                        findViewById(R.id.message_red_point).setVisibility(GONE);
                        // Clears the local red dot and posts HideHeadRedEvent so other subscribers
                        // can clear theirs too.
                        HideHeadRedEvent hideHeadRedEvent = new HideHeadRedEvent();
                        EventBus.getDefault().post(hideHeadRedEvent);
                        intent = new Intent(context, TucaoActivity.class);
                        Bundle bundle = new Bundle();
                        // The message and feedback buttons open the same TucaoActivity; only
                        // show_welcome differs, false here and true for feedback.
                        bundle.putBoolean("show_welcome", false);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.tucao_btn:
                    if (UtilMethods.isLoginConfirmed((FragmentActivity) v.getContext())) {
                        RecordOperation.recordEvent(context, "个人页按键-反馈");
                        findViewById(R.id.message_red_point).setVisibility(GONE);
                        HideHeadRedEvent hideHeadRedEvent = new HideHeadRedEvent();
                        EventBus.getDefault().post(hideHeadRedEvent);
                        intent = new Intent(context, TucaoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("show_welcome", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.market_score_btn:
                    goMarket();
                    RecordOperation.recordEvent(context, "个人页按键-评分");
                    break;
                case R.id.anli_btn:
                    intent = new Intent(context, AnliActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(context, "个人页按键-安利");
                    break;
                case R.id.settting_btn:
                    intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(context, "个人页按键-设置");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-registers and repaints after a re-attach, since onDetachedFromWindow unregistered the
     * view. The isRegistered guard skips the first attach, when the constructor's registration is
     * still active.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Always reports the touch as consumed, so touches on empty drawer areas do not fall through
     * to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

}
