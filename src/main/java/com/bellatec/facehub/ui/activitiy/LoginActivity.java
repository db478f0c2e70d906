/*
 * Drives the login screen: one main page with social sign-in buttons and three phone pages
 * (register, password login, password reset), all in one layout and swapped by slide animations.
 * currentPage records which page is showing, and it decides both where the back key goes and which
 * message a successful LoginEvent shows. The phone forms check their input locally and then call
 * the Facehub API. Results arrive later as EventBus events handled by the onEvent methods, so the
 * activity registers in onCreate and unregisters in onDestroy. Asking for a verification code
 * starts a one-second Timer whose task updates both code buttons on the UI thread and turns them
 * back on when the count runs out.
 */
package com.bellatec.facehub.ui.activitiy;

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

import com.bellatec.facehub.activity.AgreementActivity;
import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The back-stack of pages lives entirely in currentPage and the four page views, not in separate
 * activities or fragments, so every page change must update currentPage through the showPage
 * methods.
 */
public class LoginActivity extends BaseSwipeActivity
{
    private Activity activityThis=this;
    private Context context;
    private Resources resources;
    private View thisView;

    /**
     * Holds 0 to 3, matching page0 to page3; showPage0 through showPage3 are the only places that
     * change it.
     */
    private int currentPage=0;
    /**
     * These four values come from resources in onCreate, so they stay 0 or null until onCreate has
     * run; the click handlers depend on them being set.
     */
    private int REGET_CODE_TIME;
    private String GET_CODE;
    private int PHONE_NUM_COUNT;
    private int PASSWORD_LENGTH_MIN;





    /**
     * Its icon is switched between a close image on page 0 and a back image on the other pages by
     * the showPage methods.
     */
    private ImageView backBtn;

    /*----------  4 Pages ----------*/
    private View
            page0,//login main page
            page1,//phone signin page
            page2,//phone login page
            page3;//reset password page

    /*----------  page1 components ----------*/
    private EditText
            phoneNumPage1,//input phone number text
            passwordPage1,//input password text
            signInCodePage1;//input signIn code text
    private TextView
            getCodePage1;//get the signin code
    private View phoneSignInPage1;//Finish SignIn

    /*----------  page2 components ----------*/
    private EditText
            phoneNumPage2,
            passwordPage2;
    private View phoneLoginPage2;

    /*----------  page3 components ----------*/
    private EditText
            phoneNumPage3,//input phone number text
            passwordPage3,//new password text
            signInCodePage3;//input signIn code text
    private TextView getCodePage3;//get the signin code
    private View phoneSignInPage3;//Finish SignIn


    /*----------  nessesary views/variables for verify code time count ----------*/
    private boolean canGetCode=true;
    /**
     * Both timer fields are assigned the same Timer in startGetCodeCountDown; the countdown task
     * and onDestroy cancel it through countDownTimer.
     */
    private static Timer timer;//the Task
    private Timer countDownTimer;//this instance's count-down timer
    /**
     * Seconds left on the code-button countdown; it is decremented once per timer tick and reaches
     * -1 to signal the end.
     */
    private int timeCount=0;//verify code time count
    private
    View.OnClickListener onGetCodeClick;

    /**
     * Shared alpha for the touch effect on page 0 buttons and for dimming the get-code buttons
     * while they are disabled.
     */
    private float ALPHA=0.7f;

    /**
     * Built once in onCreate and reused, so repeated login results reuse the same centred toast
     * instead of making new ones.
     */
    private Toast loginSuccessToast,loginFailToast;







    /**
     * Order matters: the resource constants and views must be looked up before the initPage
     * methods attach listeners that read them, and registering on EventBus comes last, once all
     * views the event handlers touch exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context=this;
        thisView=findViewById(android.R.id.content);
        resources=getResources();


        //integers,constants...
        PHONE_NUM_COUNT=resources.getInteger(R.integer.phone_num_length);
        PASSWORD_LENGTH_MIN=resources.getInteger(R.integer.password_length_min);
        REGET_CODE_TIME=resources.getInteger(R.integer.reget_code_time);
        GET_CODE=resources.getString(R.string.get_code);






        /*----------  findViews ----------*/
        backBtn=(ImageView)findViewById(R.id.login_back);//top left back-btn

        page0=findViewById(R.id.page_0);//login main page
        page1=findViewById(R.id.page_1);//phone signin page
        page2=findViewById(R.id.page_2);//phone login page
        page3=findViewById(R.id.page_3);//reset password page

        phoneNumPage1=(EditText)findViewById(R.id.phone_num_page1);
        passwordPage1=(EditText)findViewById(R.id.password_page1);
        signInCodePage1=(EditText)findViewById(R.id.signin_code_page1);
        getCodePage1=(TextView)findViewById(R.id.get_code_page1);

        phoneNumPage2=(EditText)findViewById(R.id.phone_num_page2);
        passwordPage2=(EditText)findViewById(R.id.password_page2);

        phoneNumPage3=(EditText)findViewById(R.id.phone_num_page3);
        passwordPage3=(EditText)findViewById(R.id.password_page3);
        signInCodePage3=(EditText)findViewById(R.id.signin_code_page3);
        getCodePage3=(TextView)findViewById(R.id.get_code_page3);

        phoneSignInPage1 =findViewById(R.id.signin_btn_page1);
        phoneLoginPage2=findViewById(R.id.login_btn_page2);
        phoneSignInPage3 =findViewById(R.id.signin_btn_page3);






        //touch-effect
        phoneSignInPage1.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        phoneLoginPage2.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        phoneSignInPage3.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));



        // Each initPage method only wires listeners; no page is shown or animated here, so the
        // layout's own visibility settings decide what appears first.
        initPage0();
        initPage1();
        initPage2();
        initPage3();



        //toasts
        loginSuccessToast=Toast.makeText(context,"登录成功！",Toast.LENGTH_SHORT);
        loginFailToast=Toast.makeText(context,"登录出错！\n请稍后重试！",Toast.LENGTH_SHORT);
        loginSuccessToast.setGravity(Gravity.CENTER,0,0);
        loginFailToast.setGravity(Gravity.CENTER,0,0);



        //background
        ((SpImageView)findViewById(R.id.login_background)).displayImage(R.drawable.login_background);



        // Needed so the onEvent methods receive LoginEvent and ResultEvent; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }




    //init page0
    private void initPage0()
    {
        //inits
        View
                qqBtn=findViewById(R.id.qq_btn),
                wechatBtn=findViewById(R.id.wechat_btn),
                weiboBtn=findViewById(R.id.weibo_btn),
                phoneLoginBtn=findViewById(R.id.phone_btn),
                agreementBtn=findViewById(R.id.agreement_btn);

        //touch effect
        View.OnTouchListener
                onTouch=new TouchEffect.OnTouchEffect1(ALPHA);

        // One touch listener and one click listener instance are shared by all five buttons;
        // OnLoginClick tells them apart by view id.
        qqBtn.setOnTouchListener(onTouch);
        wechatBtn.setOnTouchListener(onTouch);
        weiboBtn.setOnTouchListener(onTouch);
        phoneLoginBtn.setOnTouchListener(onTouch);
        agreementBtn.setOnTouchListener(onTouch);

        View.OnClickListener
                onLoginClick=new OnLoginClick();

        qqBtn.setOnClickListener(onLoginClick);
        wechatBtn.setOnClickListener(onLoginClick);
        weiboBtn.setOnClickListener(onLoginClick);
        phoneLoginBtn.setOnClickListener(onLoginClick);
        agreementBtn.setOnClickListener(onLoginClick);
    }






    /**
     * init page1 :
     *  --phone sign in page--
     *
     *  handle the click of "get code" btn
     *  sign in button logic
     *
     */
    private void initPage1()
    {
        //get code
        View.OnClickListener onGetCodeClick = new OnGetCodeClick(1);
        // The field onGetCodeClick is not used here; each page gets its own OnGetCodeClick built
        // with its page number, which picks the phone field to read.
        getCodePage1.setOnClickListener(onGetCodeClick);


        //signin btn
        phoneSignInPage1.setOnClickListener(new OnPhoneSignInClick(1));


        //go to phone login page
        findViewById(R.id.go_phone_regist_area).setOnClickListener(new View.OnClickListener()
        {
            // Clicks during any slide animation are ignored so two page transitions cannot
            // overlap; the flag is the shared one set by the slideIn0/slideOut0 listeners.
            @Override
            public void onClick(View v)
            {
                if(!Constants.isViewAnimating)
                {
                    hidePage1(5);
                    showPage2(4);
                }
            }
        });


    }


    /**
     * init page2 :
     *  --phone login page--
     *
     *  handle the login button logic
     *  reset password btn logic
     *
     */
    private void initPage2()
    {
        //login btn
        phoneLoginPage2.setOnClickListener(new OnPhoneLogInClick());




        //go to reset password page
        findViewById(R.id.reset_password_area).setOnClickListener(new View.OnClickListener()
        {
            // Uses the same animation guard as page 1's switch link.
            @Override
            public void onClick(View v)
            {
                if(!Constants.isViewAnimating)
                {
                    // Page 2 slides out with direction 5 before the reset page slides in.
                    hidePage2(5);
                    showPage3(4);
                }
            }
        });



        //password visible logic
        findViewById(R.id.password_visible).setOnClickListener(new passwordVisibleListener(passwordPage2));
    }


    /**
     * init page3 :
     *  --reset password page--
     *
     *
     */
    private void initPage3()
    {

        //get code
        View.OnClickListener onGetCodeClick = new OnGetCodeClick(3);
        // Page 3 reuses the page 1 listener classes; the page number 3 makes them read the page 3
        // fields and, for sign-in, send the "forget" type.
        getCodePage3.setOnClickListener(onGetCodeClick);


        //signin btn
        phoneSignInPage3.setOnClickListener(new OnPhoneSignInClick(3));


    }






    /**
     * the logic when user click one of the ways to login (qq , weibo, etc.)
     *
     */
    class OnLoginClick implements View.OnClickListener
    {
        /**
         * Social buttons show a loading dialog, start the login, and schedule the dialog to close
         * by calling closeInTime, without waiting for a result; the actual outcome arrives later
         * as a LoginEvent.
         */
        @Override
        public void onClick(View v)
        {
            // A new dialog is made on every click, even for the phone and agreement buttons, which
            // never show it.
            LoadingDialog loadingDialog=new LoadingDialog();

            switch(v.getId())
            {
                case  R.id.qq_btn:
                    loadingDialog.show(getSupportFragmentManager(), "login_loading");
                    FacehubApi.getApi().getUser().Login(User.Type.QQ, activityThis, v.getContext());
                    loadingDialog.closeInTime(3);
                    break;

                case R.id.wechat_btn:
                    loadingDialog.show(getSupportFragmentManager(), "login_loading");
                    // The Weixin branch passes 5 to closeInTime while the QQ and Weibo branches
                    // pass 3.
                    FacehubApi.getApi().getUser().Login(User.Type.Weixin, activityThis, v.getContext());
                    loadingDialog.closeInTime(5);
                    break;

                case R.id.weibo_btn:
                    loadingDialog.show(getSupportFragmentManager(), "login_loading");
                    // If the Weibo login throws, the user sees a toast and the error is logged;
                    // closeInTime still runs afterwards because it sits outside the try.
                    try
                    {
                        FacehubApi.getApi().weibo.login(activityThis);
                    }
                    catch(Exception e)
                    {
                        ViewUtils.toast(v.getContext(), "登录出错,请重试!");
                        Logger.e("login", "微博登录出错 : " + "LoginMainFragment.java" + "\nDetails : " + e.toString());
                    }
                    loadingDialog.closeInTime(3);
                    break;

                // The phone button slides the page 0 widgets out and page 1 in; page 0 itself is
                // hidden only when its slide-out animation ends.
                case R.id.phone_btn:
                    hidePage0();
                    showPage1(4);
                    break;

                case R.id.agreement_btn:
                    Intent intent = new Intent(context,AgreementActivity.class);
                    context.startActivity(intent);
                    break;
            }

        }
    }








    /**
     * Checks that the phone number is exactly 11 characters and the password at least 6, in that
     * order, so only the first failing check is reported; valid input is sent with type "login"
     * and a null code because password login needs no verification code.
     */
    class OnPhoneLogInClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String phoneNum=phoneNumPage2.getText().toString();
            String password=passwordPage2.getText().toString();

            if(phoneNum.length()!=11)//check phone num
                ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum, true);

            else if(password.length()<6)//check password
                ViewUtils.toast(v.getContext(),"密码过短，请重试！", true);

            else
                FacehubApi.getApi().getUser().Login(phoneNum,password,"login",null,v.getContext());
        }
    }

    /**
     * handle the logic of sign in btn click
     */
    class OnPhoneSignInClick implements View.OnClickListener
    {
        /**
         * Set to 1 or 3 by the constructor; any other value leaves all fields empty, so the
         * phone-length check fails and a toast is shown.
         */
        private int page=-1;//which page's btn is clicked

        public OnPhoneSignInClick(int _page)
        {
            page=_page;
        }

        @Override
        public void onClick(View v)
        {
            // Fields start empty so a page number other than 1 or 3 falls through to the
            // validation below instead of throwing.
            String phoneNum="", password="", code="";
            String type="";

            // Page 1 registers a new account and page 3 resets a password; both send phone,
            // password and code through the same Login call, distinguished only by the type
            // string.
            if(page==1){
                phoneNum=phoneNumPage1.getText().toString();
                password=passwordPage1.getText().toString();
                code=signInCodePage1.getText().toString();
                type="register";
            }
            else if(page==3){
                phoneNum=phoneNumPage3.getText().toString();
                password=passwordPage3.getText().toString();
                code=signInCodePage3.getText().toString();
                type="forget";
            }

            // Checks run in order phone, password, code, and only the first failure is shown; for
            // example, a 4-digit code with a 5-character password reports the short password.
            if(phoneNum.length()!=11)//check phone num
                ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum.length()+"\npage : "+page, true);

            else if(password.length()<6)//check password
                ViewUtils.toast(v.getContext(),"密码过短，请重试！", true);

            else if(code.length()!=4)//check verify code
                ViewUtils.toast(v.getContext(),"验证码格式错误，请重试！", true);

            else
                FacehubApi.getApi().getUser().Login(phoneNum,password,type,code,v.getContext());
        }
    }

    /**
     * request vcode , and handle the verify code logic if request success
     *
     */
    class OnGetCodeClick implements View.OnClickListener
    {
        /**
         * Selects which page's phone field is read; only 1 and 3 are handled.
         */
        private int page=-1;
        public OnGetCodeClick(int _page)
        {
            page=_page;
        }

        @Override
        public void onClick(View v)
        {
            // canGetCode is shared by both pages, so a code requested on page 1 also blocks
            // requests from page 3 until the countdown ends.
            if(canGetCode)
            {
                String phoneNum="";
                if(page==1)
                    phoneNum=phoneNumPage1.getText().toString();
                else if(page==3)
                    phoneNum=phoneNumPage3.getText().toString();
                else
                    return;

                // This check uses the phone length from resources, while the sign-in and login
                // handlers compare against 11 directly.
                if(phoneNum.length()!=PHONE_NUM_COUNT)//check phone num
                {
                    ViewUtils.toast(v.getContext(),"手机号码格式错误，请重试！"+phoneNum);
                }
                else
                {
                    LogEx.fastLog("获取验证码");
                    FacehubApi.getApi().getUser().getVerifyCode(phoneNum);//reqeust vcode

                    //verify code time count
                    timeCount=REGET_CODE_TIME;
                    // The button is disabled and the countdown started right after the request is
                    // sent, not after it succeeds, so a failed request still locks the button for
                    // the full countdown.
                    disableGetCode();
                    startGetCodeCountDown();
                }
            }
        }
    }







    /**
     * enable the get code function and button
     */
    private void enableGetCode()
    {
        // Restores full opacity on both pages' code buttons so they look the same whichever page
        // started the countdown.
        canGetCode=true;
        getCodePage1.setAlpha(1.0f);
        getCodePage3.setAlpha(1.0f);
    }

    /**
     * disable the get code function and button
     */
    private void disableGetCode()
    {
        // Dims both code buttons to ALPHA and blocks further requests until enableGetCode runs.
        canGetCode=false;
        getCodePage1.setAlpha(ALPHA);
        getCodePage3.setAlpha(ALPHA);
    }

    /**
     * start get verify code count-down task if need
     *
     */
    private void startGetCodeCountDown()
    {
        //此处为获取验证码倒计时
        timer=new Timer(true);
        // Timer(true) runs on a daemon thread, so it does not keep the process alive on its own.
        countDownTimer=timer;
        // First tick after 10 ms, then every 1000 ms; at fixed rate, ticks that run late are
        // caught up rather than skipped.
        timer.scheduleAtFixedRate(new CountDownTask(),10,1000);
    }

    /**
     * start the slide animations for widgets inside page zero
     *
     * @param v the widget to animate
     * @param left whether this widget should start twice as far to the left
     */
    private void slideIn0(View v,boolean left)
    {
        // The AnimationSet holds only one translation; it is used so the duration and listener can
        // be set on the set.
        AnimationSet animationSet = new AnimationSet(true);

        // Offsets are in multiples of the view's own width: a is 1 or 2, so the view starts one or
        // two of its widths to its left and slides back to its place.
        float a=left?2:1;

        // Only the X start changes; a view 300 px wide with left set to true starts 600 px to the
        // left of its resting place.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -a,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );//平移动画


        // 450 ms matches the duration showPage1 to showPage3 pass to SlideAnimation, so the main
        // page and phone pages move in step.
        animationSet.setDuration(450);
        // These listeners are what set and clear Constants.isViewAnimating, the flag the back key
        // and page-switch links check.
        Animation.AnimationListener animationListener=new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){
                Constants.isViewAnimating=true;
            }
            @Override
            public void onAnimationEnd(Animation animation){
                Constants.isViewAnimating=false;
            }
            @Override
            public void onAnimationRepeat(Animation animation){}
        };
        animationSet.setAnimationListener(animationListener);
        animationSet.addAnimation(translateAnimation);
        // Made visible before starting, since the animation only draws a view that is visible.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animationSet);
    }

    /**
     * start the slide-out animations for widgets inside page zero,
     * hiding page zero when done
     *
     * @param v the widget to animate
     * @param left whether this widget should slide twice as far to the left
     */
    private void slideOut0(final View v,boolean left)
    {
        AnimationSet animationSet = new AnimationSet(true);

        // The mirror of slideIn0: the view ends one or two of its own widths to the left.
        float a=left?-2:-1;

        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, a,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0
        );//平移动画


        animationSet.setDuration(450);
        Animation.AnimationListener animationListener=new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){
                Constants.isViewAnimating=true;
            }
            @Override
            public void onAnimationEnd(Animation animation){
                Constants.isViewAnimating=false;
                // Hides the whole main page once a widget finishes sliding; both widgets do this,
                // and setting GONE twice has no extra effect.
                page0.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        };
        animationSet.setAnimationListener(animationListener);

        animationSet.addAnimation(translateAnimation);
        // Visible for the whole slide; hiding comes only from the end callback above.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animationSet);
    }




    //================================show pages===============================================================
    private void showPage0()
    {
        // Switching the icon here keeps the back button's look in step with what onBackPressed
        // will do on page 0, which is leave the activity.
        currentPage=0;
        backBtn.setImageResource(R.drawable.login_close);

        // page0 must be made visible again because the slide-out in hidePage0 left it GONE.
        page0.setVisibility(View.VISIBLE);
        View logo,bottom;
        {
            logo=findViewById(R.id.login_logo);
            bottom=findViewById(R.id.bottom_card);

            slideIn0(logo,false);
            slideIn0(bottom,true);
        }

        //hide input method
        ViewUtils.hideInputMethod(thisView);
    }

    /**
     * The page 1, 2 and 3 showers differ only in which page they slide and which number they
     * store; the direction code is passed straight to SlideAnimation.
     */
    private void showPage1(int direction)
    {
        currentPage=1;
        backBtn.setImageResource(R.drawable.login_back);

        SlideAnimation.startSlideAnimation(page1,450,direction,false);

        //hide input method
        ViewUtils.hideInputMethod(thisView);
    }

    /**
     * Reached only from page 1's link to the login page.
     */
    private void showPage2(int direction)
    {
        currentPage=2;
        backBtn.setImageResource(R.drawable.login_back);
        SlideAnimation.startSlideAnimation(page2,450,direction,false);

        //hide input method
        ViewUtils.hideInputMethod(thisView);
    }

    /**
     * Reached only from page 2's reset-password link.
     */
    private void showPage3(int direction)
    {
        currentPage=3;
        backBtn.setImageResource(R.drawable.login_back);
        SlideAnimation.startSlideAnimation(page3,450,direction,false);

        //hide input method
        ViewUtils.hideInputMethod(thisView);
    }




    //================================hide pages===============================================================
    private void hidePage0()
    {
        // Only the logo and bottom card animate; the rest of page 0 disappears when slideOut0 sets
        // it GONE at the end.
        View logo,bottom;
        {
            logo=findViewById(R.id.login_logo);
            bottom=findViewById(R.id.bottom_card);

            slideOut0(logo,false);
            slideOut0(bottom,true);
        }

    }

    /**
     * Hides use 250 ms against 450 ms for shows, so the old page finishes moving before the new
     * one has finished arriving.
     */
    private void hidePage1(int direction)
    {
        SlideAnimation.startSlideAnimation(page1,250,direction,false);
    }

    private void hidePage2(int direction)
    {
        SlideAnimation.startSlideAnimation(page2,250,direction,false);
    }

    private void hidePage3(int direction)
    {
        SlideAnimation.startSlideAnimation(page3,250,direction,false);
    }






    //========================================EventBus===========================================================
    public void onEvent(LoginEvent loginEvent)
    {
        // A failure leaves the user on the current page with the server message added to the
        // toast.
        if(loginEvent.status.type==Status.Type.fail)//login fail
        {
            ViewUtils.toast(this,"登陆失败! " + loginEvent.msg);
        }
        else                            //login success
        {
            // currentPage tells a password reset apart from a login, since both come back as the
            // same LoginEvent.
            if(currentPage==3)//reset password
                ViewUtils.toast(this,"修改密码成功");
            else
                loginSuccessToast.show();

            // After success the data fetch is started and the activity closed at once; the fetch
            // result arrives as a ResultEvent, handled below only while this activity is still
            // registered.
            FacehubApi.getApi().getAll();
            exitThis();
        }
    }

    /**
     * Only getAll results are handled, and only by logging; other event types fall through both
     * switches.
     */
    public void onEvent(ResultEvent event)
    {
        if (event.status.type == Status.Type.fail)
        {
            switch (event.type){
                case getAll:
                    Logger.e("emo","拉取数据GetAll出错 : " + event.status.message);
                    break;
            }
        }
        else
        {
            switch (event.type){
                case getAll:
                    Logger.v("emo" , " getAll.");
                    break;
            }
        }
    }


    //============================== Listeners ===========================================================================

    public void onBackClick(View view)
    {
        // Has the View-parameter signature that a layout onClick attribute requires, and sends the
        // on-screen back button through the same page logic as the hardware back key.
        onBackPressed();
    }

    //重写返回键,根据当前的Page跳转到前一个page
    @Override
    public void onBackPressed()
    {
        // While any view animation is running the back key does nothing at all, not even closing
        // the activity.
        if(!Constants.isViewAnimating)
        {
            switch (currentPage)
            {
                case 0:
                    super.onBackPressed();
                    break;

                case 1:
                    hidePage1(7);
                    showPage0();
                    break;

                // Both page 2 and page 3 go back to page 1, so going back from the reset page
                // skips page 2.
                case 2:
                    hidePage2(7);
                    showPage1(6);
                    break;
                case 3:
                    hidePage3(7);
                    showPage1(6);
                    break;
                default:
                    super.onBackPressed();
            }
        }
    }



    /**
     * Results from activities started here, such as the social login flows, are re-posted on the
     * default EventBus so any subscriber can receive them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, data));
        Logger.i("login", "onActivityResult");
    }

    /**
     * New intents delivered to this activity are posted on the default EventBus as raw Intent
     * objects.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        EventBus.getDefault().post(intent);
        Logger.i("login", "onNewIntent");
    }
    @Override
    protected void onDestroy()
    {
        // The unregister is wrapped so that an exception from it is logged and does not stop the
        // timer cleanup and super.onDestroy below.
        try
        {
            EventBus.getDefault().unregister(this);
        }
        catch(Exception e)
        {
            Logger.e("activity_facehub", getClass().getName() + " 反注册EventBus出错 : " + e);
        }
        // Cancelling stops the countdown task from updating views after the activity is gone; it
        // is null if no code was ever requested.
        if(countDownTimer!=null)
            countDownTimer.cancel();
        super.onDestroy();
    }



    /**
     * Holds one password field and swaps it between masked and plain text on each click.
     */
    class passwordVisibleListener implements View.OnClickListener
    {
        private EditText passwordView;
        public passwordVisibleListener(EditText v)
        {
            passwordView=v;
        }

        @Override
        public void onClick(View v)
        {
            // A null transformation method shows the text as typed; the clicked view is cast to
            // ImageView to swap the eye icon, so it must be an ImageView.
            if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod)
            {
                passwordView.setTransformationMethod(null);
                ((ImageView)v).setImageResource(R.drawable.password_visible_true);
            }
            else
            {
                passwordView.setTransformationMethod(new PasswordTransformationMethod());
                ((ImageView)v).setImageResource(R.drawable.password_visible_false);
            }
        }
    }


    /**
     * The count-down task of get verify-code
     *
     */
    class CountDownTask extends TimerTask
    {
        /**
         * Runs on the Timer's thread once per second; the view work is posted to the UI thread
         * because Android views may only be changed there.
         */
        @Override
        public void run()
        {
            try
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With a countdown of 60 the buttons show (60) down to (0) over 61 ticks,
                        // timeCount then holds -1, and the 62nd tick restores the text, re-enables
                        // the buttons and cancels the timer.
                        if(timeCount==-1)
                        {
                            getCodePage1.setText(resources.getString(R.string.get_code));
                            getCodePage3.setText(resources.getString(R.string.get_code));
                            enableGetCode();
                            countDownTimer.cancel();
                        }
                        else
                        {
                            // Post-decrement shows the current value and stores one less, so the
                            // value shown first is the full REGET_CODE_TIME.
                            int t=timeCount--;
                            getCodePage1.setText(GET_CODE + "(" + t + ")");
                            getCodePage3.setText(GET_CODE + "(" + t + ")");
                        }
                    }
                });
            }
            catch(Exception e)
            {
                Logger.v("login", "注册页 验证码倒计时 异常：" + e.toString());
            }
        }
    }
}
