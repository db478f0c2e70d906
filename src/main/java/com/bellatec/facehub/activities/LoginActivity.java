/*
 * Runs a four-page login screen. Page 0 offers third-party sign-in, phone entry and the agreement;
 * pages 1 and 3 take a phone number, password and verification code; page 2 takes a phone number
 * and password. Click handlers move forward 0→1→2→3 and onBackPressed steps back one page, with
 * currentPage tracking the page and the shared Constants.isViewAnimating flag blocking moves
 * during a slide. Pages 1 and 3 share one code count-down. Login goes through FacehubApi, and
 * results arrive as EventBus events in onEvent; onCreate registers for them and onDestroy
 * unregisters.
 */
package com.bellatec.facehub.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseSwipeActivity {
    /**
     * Both context and activityThis point to this activity, so the inner listener classes can pass
     * it without writing LoginActivity.this.
     */
    private Context context;
    private Activity activityThis;
    private Resources res;

    private View page0,page1,page2,page3;
    private ImageView backBtn;
    private EditText phoneNumPage1,phoneNumPage2,phoneNumPage3;
    private EditText passwordPage1,passwordPage2,passwordPage3;
    private EditText signInCodePage1,signInCodePage3;
    private TextView getCodePage1,getCodePage3;
    private View phoneSignInPage1,phoneSignInPage3;
    private View phoneLoginPage2;

    /**
     * Page index from 0 to 3. Each showPageN method sets it, and onBackPressed uses it to choose
     * the previous page.
     */
    private int currentPage = 0;
    /**
     * PHONE_NUM_COUNT, PASSWORD_LENGTH_MIN and REGET_CODE_TIME are read from integer resources in
     * onCreate. Of the three, only PHONE_NUM_COUNT and REGET_CODE_TIME are used, both by the
     * get-code flow.
     */
    private int PHONE_NUM_COUNT;
    private int PASSWORD_LENGTH_MIN;
    private int REGET_CODE_TIME;
    /**
     * Label prefix for both get-code buttons. The count-down appends "(n)" to it each tick.
     */
    private String GET_CODE;
    /**
     * False from a code request until the count-down reaches -1. While false, clicks on either
     * get-code button are ignored.
     */
    private boolean canGetCode = true;
    private int timeCount = 0;  //获取验证码倒计时
    /**
     * Static, so a new count-down replaces the reference held by any earlier timer. Each
     * CountDownTask cancels the timer it was scheduled on.
     */
    private static Timer timer;

    private View thisView;
    private Toast loginSuccessToast,loginFailToast;

    /**
     * Opacity for pressed buttons and for the get-code labels while disabled. enableGetCode
     * restores them to 1.0.
     */
    private float ALPHA = 0.7f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityThis = this;
        context = this;
        // The content root, passed to ViewUtils.hideInputMethod on every page change.
        thisView = findViewById(android.R.id.content);
        res = getResources();

        PHONE_NUM_COUNT = res.getInteger(R.integer.phone_num_length);
        PASSWORD_LENGTH_MIN = res.getInteger(R.integer.password_length_min);
        REGET_CODE_TIME = res.getInteger(R.integer.reget_code_time);
        GET_CODE = res.getString(R.string.get_code);

        backBtn = (ImageView)findViewById(R.id.login_back);

        page0 = findViewById(R.id.page_0);
        page1 = findViewById(R.id.page_1);
        page2 = findViewById(R.id.page_2);
        page3 = findViewById(R.id.page_3);

        phoneNumPage1 = (EditText)findViewById(R.id.phone_num_page1);
        passwordPage1 = (EditText)findViewById(R.id.password_page1);
        signInCodePage1 = (EditText)findViewById(R.id.signin_code_page1);
        getCodePage1 = (TextView)findViewById(R.id.get_code_page1);

        phoneNumPage2 = (EditText)findViewById(R.id.phone_num_page2);
        passwordPage2 = (EditText)findViewById(R.id.password_page2);

        phoneNumPage3 = (EditText)findViewById(R.id.phone_num_page3);
        passwordPage3 = (EditText)findViewById(R.id.password_page3);
        signInCodePage3 = (EditText)findViewById(R.id.signin_code_page3);
        getCodePage3 = (TextView)findViewById(R.id.get_code_page3);

        phoneSignInPage1 = findViewById(R.id.signin_btn_page1);
        phoneLoginPage2 = findViewById(R.id.login_btn_page2);
        phoneSignInPage3 = findViewById(R.id.signin_btn_page3);

        // The three submit buttons get the same press effect as the page-0 buttons, but are
        // constructed with a literal 0.7 rather than ALPHA.
        phoneSignInPage1.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        phoneLoginPage2.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        phoneSignInPage3.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));

        // All four pages are wired up front. Only their visibility and animations change later.
        initPage0();
        initPage1();
        initPage2();
        initPage3();

        // Both toasts are built once and centred, so onEvent only has to call show().
        loginSuccessToast = Toast.makeText(context,"登录成功！",Toast.LENGTH_SHORT);
        loginFailToast = Toast.makeText(context,"登录出错！\n请稍后重试！",Toast.LENGTH_SHORT);
        loginSuccessToast.setGravity(Gravity.CENTER,0,0);
        loginFailToast.setGravity(Gravity.CENTER,0,0);

        // Registration must happen before any login call, or the LoginEvent replies handled by
        // onEvent would not reach this activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Page 0 gives all five buttons one shared touch listener and one shared OnLoginClick.
     * OnLoginClick tells them apart by view id.
     */
    private void initPage0(){
        View qqBtn = findViewById(R.id.qq_btn);
        View wechatBtn = findViewById(R.id.wechat_btn);
        View weiboBtn = findViewById(R.id.weibo_btn);
        View phoneBtn = findViewById(R.id.phone_btn);
        View agreementBtn = findViewById(R.id.agreement_btn);

        View.OnTouchListener touchListener = new TouchEffect.OnTouchEffect1(ALPHA);
        qqBtn.setOnTouchListener(touchListener);
        wechatBtn.setOnTouchListener(touchListener);
        weiboBtn.setOnTouchListener(touchListener);
        phoneBtn.setOnTouchListener(touchListener);
        agreementBtn.setOnTouchListener(touchListener);

        View.OnClickListener clickListener = new OnLoginClick();
        qqBtn.setOnClickListener(clickListener);
        wechatBtn.setOnClickListener(clickListener);
        weiboBtn.setOnClickListener(clickListener);
        phoneBtn.setOnClickListener(clickListener);
        agreementBtn.setOnClickListener(clickListener);
    }

    /**
     * Page 1 moves to page 2 only when no slide is running, so rapid taps cannot start overlapping
     * transitions.
     */
    private void initPage1(){
        View.OnClickListener getCodeClick = new OnGetCodeClick(1);
        getCodePage1.setOnClickListener(getCodeClick);
        phoneSignInPage1.setOnClickListener(new OnPhoneSignInClick(1));
        findViewById(R.id.go_phone_login_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isViewAnimating){
                    hidePage1();
                    showPage2();
                }
            }
        });
    }

    /**
     * Page 2 submits a password login, opens page 3 through the reset area, and toggles whether
     * its password is shown.
     */
    private void initPage2(){
        phoneLoginPage2.setOnClickListener(new OnPhoneLogInClick());
        findViewById(R.id.reset_password_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isViewAnimating){
                    hidePage2();
                    showPage3();
                }
            }
        });
        findViewById(R.id.password_visible).setOnClickListener(new passwordVisibleListener(passwordPage2));
    }

    /**
     * Page 3 reuses the page-1 handlers with page number 3, which makes them read the page-3
     * fields.
     */
    private void initPage3(){
        View.OnClickListener getCodeClick = new OnGetCodeClick(3);
        getCodePage3.setOnClickListener(getCodeClick);
        phoneSignInPage3.setOnClickListener(new OnPhoneSignInClick(3));
    }

    /**
     * Toggles one password field. A PasswordTransformationMethod masks the text; setting null
     * shows it plain. The icon switches to match.
     */
    class passwordVisibleListener implements View.OnClickListener {
        private EditText passwordView;
        public passwordVisibleListener(EditText passwordView){
            this.passwordView = passwordView;
        }
        @Override
        public void onClick(View v) {
            if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod){
                passwordView.setTransformationMethod(null);
                ((ImageView)v).setImageResource(R.drawable.password_visible_true);
            }else{
                passwordView.setTransformationMethod(new PasswordTransformationMethod());
                ((ImageView)v).setImageResource(R.drawable.password_visible_false);
            }
        }
    }

    /**
     * Submits a phone sign-in for page 1 or 3. Any other page number leaves all three strings
     * empty, so the first length check fails.
     */
    class OnPhoneSignInClick implements View.OnClickListener {
        private int page = -1;
        public OnPhoneSignInClick(int page){
            this.page = page;
        }
        @Override
        public void onClick(View v) {
            String phoneNum = "",password = "",code = "";
            if (page == 1){
                phoneNum = phoneNumPage1.getText().toString();
                password = passwordPage1.getText().toString();
                code = signInCodePage1.getText().toString();
            }else if (page == 3){
                phoneNum = phoneNumPage3.getText().toString();
                password = passwordPage3.getText().toString();
                code = signInCodePage3.getText().toString();
            }

            // The checks run in order and stop at the first failure. The number must be exactly 11
            // characters, the password at least 6, and the code exactly 4. For example,
            // "1234567890", with 10 characters, gets the number error even when the password and
            // code are valid.
            if (phoneNum.length() != 11){
                ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum.length()+"\npage : "+page,true);
            }else if (password.length() < 6){
                ViewUtils.toast(v.getContext(), "密码过短，请重试！", true);
            }else if (code.length() != 4){
                ViewUtils.toast(v.getContext(),"验证码格式错误，请重试！",true);
            }else{
                // Only reached when all three checks pass. The outcome comes back later as a
                // LoginEvent.
                FacehubApi.getApi().getUser().Login(phoneNum,password,code,v.getContext());
            }
        }
    }

    /**
     * Password-only login from page 2. It uses the same 11 and 6 length checks, with no code
     * check.
     */
    class OnPhoneLogInClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneNumPage2.getText().toString();
            String password = passwordPage2.getText().toString();

            if (phoneNum.length() != 11){
                ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum,true);
            }else if (password.length() < 6){
                ViewUtils.toast(v.getContext(), "密码过短，请重试！", true);
            }else{
                // Passes null as the code. This is what separates this login call from the page-1
                // and page-3 sign-in calls.
                FacehubApi.getApi().getUser().Login(phoneNum,password,null,v.getContext());
            }
        }
    }

    class OnLoginClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new loading dialog is made on each click. It is shown only for the three
            // third-party buttons, and each time it is told to close itself via closeInTime.
            LoadingDialog ld = new LoadingDialog();
            switch (v.getId()){
                case R.id.qq_btn :
                    ld.show(getSupportFragmentManager(), "login_loading");
                    FacehubApi.getApi().getUser().Login(User.Type.QQ, activityThis, v.getContext());
                    // The Weixin branch passes 5 to closeInTime; the QQ and weibo branches pass 3.
                    ld.closeInTime(3);
                    break;
                case R.id.wechat_btn :
                    ld.show(getSupportFragmentManager(), "login_loading");
                    FacehubApi.getApi().getUser().Login(User.Type.Weixin,activityThis,v.getContext());
                    ld.closeInTime(5);
                    break;
                case R.id.weibo_btn :
                    ld.show(getSupportFragmentManager(), "login_loading");
                    // A failed weibo login start is caught here, so the user gets a toast and the
                    // dialog still reaches closeInTime.
                    try {
                        FacehubApi.getApi().weibo.login(activityThis);
                    }catch (Exception e){
                        ViewUtils.toast(v.getContext(),"登录出错,请重试!");
                        Logger.e("login","微博登录出错 : LoginMainFragment.java\nDetails : "+e.toString());
                    }
                    ld.closeInTime(3);
                    break;
                case R.id.phone_btn :
                    hidePage0();
                    showPage1();
                    break;
                case R.id.agreement_btn :
                    Intent intent = new Intent(context, AgreementActivity.class);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One tick of the get-code count-down. The field initializer captures the static timer when
     * the task is constructed. startGetCodeCountDown assigns the new Timer first, so each task
     * later cancels its own timer.
     */
    class CountDownTask extends TimerTask {
        private final Timer ownTimer = timer;
        @Override
        public void run() {
            try{
                // Timer threads cannot touch views, so each tick posts its label updates to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label shows timeCount and then decrements it. With REGET_CODE_TIME =
                        // 60, ticks show 60, 59, … 0, leaving timeCount at -1. The next tick,
                        // about 61 s after the first, restores the label, re-enables the buttons
                        // and stops the timer.
                        if (timeCount == -1){
                            getCodePage1.setText(res.getString(R.string.get_code));
                            getCodePage3.setText(res.getString(R.string.get_code));
                            enableGetCode();
                            ownTimer.cancel();
                        }else{
                            int t = timeCount--;
                            getCodePage1.setText(GET_CODE+"("+t+")");
                            getCodePage3.setText(GET_CODE+"("+t+")");
                        }
                    }
                });
            }catch (Exception e){
                Logger.v("login","注册页 验证码倒计时 异常："+e.toString());
            }
        }
    }

    /**
     * Both get-code labels change together, because pages 1 and 3 share one count-down and one
     * canGetCode flag.
     */
    private void enableGetCode(){
        canGetCode = true;
        getCodePage1.setAlpha(1.0f);
        getCodePage3.setAlpha(1.0f);
    }

    private void disableGetCode(){
        canGetCode = false;
        getCodePage1.setAlpha(ALPHA);
        getCodePage3.setAlpha(ALPHA);
    }

    /**
     * A daemon timer whose first tick comes after 10 ms, then every 1000 ms. It must be assigned
     * to timer before CountDownTask is built, so that ownTimer captures it.
     */
    private void startGetCodeCountDown(){
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new CountDownTask(), 10, 1000);
    }

    /**
     * Requests a verification code for page 1 or 3. Other page numbers return without doing
     * anything.
     */
    class OnGetCodeClick implements View.OnClickListener {
        private int page = -1;
        public OnGetCodeClick(int page){
            this.page = page;
        }
        @Override
        public void onClick(View v) {
            if (canGetCode){
                String phoneNum = "";
                if (page == 1){
                    phoneNum = phoneNumPage1.getText().toString();
                }else if (page == 3){
                    phoneNum = phoneNumPage3.getText().toString();
                }else{
                    return;
                }
                // The length is checked against the resource value PHONE_NUM_COUNT. A failure
                // returns early, so no request is sent and no count-down starts.
                if (phoneNum.length() != PHONE_NUM_COUNT){
                    ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum);
                    return;
                }else{
                    LogEx.fastLog("获取验证码");
                    FacehubApi.getApi().getUser().getVerifyCode(phoneNum);
                    // The count is set before the timer starts, because the first tick reads
                    // timeCount about 10 ms later.
                    timeCount = REGET_CODE_TIME;
                    disableGetCode();
                    startGetCodeCountDown();
                }
            }
        }
    }

    /**
     * Translations are in multiples of the view's own width. FROM = 1 means one full width to the
     * right, TO = 0 means the resting position.
     */
    private static final float FROM = 1f, TO = 0f, FROM_Y = 0f, TO_Y = 0f;
    private static final int DURATION = 450;
    /**
     * Slides v in from the right to its place over DURATION ms, and sets the shared animating flag
     * for that time. A front view starts two widths away instead of one. It covers twice the
     * distance in the same time, so it moves faster and catches up with the other view.
     */
    private void slideIn0(View v, boolean front){
        AnimationSet as = new AnimationSet(true);
        float fromX = FROM, toX = TO, fromY = FROM_Y, toY = TO_Y;
        if (front){
            fromX = 2*FROM;
        }
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,fromX,TranslateAnimation.RELATIVE_TO_SELF,toX,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF,toY);
        as.setDuration(DURATION);
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Constants.isViewAnimating = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        as.setAnimationListener(al);
        as.addAnimation(ta);
        // The view is made visible before the animation starts, so the slide is seen from its
        // first frame.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(as);
    }
    /**
     * Mirror of slideIn0: slides v from its place to one width left, or two widths for a front
     * view.
     */
    private void slideOut0(View v,boolean front){
        AnimationSet as = new AnimationSet(true);
        float fromX = TO, toX = -FROM, fromY = TO_Y, toY = FROM_Y;
        if (front){
            toX = -2*FROM;
        }
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,fromX,TranslateAnimation.RELATIVE_TO_SELF,toX,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF,toY);
        as.setDuration(DURATION);
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Constants.isViewAnimating = false;
                // Whichever view is animated, page 0 as a whole becomes GONE at the end. hidePage0
                // animates two views, so this runs twice, both times to the same effect.
                page0.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        as.setAnimationListener(al);
        as.addAnimation(ta);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(as);
    }

    /**
     * Page 0 uses the close icon on the back button; every other page uses the back-arrow icon.
     * Page 0 comes back by sliding in its logo and bottom card, not the whole page.
     */
    private void showPage0(){
        currentPage = 0;
        backBtn.setImageResource(R.drawable.login_close);
        page0.setVisibility(View.VISIBLE);
        View logoV = findViewById(R.id.login_logo);
        View bottomCard = findViewById(R.id.bottom_card);
        slideIn0(logoV,false);
        // The bottom card is the front view, so it starts two widths away and slides in faster
        // than the logo.
        slideIn0(bottomCard,true);
        ViewUtils.hideInputMethod(thisView);
    }
    /**
     * Pages 1 to 3 open with SlideAnimation over 450 ms using mode 4. They close in hidePage1 to
     * hidePage3 over 250 ms using mode 5.
     */
    private void showPage1(){
        currentPage = 1;
        backBtn.setImageResource(R.drawable.login_back);
        SlideAnimation.startSlideAnimation(page1, 450, 4, false);
        ViewUtils.hideInputMethod(thisView);
    }
    private void showPage2(){
        currentPage = 2;
        backBtn.setImageResource(R.drawable.login_back);
        SlideAnimation.startSlideAnimation(page2, 450, 4, false);
        ViewUtils.hideInputMethod(thisView);
    }
    private void showPage3(){
        currentPage = 3;
        backBtn.setImageResource(R.drawable.login_back);
        SlideAnimation.startSlideAnimation(page3, 450, 4, false);
        ViewUtils.hideInputMethod(thisView);
    }

    /**
     * Leaving page 0 slides both views left. slideOut0 then sets page 0 to GONE when each
     * animation ends.
     */
    private void hidePage0(){
        View logoV = findViewById(R.id.login_logo);
        View bottomCard = findViewById(R.id.bottom_card);
        slideOut0(logoV,false);
        slideOut0(bottomCard,true);
    }
    private void hidePage1(){
        SlideAnimation.startSlideAnimation(page1, 250, 5, false);
    }
    private void hidePage2(){
        SlideAnimation.startSlideAnimation(page2, 250, 5, false);
    }
    private void hidePage3(){
        SlideAnimation.startSlideAnimation(page3, 250, 5, false);
    }

    /**
     * Any status other than fail counts as success. The activity then starts a full data fetch and
     * leaves via exitThis.
     */
    public void onEvent(LoginEvent loginEvent){
        if (loginEvent.status.type == Status.Type.fail){
            loginFailToast.show();
        }else{
            loginSuccessToast.show();
            FacehubApi.getApi().getAll();
            exitThis();
        }
    }

    /**
     * Only logs the outcome of the getAll fetch started after a successful login. Other result
     * types match no case and are ignored.
     */
    public void onEvent(ResultEvent res){
        if (res.status.type == Status.Type.fail){
            switch (res.type){
                case getAll:
                    Logger.e("emo", "拉取数据GetAll出错 : " + res.status.message);
                    break;
            }
        }else{
            switch (res.type){
                case getAll:
                    Logger.v("emo", " getAll.");
                    break;
            }
        }
    }

    /**
     * Takes a View argument so it can serve as a click handler. It sends the back button through
     * the same page-aware logic as the system back key.
     */
    public void onBackClick(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a slide runs. Otherwise each page returns to the one
        // before it, and only page 0 closes the activity.
        if (!Constants.isViewAnimating){
            switch (currentPage){
                case 0 :
                    super.onBackPressed();
                    break;
                case 1 :
                    hidePage1();
                    showPage0();
                    break;
                case 2 :
                    hidePage2();
                    showPage1();
                    break;
                case 3 :
                    hidePage3();
                    showPage2();
                    break;
                default :
                    super.onBackPressed();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-posts the result as an ActivityResult event, so any EventBus subscriber can handle
        // replies from activities started during login.
        EventBus.getDefault().post(new ActivityResult(requestCode,resultCode,data));
        Logger.i("login", "onActivityResult");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is posted to EventBus as is, for any subscriber to pick up.
        EventBus.getDefault().post(intent);
        Logger.i("login", "onNewIntent");
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped in try-catch, so an exception thrown by unregister is logged
        // and super.onDestroy still runs.
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            Logger.e("activity_facehub", this.getClass().getName() + " 反注册EventBus出错 : " + e);
        }
        super.onDestroy();
    }
}
