/*
 * Builds the main login screen and slides its parts in when the view is created. Taps go either to
 * a phone-login listener supplied by the host or to QQ, WeChat and Weibo login calls on the shared
 * FacehubApi. Social logins are refused with a toast while LoginFragment.isAgreed is false.
 * Closing runs slide-out animations through hide(); the isAnimating flag blocks a second hide
 * while they run. When the login_btns animation ends, the hosting activity, which must implement
 * ToLoginInterface, is asked to close the page.
 */
package com.bellatec.facehub.Login.loginExtra;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.api.ToLoginInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.Login.LoginFragment;
import com.bellatec.facehub.R;
import com.bellatec.facehub.agreement.AgreementCheckClick;
import com.bellatec.facehub.agreement.CheckAgreementListener;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.ui.dialog.LoadingDialog;

public class LoginMainFragment extends Fragment {
    private View loginView;
    private Context context;
    private View.OnClickListener goToPhoneLogin;
    /**
     * Set true by the start of any hide() animation and cleared only when the login_btns animation
     * ends, so hide() does nothing in between.
     */
    private boolean isAnimating=false;
    private View agreementCheck;
    public LoginMainFragment(){

    }

    /**
     * The Bundle is empty and nothing in this class reads arguments, so it only satisfies the
     * usual fragment factory pattern.
     */
    public static LoginMainFragment newInstance(){
        LoginMainFragment fragment=new LoginMainFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        loginView=inflater.inflate(R.layout.fragment_login_main,container,false);
        // Cached for the toast and the close-event recording, which run from listeners after this
        // method returns.
        context=loginView.getContext();
        View loginClose=loginView.findViewById(R.id.login_close);
        View loginLogo=loginView.findViewById(R.id.login_logo);
        View loginPhone=loginView.findViewById(R.id.login_phone_btn);
        View loginBtns=loginView.findViewById(R.id.login_btns);
        View loginQQ = loginView.findViewById(R.id.login_qq_button);
        View loginWechat =  loginView.findViewById(R.id.login_wechat_button);
        View loginWeibo = loginView.findViewById(R.id.login_weibo_button);
        agreementCheck=loginView.findViewById(R.id.agreement_check);
        ImageView agreementCheckBox= (ImageView) loginView.findViewById(R.id.agreement_checked_box);
        agreementCheckBox.setOnClickListener(new AgreementCheckClick());
        TextView agreementLink= (TextView) loginView.findViewById(R.id.agreement_link);
        agreementLink.setOnClickListener(new CheckAgreementListener());
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//文本下划线

        // The WeChat button is hidden when hasWechat reports false; a GONE view gets no taps, so
        // its listeners below never fire.
        if (!FacehubApi.getApi().wechat.hasWechat(getActivity()))
            loginWechat.setVisibility(View.GONE);

        // Each part enters with its own value (400, 500 or 600) and the argument 2; hide() replays
        // the same values for the same views with 3.
        MySlideFadeInAnimation.startSlideAnimation(loginClose,600,2);
        MySlideFadeInAnimation.startSlideAnimation(loginLogo,400,2);
        MySlideFadeInAnimation.startSlideAnimation(loginPhone,500,2);
        MySlideFadeInAnimation.startSlideAnimation(loginBtns,600,2);
        MySlideFadeInAnimation.startSlideAnimation(agreementCheck,400,2);

        loginView.setOnTouchListener(new OnTouchDoNothing());
        loginClose.setOnTouchListener(new HelpMethods.OnTouchEffect1(0.3f));
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        loginPhone.setOnTouchListener(new HelpMethods.OnTouchEffect2());
        loginQQ.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        loginWechat.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        loginWeibo.setOnTouchListener(new HelpMethods.OnTouchEffect1());
        // Each social button gets its own LoginBtnClick instance, which picks the login type from
        // the tapped view's id.
        loginQQ.setOnClickListener(new LoginBtnClick());
        loginWechat.setOnClickListener(new LoginBtnClick());
        loginWeibo.setOnClickListener(new LoginBtnClick());
        // The field is read once here, so it is null unless setGoToPhoneLogin was called before
        // the view was created; a later call does not reach this button.
        loginPhone.setOnClickListener(goToPhoneLogin);
        return this.loginView;
    }

    /**
     * Must be called before onCreateView, because the listener is copied onto the phone button
     * only there.
     */
    public  void setGoToPhoneLogin(View.OnClickListener onClickListener){
        goToPhoneLogin=onClickListener;
    }


    /**
     * Only the login_btns animation gets a listener that finishes the job; the others use
     * MListener, which only marks the fragment as animating.
     */
    public void hide(){
        if (!isAnimating){
            MySlideFadeInAnimation.startSlideAnimation(loginView.findViewById(R.id.login_close),600,3,new MListener());
            MySlideFadeInAnimation.startSlideAnimation(loginView.findViewById(R.id.login_logo),400,3,new MListener());
            MySlideFadeInAnimation.startSlideAnimation(loginView.findViewById(R.id.login_phone_btn),500,3,new MListener());
            MySlideFadeInAnimation.startSlideAnimation(loginView.findViewById(R.id.login_btns), 600, 3, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Sets the shared HelpMethods flag together with the local one, and both are
                    // cleared together at the end.
                    HelpMethods.isViewAnimating=true;
                    isAnimating=true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((ToLoginInterface)getActivity()).closeLoginPage();
                    RecordOperation.recordEvent(context,"登录-关闭");
                    isAnimating=false;
                    HelpMethods.isViewAnimating=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The "or" divider and the agreement row are hidden at once instead of being animated
            // out.
            View loginOr=loginView.findViewById(R.id.login_or);
            loginOr.setVisibility(View.GONE);
            agreementCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Never clears isAnimating; that is left to the login_btns listener in hide().
     */
    class MListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating=true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class LoginBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reads the static agreement flag on LoginFragment; when it is false, a toast asks the
            // user to read and accept the user agreement and no dialog or login starts.
            if (!LoginFragment.isAgreed){
                Toast.makeText(context,"请阅读并同意用户协议 !",Toast.LENGTH_SHORT).show();
                return;
            }else {
                // The loading dialog is shown before the login call and can be dismissed by back
                // or an outside touch; a NullPointerException from setOutCancelable is only
                // logged, so the dialog is still shown.
                final LoadingDialog dialog = new LoadingDialog();
                dialog.setIsCancelable(true);
                try {
                    dialog.setOutCancelable(true);
                }catch (NullPointerException e){
                    e.getStackTrace();
                    Logger.v("hehe",e.toString());
                }
                dialog.show(getActivity().getSupportFragmentManager(), null);
                // Each case records its own event name and then calls Login with the matching
                // User.Type; an unknown id leaves the dialog showing without a login call.
                switch (view.getId()) {
                    case R.id.login_qq_button:
                        RecordOperation.recordEvent(view.getContext(), "登录-QQ");
                        FacehubApi.getApi().getUser().Login(User.Type.QQ, getActivity(), view.getContext());
                        break;
                    case R.id.login_wechat_button:
                        RecordOperation.recordEvent(view.getContext(), "登录-微信");
                        FacehubApi.getApi().getUser().Login(User.Type.Weixin, getActivity(), view.getContext());
                        break;
                    case R.id.login_weibo_button:
                        try {
                            RecordOperation.recordEvent(view.getContext(), "登录-微博");
                            // Weibo is given the activity before Login is called; any exception
                            // from these steps shows a "please retry" toast and logs an error
                            // instead of crashing.
                            FacehubApi.getApi().weibo.setContext(getActivity());
                            FacehubApi.getApi().getUser().Login(User.Type.Weibo, getActivity(), view.getContext());
                        }catch (Exception e){
                            e.getStackTrace();
                            Toast.makeText(view.getContext(),"登录出错,请重试",Toast.LENGTH_SHORT).show();
                            Logger.e("hehe","微博登录出错 : LoginMainFragment.java" + "\n" + "Details : " + e.toString());
                        }
                        // Only the Weibo branch schedules closing the dialog; the QQ and WeChat
                        // branches leave it showing, where the user can cancel it.
                        dialog.closeInTime(3);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
