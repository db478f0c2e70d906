/*
 * Sign-in runs through an SsoHandler kept in a field, so onActivityResult can hand the SDK's
 * activity result back to the same handler. On success the SDK's bundle becomes an
 * Oauth2AccessToken with an absolute expiry time. That token is stored through AccessTokenKeeper
 * and announced as an AuthEvent on the default EventBus. A cancel or an error posts a failed
 * AuthEvent instead. Sharing uses two routes: shareEmoticon opens a separate sending screen, while
 * shareContent reads the image and hands it to WeiboShareHandler directly.
 */
package com.bellatec.facehub.http.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bellatec.facehub.events.AuthEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.utils.ViewUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WeiboShareHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

/**
 * The app's side of Weibo: sign-in and sharing through the Weibo SDK. A sign-in posts an
 * AuthEvent of type weibo with the uid as code; doLogin tells a login from an authorisation to send.
 */
public class Weibo {
    public static final String APP_KEY = "facehub";
    private Activity context;
    private SsoHandler ssoHandler;

    public void setContext(Activity activity) {
        context = activity;
    }

    public String getAppKey() {
        return APP_KEY;
    }

    public void login(Activity activity) {
        authorize(activity, true);
    }

    public void getSendAuth(Activity activity) {
        authorize(activity, false);
    }

    /**
     * doLogin is copied onto the posted event, so the same flow serves both login and getSendAuth.
     */
    private void authorize(final Activity activity, final boolean doLogin) {
        // A new handler replaces any earlier one, so onActivityResult always forwards to the most
        // recent authorisation.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // expires_in is read as seconds and turned into an absolute time in milliseconds.
                // For example, "7200" gives the current time plus 7,200,000 ms. Long.parseLong
                // throws on anything that is not a decimal number.
                Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"),
                        System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
                // The token is written before the event is posted, so a subscriber can already
                // read it back through readAccessToken.
                AccessTokenKeeper.writeAccessToken(activity, token);
                AuthEvent event = new AuthEvent(AuthEvent.WEIBO, values.getString("uid"), token.getToken());
                event.doLogin = doLogin;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCancel() {
                // Cancel and error differ only in the status message, user_cancel or
                // server_denied. Both are posted as a failed AuthEvent of type WEIBO.
                EventBus.getDefault().post(new AuthEvent(new Status(Status.Type.fail, Status.Message.user_cancel), AuthEvent.WEIBO));
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new AuthEvent(new Status(Status.Type.fail, Status.Message.server_denied), AuthEvent.WEIBO));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any authorize call there is no handler, and the result is then ignored.
        if (ssoHandler != null) ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Share results come back through the share call itself, so an intent carries nothing here.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Opens the screen that sends one emoticon to Weibo.
     */
    public void shareEmoticon(Context context, String emoticonId) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".activity.SendWeiboActivity");
        intent.putExtra("emoticonId", emoticonId);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares an image file with a text; throws when the image cannot be read.
     */
    public void shareContent(Context context, String imagePath, String text) throws IOException {
        // The whole file is read into memory. An unreadable path throws IOException to the caller
        // before anything is shared.
        byte[] image = Files.readAllBytes(new File(imagePath).toPath());
        // The toast appears only when share returns true. Otherwise the method returns silently.
        if (new WeiboShareHandler(context).share(text, image)) {
            ViewUtils.toast(context, "分享成功");
        }
    }

    /**
     * Keeps the Weibo token and nickname in preferences.
     */
    public static class AccessTokenKeeper {
        private static final String PREFERENCES = "weibo_token";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        /**
         * Only the token and its expiry time are written here. The nickname is kept separately
         * under its own key through writeNickname.
         */
        public static void writeAccessToken(Context context, Oauth2AccessToken token) {
            prefs(context).edit().putString("access_token", token.getToken())
                    .putLong("expires_time", token.getExpiresTime()).apply();
        }

        /**
         * Reads back the two keys that writeAccessToken writes. The defaults apply when nothing
         * has been stored yet.
         */
        public static Oauth2AccessToken readAccessToken(Context context) {
            SharedPreferences sp = prefs(context);
            return new Oauth2AccessToken(sp.getString("access_token", ""), sp.getLong("expires_time", 0));
        }

        public static String readNickname(Context context) {
            return prefs(context).getString("nickname", "");
        }

        public static void writeNickname(Context context, String nickname) {
            prefs(context).edit().putString("nickname", nickname).apply();
        }
    }
}
