/*
 * Drives the app's sign-in, sign-out and profile screens under Robolectric against the StubServer.
 * Each test checks the result in up to three places: the user the API holds, the record the
 * StubServer keeps for that user, and the views on screen. Activities are built directly with
 * Robolectric.buildActivity, and the intents they start are followed by hand through Robolectric's
 * record of started activities. Tests that sign in start from a logged-out user, and the rest log
 * in a fresh random phone number through AppTestSupport.loginByPhone. Waits go through
 * AppTestSupport.await, which fails after thirty seconds.
 */
package com.bellatec.facehub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.SettingsActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.activitiy.ChangeNameActivity;
import com.bellatec.facehub.ui.activitiy.ClipActivity;
import com.bellatec.facehub.ui.activitiy.InformationActivity;
import com.bellatec.facehub.ui.activitiy.LoginActivity;
import com.bellatec.facehub.ui.activitiy.TucaoActivity;
import com.bellatec.facehub.ui.dialog.LogOutConfirmDialog;
import com.bellatec.facehub.ui.page.NavDrawerLeft;
import com.bellatec.facehub.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account screens the drawer and the settings open, against the web service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test in the class, so the app's first requests already reach the
     * StubServer.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Builds an eleven-digit number from "139" and eight zero-padded random digits; for example, a
     * draw of 42 gives "13900000042".
     */
    private static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Read again on every call, so a check always sees whichever user object the API holds at that
     * moment.
     */
    private static User user() {
        return FacehubApi.getApi().getUser();
    }

    /** Runs the main looper past the screens' slide animations. */
    private static void settle() {
        // Moves the main looper's clock on by one second and runs every task that falls due in
        // that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The settle after the click lets the page's animation and any posted work finish before the
     * test's next step.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the text directly instead of typing keys; text watchers on the field still run, because
     * setText notifies them.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The left drawer as MainActivity holds it, attached so that it hears the login events. */
    private static NavDrawerLeft drawer() {
        // A bare FragmentActivity hosts the drawer, so the drawer is checked without the rest of
        // the main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavDrawerLeft drawer = new NavDrawerLeft(host);
        host.setContentView(drawer);
        settle();
        return drawer;
    }

    /**
     * Takes the oldest started intent not yet taken from the application's record, or null when
     * none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The drawer's login button, then the phone page: sign up with the code the service sent. */
    @Test
    public void phoneLoginFromDrawer() {
        // Logging out first makes the drawer show its login button and lets the sign-up begin as a
        // guest.
        FacehubApi.getApi().logout();
        NavDrawerLeft drawer = drawer();
        drawer.findViewById(R.id.nav_drawer_login_btn).performClick();
        // The login screen is built from the intent the drawer started, so it gets whatever extras
        // the drawer put in that intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();

        String phone = newPhone();
        click(login, R.id.phone_btn);
        type(login, R.id.phone_num_page1, phone);
        click(login, R.id.get_code_page1);
        // The StubServer makes the code when the app asks for it, and the test reads it back from
        // there.
        AppTestSupport.await(() -> StubServer.lastCode(phone) != null);
        type(login, R.id.signin_code_page1, StubServer.lastCode(phone));
        type(login, R.id.password_page1, "secret1");
        click(login, R.id.signin_btn_page1);

        // Both conditions must hold: the API reports a logged-in user, and the login screen has
        // closed itself.
        AppTestSupport.await(() -> user().isLoginin() && login.isFinishing());
        // The StubServer's record is looked up by the id the app now holds, which ties the new
        // account to the number typed in.
        assertEquals(phone, StubServer.user(user().getId()).get("phone"));
        assertEquals(View.GONE, drawer.findViewById(R.id.nav_drawer_login_btn).getVisibility());
        assertEquals(user().getNickname(), ((TextView) drawer.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void wrongPhoneCodeIsRefused() {
        FacehubApi.getApi().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = newPhone();
        click(login, R.id.phone_btn);
        type(login, R.id.phone_num_page1, phone);
        click(login, R.id.get_code_page1);
        AppTestSupport.await(() -> StubServer.lastCode(phone) != null);
        // Chooses a code that cannot match the real one: a sent "1234" gets "4321", and any other
        // code gets "1234".
        type(login, R.id.signin_code_page1, StubServer.lastCode(phone).equals("1234") ? "4321" : "1234");
        type(login, R.id.password_page1, "secret1");
        click(login, R.id.signin_btn_page1);

        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        AppTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // After the refusal, the screen stays open and the user stays a guest.
        assertFalse(login.isFinishing());
        assertFalse(user().isLoginin());
    }

    @Test
    public void weiboSignIn() {
        FacehubApi.getApi().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No text is typed for Weibo; the button alone leads to a finished login here.
        click(login, R.id.weibo_btn);
        AppTestSupport.await(() -> user().isLoginin() && login.isFinishing());
        assertEquals("weibo", StubServer.user(user().getId()).get("source"));
    }

    /** WeChat answers through the app's WXEntryActivity, as the SDK does. */
    @Test
    public void wechatSignIn() {
        FacehubApi.getApi().logout();
        // WXEntryActivity asks this field for the WeChat API in onCreate, so the object set here
        // handles the answer intent below.
        FacehubApi.getApi().wechat = new com.bellatec.facehub.wxapi.Wechat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wechat_btn);
        // Pressing the button leaves a started intent that names WXEntryActivity, which the
        // assertion checks.
        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the activity from that intent runs onCreate, which hands the intent to the
        // WeChat API; onResp then posts the weixin AuthEvent that completes the login.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppTestSupport.await(() -> user().isLoginin() && login.isFinishing());
        assertEquals("wechat", StubServer.user(user().getId()).get("source"));
    }

    @Test
    public void logoutFromSettings() {
        // The user is logged in before the drawer is built, so the drawer starts logged in and the
        // test can watch it switch back.
        AppTestSupport.loginByPhone(newPhone());
        NavDrawerLeft drawer = drawer();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.logout);
        // The settings screen shows its confirm dialog under the tag "hehe", which is how the test
        // finds it.
        LogOutConfirmDialog dialog = (LogOutConfirmDialog) settings.getSupportFragmentManager().findFragmentByTag("hehe");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settle lets the logout's posted work and the screen's close run before the checks.
        settle();

        assertFalse(user().isLoginin());
        assertTrue(settings.isFinishing());
        // The drawer's login button reappears, which shows the logout reached the drawer as well.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.nav_drawer_login_btn).getVisibility());
    }

    /** The profile's nickname row opens ChangeNameActivity; the new name reaches the service. */
    @Test
    public void nicknameChange() {
        AppTestSupport.loginByPhone(newPhone());
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // The nickname row starts ChangeNameActivity, which is then built from that started
        // intent.
        click(info, R.id.information_nickname_item);
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, nextStarted()).setup().get();
        type(change, R.id.change_name_edit, "面馆老板");
        click(change, R.id.change_name_save);

        // The change screen closing is the sign that the save has finished.
        AppTestSupport.await(change::isFinishing);
        assertEquals("面馆老板", StubServer.user(user().getId()).get("nickname"));
        // The profile screen shows the new name although it was never reopened.
        assertEquals("面馆老板", ((TextView) info.findViewById(R.id.information_nickname)).getText().toString());
    }

    /** Feedback typed in the drawer's feedback screen is stored by the service. */
    @Test
    public void feedbackSent() {
        AppTestSupport.loginByPhone(newPhone());
        // The "show_welcome" extra is set to true, as the intent that opens the feedback screen
        // carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TucaoActivity.class).putExtra("show_welcome", true);
        TucaoActivity tucao = Robolectric.buildActivity(TucaoActivity.class, intent).setup().get();
        type(tucao, R.id.input_area, "希望多一些猫的表情");
        click(tucao, R.id.send_tucao);

        // The id is copied to a local before the wait, so the lambda compares against a fixed
        // value.
        String id = user().getId();
        // Matching both the user id and the exact text keeps feedback left by other tests from
        // satisfying the wait.
        AppTestSupport.await(() -> StubServer.feedback().stream().anyMatch(f ->
                id.equals(f.get("user_id")) && "希望多一些猫的表情".equals(f.get("comments"))));
    }

    /** A picture picked on the profile is cropped, uploaded and saved as the user's head. */
    @Test
    public void avatarUpload() throws Exception {
        AppTestSupport.loginByPhone(newPhone());
        Application app = RuntimeEnvironment.getApplication();
        // Grants the read permission and marks external storage as mounted before the profile
        // opens, as on a device with storage available.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real 300×200 PNG is written, so whatever later reads the picked Uri finds an image it
        // can decode.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        click(info, R.id.information_avatar_item);
        // Tapping the avatar row starts an activity for a result, which is the picker request.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // Hands the picker request back a successful result carrying the file's Uri, as a gallery
        // would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The profile answers that result by starting a second activity for a result, and that
        // intent opens ClipActivity.
        Intent clipIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, clipIntent).setup().get();
        click(clip, R.id.id_action_clip);

        String id = user().getId();
        AppTestSupport.await(clip::isFinishing);
        // The clip screen was built on its own, so the test passes its result code and intent back
        // to the profile screen for the request it answered.
        shadowOf(info).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // findFirst().get() throws at once when no avatar upload for this user has been recorded.
        Map<String, Object> upload = StubServer.uploads().stream()
                .filter(u -> id.equals(u.get("user_id")) && "avatar".equals(u.get("type"))).findFirst().get();
        // The wait ends when the user's avatar on the StubServer equals the URL of the upload.
        AppTestSupport.await(() -> upload.get("url").equals(StubServer.user(id).get("avatar")));
    }
}
