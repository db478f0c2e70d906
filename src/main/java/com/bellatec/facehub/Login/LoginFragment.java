/*
 * Hosts the login flow as a four-page ViewPager: main login, phone sign-up, phone login and
 * password reset, with click handlers that jump between the pages. The fragment registers on the
 * default EventBus when it is constructed. A successful LoginEvent carrying this fragment's own
 * context shows a LoginResultDialog and sets isLogedIn. The next successful getAll ResultEvent
 * then closes that dialog and slides the view out, after which the activity removes it through
 * ToLoginInterface. Back presses step one page toward the first page before closing the login
 * view.
 */
package com.bellatec.facehub.Login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.api.ToLoginInterface;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.loginExtra.LoginMainFragment;
import com.bellatec.facehub.Login.loginExtra.PhoneLoginFragment;
import com.bellatec.facehub.Login.loginExtra.PhoneSigninFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.OnTouchDoNothing;

import de.greenrobot.event.EventBus;

public class LoginFragment extends BaseFragment {


    /***     variables     ***/
    private Context context;
    private LoginMainFragment loginMainFragment;
    private ViewPager loginPager;
    private View mainView;
    public static boolean isAgreed = true;
    private LoginResultDialog dialog;
    /**
     * True from the moment the success dialog is shown until a logout ExitEvent or the following
     * getAll result clears it.
     */
    private boolean isLogedIn = false;


    /**
     * 当用户的头像、昵称更改时，刷新登录的头像和昵称
     */
    public void updateData(){
        // Returns early before onCreateView has created the pager. Otherwise it makes the pages
        // rebind their data and moves back to the main login page.
        if(this.loginPager == null || this.loginPager.getAdapter() == null){
            return;
        }
        this.loginPager.getAdapter().notifyDataSetChanged();
        this.loginPager.setCurrentItem(0);
    }

    /***     public methods     ***/
    public LoginFragment() {
        // Registering at construction means the onEvent handlers can run before onCreateView has
        // set context and mainView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        // Attaches an empty argument bundle; no arguments are read in this class.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_login, container, false);
        context = mainView.getContext();
        mainView.setOnTouchListener(new OnTouchDoNothing());

        //添加登录主界面及手机注册、登录、修改密码（以及同意协议）
        loginMainFragment = new LoginMainFragment();
        PhoneSigninFragment phoneSigninFragment = new PhoneSigninFragment();
        PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
        // A second PhoneSigninFragment instance, switched to reset mode, serves as the
        // password-reset page.
        PhoneSigninFragment phoneResetpwdFragment = new PhoneSigninFragment();
        phoneResetpwdFragment.setResetPassword(true);

        // Uses the child fragment manager because the pages live inside this fragment.
        LoginPageAdapter adapter = new LoginPageAdapter(getChildFragmentManager());
        loginMainFragment.setGoToPhoneLogin(new GoPhoneLoginClick());
        phoneSigninFragment.setCancelSigninClick(new CancelSigninClick());
        phoneLoginFragment.setGoResetPassword(new GoResetPassword());


        // The order of addFragment sets the page indexes (0 main, 1 sign-up, 2 phone login, 3
        // reset), which the click handlers and innerBackPressed depend on.
        adapter.addFragment(loginMainFragment);
        adapter.addFragment(phoneSigninFragment);
        adapter.addFragment(phoneLoginFragment);
        adapter.addFragment(phoneResetpwdFragment);
        loginPager = (ViewPager) mainView.findViewById(R.id.login_pager);

        loginPager.setAdapter(adapter);
        loginPager.setCurrentItem(0);
        // Hides the keyboard on any scroll movement or page selection, so it does not stay open
        // over a page that has slid away.
        loginPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                HelpMethods.hideInputMethod(loginPager);
            }

            @Override
            public void onPageSelected(int position) {
                HelpMethods.hideInputMethod(loginPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return mainView;
    }

    /**
     * Always returns true, so every back press is consumed here. For example, from the reset page
     * (3) three presses step back to 2, 1 and 0, and a fourth press closes the login view.
     */
    public boolean innerBackPressed() {
        int page = this.getCurrentPage();
        if (page != 0) {
            this.setCurrentPage(page - 1);
        } else {
            hideLogin();
            RecordOperation.recordEvent(context,"登录-关闭");
        }
        return true;
    }

    /**
     * Hides the keyboard, then slides the view out. HelpMethods.isViewAnimating is true for the
     * length of the animation.
     */
    private void hideLogin(){
        HelpMethods.hideInputMethod(mainView);
        MySlideFadeInAnimation.startSlideAnimation(mainView, 3, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HelpMethods.isViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity removes the login page only after the animation ends; the cast
                // requires the host activity to implement ToLoginInterface.
                HelpMethods.isViewAnimating = false;
                //此处调用activity的方法去除view
                ((ToLoginInterface)getActivity()).closeLoginPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void onEvent(LoginEvent loginEvent) {
        // Runs for every login event, including failures and events sent from other contexts.
        HelpMethods.hideInputMethod(mainView);
        // Failures are checked before the context, so a failure from any sender shows a toast here
        // when it carries a message.
        if (loginEvent.status.type != Status.Type.ok) {
            if (loginEvent.msg != null) {
                Toast.makeText(context, "登录出错:" + loginEvent.msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Compared by reference: only events whose loginContext is the same object as this
        // fragment's view context go on.
        if (loginEvent.loginContext != context) {  //不是此页面发出的loginEvent
            return;
        }
        // Keeps repeated success events from stacking a second dialog while the flag is set.
        if(!this.isLogedIn) {
            dialog = new LoginResultDialog();
            dialog.showDialog(getFragmentManager(), "", true);
            this.isLogedIn = true;
        }
    }

    /**
     * A logout clears the flag, so the next successful login shows the dialog again; doExit is not
     * read here.
     */
    public void onEvent(ExitEvent event){
        if(event.doLogout)
            this.isLogedIn = false;
    }

    public void onEvent(ResultEvent event){
        // Only the first successful getAll result after a login acts; clearing the flag first
        // leaves later results alone. dialog is non-null here, because isLogedIn only becomes true
        // right after dialog is assigned.
        if(event.status.type.equals(Status.Type.ok) && event.type.equals(ResultEvent.Type.getAll) && this.isLogedIn){
            this.isLogedIn = false;
            dialog.closeThis();
            this.hideLogin();
        }
    }

    /**
     * Reading and setting the page both require onCreateView to have run, since loginPager is
     * assigned there.
     */
    public int getCurrentPage() {
        return loginPager.getCurrentItem();
    }

    public void setCurrentPage(int i) {
        loginPager.setCurrentItem(i);
    }


    /***     private classes     ***/
    //登录界面的页面选择按钮
    class GoPhoneLoginClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "登录-手机");
            // Page 1, in the order the pages are added, is the first PhoneSigninFragment, the
            // sign-up page.
            setCurrentPage(1);
        }
    }

    //手机登录界面忘记密码按钮
    class GoResetPassword implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "登录-手机-忘记密码");
            // Page 3 is the PhoneSigninFragment in reset-password mode.
            setCurrentPage(3);
        }
    }

    //手机注册界面已注册请登录按钮
    class CancelSigninClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecordOperation.recordEvent(v.getContext(), "登录-手机-已注册请登录");
            // Page 2 is the PhoneLoginFragment.
            setCurrentPage(2);
        }
    }

}
