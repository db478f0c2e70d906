/*
 * Builds the settings screen. On creation it reads the floating-window preference and the login
 * state to set up the toggle and the logout row, shows the current cache size, and sends every
 * row's click through one of two listener classes. Clicks are ignored while the shared static flag
 * Constants.isViewAnimating is set; the about arrow animation sets and clears that flag. Clearing
 * the cache runs a timed progress animation that blocks back navigation until it ends. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, so ExitEvent can
 * finish it, and optionally end the process, from elsewhere.
 */
package com.bellatec.facehub.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.activity.AgreementActivity;
import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.Utils;
import com.bellatec.facehub.dialogs.ExitConfirmDialog;
import com.bellatec.facehub.ui.dialog.LogOutConfirmDialog;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

/**
 * Its state is kept in fields shared by the listeners and the animation callbacks, so every
 * handler sees what the others last wrote.
 */
public class SettingsActivity extends BaseSwipeActivity {

    private Context context;
    /**
     * Tracks whether the contact area is expanded. onAboutClick flips it after starting the show
     * or hide slide, so it always names the state being animated toward.
     */
    private boolean isContactShown = false;
    /**
     * These three views are the toggle switch. Exactly one ball is made visible at a time, and the
     * click handler reads which one is visible to decide the toggle's current state.
     */
    private View wifiSettingHole;
    private View wifiSettingBallOff;
    private View wifiSettingBallOn;
    /**
     * Base animation length in milliseconds. The contact slides use all of it, and each half of
     * the about arrow flip uses half (250 ms).
     */
    private int duration = 500;
    /**
     * Last cache size read from FacehubApi. It is refreshed at creation and again right after a
     * clear, and it drives both the label and the clear duration.
     */
    private long cacheSize = 0;
    /**
     * Set to false only while the cache clear animation runs; onBackPressed checks it.
     */
    private boolean canPressBack = true;
    /**
     * Held so the QQ contact call inside the inner listener receives this activity.
     */
    private Activity activityThis = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        // Set title
        ((TextView) (findViewById(R.id.action_bar_title))).setText(getResources().getString(R.string.title_settings));
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The clear_process overlay stays hidden until doClearCache makes it visible. It gets its
        // own touch listener here.
        findViewById(R.id.clear_process).setOnTouchListener(new OnTouchDoNothing());

        findViewById(R.id.q_a).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.agreement).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.update).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.clear_cache).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.logout).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.exit).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));

        findViewById(R.id.wifi_setting).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.q_a).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.agreement).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.update).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.about).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.clear_cache).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.logout).setOnClickListener(new OnSettingItemClick());
        findViewById(R.id.exit).setOnClickListener(new OnSettingItemClick());
        // Contact links
        findViewById(R.id.contact_weibo).setOnClickListener(new OnContactClick());
        findViewById(R.id.contact_wechat).setOnClickListener(new OnContactClick());
        findViewById(R.id.contact_qq).setOnClickListener(new OnContactClick());

        wifiSettingHole = findViewById(R.id.wifi_setting_hole);
        wifiSettingBallOff = findViewById(R.id.wifi_setting_ball_off);
        wifiSettingBallOn = findViewById(R.id.wifi_setting_ball_on);

        // The toggle's starting position comes from the "showFloat" key of the private "float"
        // preferences. Constants.SHOW_FLOAT_DEBUG is the default when the key is absent.
        SharedPreferences sharedPref = getSharedPreferences("float", MODE_PRIVATE);
        Boolean showFloat = sharedPref.getBoolean("showFloat", Constants.SHOW_FLOAT_DEBUG);
        if (showFloat) {
            triggerOn();
        } else {
            triggerOff();
        }
        // Login state is read once, so the logout row and its divider reflect the state at
        // creation only.
        if (FacehubApi.getApi().getUser().isLoginin()) {
            findViewById(R.id.logout).setVisibility(View.VISIBLE);
            findViewById(R.id.logout_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.logout).setVisibility(View.GONE);
            findViewById(R.id.logout_divider).setVisibility(View.GONE);
        }

        cacheSize = FacehubApi.getApi().getCacheSize();
        Logger.v("hehe", "缓存大小 : " + cacheSize);
        setCacheText(cacheSize);

        EventBus.getDefault().register(this);
    }

    /**
     * Sizes under 1000 show a fixed "<1KB" label instead of going through Utils.getFormatSize. The
     * clear_cache click uses the same 1000 threshold to decide whether there is anything to clear.
     */
    private void setCacheText(long cacheSize) {
        if (cacheSize < 1000) ((TextView) findViewById(R.id.cache_size)).setText("<1KB");
        else ((TextView) findViewById(R.id.cache_size)).setText(Utils.getFormatSize(cacheSize));
    }

    private void triggerOn() {
        wifiSettingBallOff.setVisibility(View.GONE);
        wifiSettingBallOn.setVisibility(View.VISIBLE);
        wifiSettingHole.setBackgroundResource(R.drawable.radius_rectangle_old_theme);
    }

    private void triggerOff() {
        wifiSettingBallOn.setVisibility(View.GONE);
        wifiSettingBallOff.setVisibility(View.VISIBLE);
        wifiSettingHole.setBackgroundResource(R.drawable.radius_rectangle_grey_old);
    }

    class OnSettingItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // While an about arrow flip is in progress every row click is dropped, so the toggle,
            // dialogs and cache clear cannot start mid-animation.
            if (Constants.isViewAnimating) return;
            switch (view.getId()) {
                case R.id.wifi_setting:
                    // The visible ball is the only record of the toggle state here. Switching the
                    // view first and then calling UtilMethods keeps the next click's check
                    // consistent with the action just taken.
                    if (wifiSettingBallOff.getVisibility() == View.VISIBLE) {
                        triggerOn();
                        UtilMethods.turnOnFloat(view.getContext(), getSupportFragmentManager());
                    } else if (wifiSettingBallOn.getVisibility() == View.VISIBLE) {
                        triggerOff();
                        UtilMethods.turnOffFloat(view.getContext());
                    }
                    break;
                case R.id.q_a:
                    Intent qaIntent = new Intent(context, QaActivity.class);
                    context.startActivity(qaIntent);
                    RecordOperation.recordEvent(context, "设置页-常见问题");
                    break;
                case R.id.agreement:
                    Intent intent = new Intent(context, AgreementActivity.class);
                    context.startActivity(intent);
                    RecordOperation.recordEvent(context, "设置页-用户协议");
                    break;
                case R.id.update:
                    // The old listener is removed before a new one is set, so only this callback
                    // handles the result of the forceUpdate call below.
                    UmengUpdateAgent.setUpdateListener(null);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                                    break;
                                case 1: // has no update
                                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2: // none wifi
                                    Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: // time out
                                    Toast.makeText(context, "连接超时，请重试", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    // forceUpdate starts the check; the outcome arrives later through
                    // onUpdateReturned with one of the status codes handled above.
                    UmengUpdateAgent.forceUpdate(view.getContext());
                    break;
                case R.id.about:
                    onAboutClick();
                    RecordOperation.recordEvent(context, "设置页-关于我们");
                    break;
                case R.id.clear_cache:
                    // When the size is below 1000 a toast is shown and nothing is cleared or
                    // recorded.
                    if (cacheSize < 1000) {
                        ViewUtils.toast(view.getContext(), "没有缓存可清理咯！");
                    } else {
                        doClearCache();
                        RecordOperation.recordEvent(context, "设置页-清理缓存");
                    }
                    break;
                case R.id.logout:
                    LogOutConfirmDialog logOutConfirmDialog = new LogOutConfirmDialog();
                    logOutConfirmDialog.show(getSupportFragmentManager(), "hehe");
                    RecordOperation.recordEvent(context, "设置页-退出登录");
                    break;
                case R.id.exit:
                    ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
                    exitConfirmDialog.show(getSupportFragmentManager(), "hehe");
                    RecordOperation.recordEvent(context, "设置页-退出应用");
                    break;
            }
        }
    }

    /**
     * Weibo and WeChat open their homepage URIs from string resources through a chooser. QQ goes
     * through FacehubApi's qq helper with the contact string resource.
     */
    class OnContactClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Constants.isViewAnimating) return;
            switch (view.getId()) {
                case R.id.contact_weibo:
                    Intent weiboIntent = new Intent("android.intent.action.VIEW");
                    weiboIntent.setData(Uri.parse(view.getResources().getString(R.string.weibo_homepage)));
                    weiboIntent = Intent.createChooser(weiboIntent, null);
                    startActivity(weiboIntent);
                    break;
                case R.id.contact_wechat:
                    Intent wechatIntent = new Intent("android.intent.action.VIEW");
                    wechatIntent.setData(Uri.parse(view.getResources().getString(R.string.wechat_homepage)));
                    wechatIntent = Intent.createChooser(wechatIntent, null);
                    startActivity(wechatIntent);
                    break;
                case R.id.contact_qq:
                    FacehubApi.getApi().qq.contactQQ(activityThis, getResources().getString(R.string.contact_qq));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the contact slide at once, then flips the arrow in two halves. The arrow is squeezed
     * horizontally to zero width, its drawable is swapped, and it is stretched back, each half
     * taking duration / 2 ms. Constants.isViewAnimating is set when the first half starts and
     * cleared only when the second half ends, so clicks stay blocked for the whole flip.
     */
    private void onAboutClick() {
        final ImageView aboutArrow = (ImageView) findViewById(R.id.about_ex);
        final int finalDrawable;
        if (!isContactShown) {
            finalDrawable = R.drawable.setting_expand_reverse;
            showContact();
        } else {
            finalDrawable = R.drawable.setting_expand;
            hideContact();
        }
        isContactShown = !isContactShown;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, 0.5f, 0);
        scaleAnimation.setDuration(duration / 2);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The drawable is swapped while the arrow has zero width, so the change is not
                // visible as a jump.
                aboutArrow.setImageResource(finalDrawable);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(0, 1.0f, 1.0f, 1.0f, 0.5f, 0);
                scaleAnimation2.setDuration(duration / 2);
                scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Constants.isViewAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                aboutArrow.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aboutArrow.startAnimation(scaleAnimation);

    }

    class NoneUpdateListener implements UmengUpdateListener {
        @Override
        public void onUpdateReturned(int i, UpdateResponse updateResponse) {

        }
    }

    private void showContact() {
        View contactArea = findViewById(R.id.contact_area);
        // The integer mode arguments differ between showContact and hideContact: 4 and 5 here, 7
        // and 6 there. Both views use the same duration so they move together.
        SlideAnimation.startSlideAnimation(contactArea, duration, 4, false);
        View aboutText = findViewById(R.id.about_text);
        SlideAnimation.startSlideAnimation(aboutText, duration, 5, false);
    }

    private void hideContact() {
        View contactArea = findViewById(R.id.contact_area);
        SlideAnimation.startSlideAnimation(contactArea, duration, 7, false);
        View aboutText = findViewById(R.id.about_text);
        SlideAnimation.startSlideAnimation(aboutText, duration, 6, false);
    }

    /**
     * Turns the cache size into an animation time in milliseconds clamped to 5000–15000. For
     * example, 8,000,000 gives 8000 ms, 2,000,000 gives 5000 ms after the lower clamp, and
     * 30,000,000 gives 15000 ms after the upper clamp. d is computed from the size before
     * clearing, because cacheSize is overwritten on the next lines.
     */
    private void doClearCache() {
        long d = cacheSize / 1000;
        if (d > 15000)
            d = 15000;
        else if (d < 5000)
            d = 5000;
        FacehubApi.getApi().clearCache();
        cacheSize = FacehubApi.getApi().getCacheSize();
        setCacheText(cacheSize);
        findViewById(R.id.clear_process).setVisibility(View.VISIBLE);
        final View processBar = findViewById(R.id.clear_process_bar);
        // The bar area is moved to the clear_cache row's top, so the progress bar appears over
        // that row. The offset is read from the current layout.
        int offsetY = findViewById(R.id.clear_cache).getTop();
        ViewUtils.changeViewPosition(findViewById(R.id.bar_area), 0, offsetY);

        final GifMovieView dogeGif = (GifMovieView) findViewById(R.id.doge);
        dogeGif.setMovieResource(R.drawable.doge);
        // The bar is given the screen width as its target and runs for d ms.
        ResizeAnimation resizeAnimation = new ResizeAnimation(processBar, ViewUtils.getScreenWidth(this), true);
        resizeAnimation.setDuration(d);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Back press and swipe-back are both disabled for the whole run and re-enabled
                // together in onAnimationEnd.
                canPressBack = false;
                setSwipeBackEnable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.clear_process).setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = processBar.getLayoutParams();
                // The bar width is reset to 0 so that the next clear starts again from an empty
                // bar.
                layoutParams.width = 0;
                processBar.setLayoutParams(layoutParams);
                ViewUtils.toast(context, "清理完毕", false, Gravity.CENTER);
                setSwipeBackEnable(true);
                canPressBack = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogEx.fastLog("OnAnimationRepeat.");
            }
        });
        processBar.startAnimation(resizeAnimation);
        // The X axis runs from one own width left of the gif's layout position to one parent width
        // right of it, with no Y movement. Because it uses the same d as the bar, the gif crosses
        // the screen as the bar grows.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(d);
        dogeGif.startAnimation(translateAnimation);
    }

    /**
     * EventBus delivers ExitEvent here because the activity registered in onCreate. The content
     * view is fetched before finish() so it can post the delayed call. When doExit is true the
     * process ends 500 ms after finishing; otherwise only this activity closes.
     */
    public void onEvent(ExitEvent exitEvent) {
        View v = findViewById(android.R.id.content);
        finish();
        if (exitEvent.doExit) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // While canPressBack is false the press is swallowed. The action bar back button also
        // calls this method, so it is blocked too.
        if (canPressBack)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops ExitEvent from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
