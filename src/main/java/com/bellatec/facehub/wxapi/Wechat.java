/*
 * Wraps the WeChat SDK for login and sharing. getWXAPI lazily creates and registers a single
 * IWXAPI, which every other method reuses. The share methods wrap an image, emoji or web page in a
 * WXMediaMessage, add a thumbnail made by ImageUtils from the given file and tag the request with
 * a transaction id. They pick the timeline or chat scene from the type string and log the result
 * of sendReq.
 */
package com.bellatec.facehub.wxapi;

import android.content.Context;

import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.ImageUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class Wechat {

    /**
     * Used both to create the API object and to register the app with WeChat.
     */
    String appId = "YOUR_WECHAT_APP_ID";
    /**
     * Created on the first getWXAPI call, using the context passed then; later calls return it no
     * matter which context they pass.
     */
    protected IWXAPI wxAPI;

    /**
     * Calling this also creates and registers the API if that has not happened yet.
     */
    public boolean hasWechat(Context context) {
        IWXAPI msgApi = getWXAPI(context);
        return msgApi.isWXAppInstalled();
    }


    public IWXAPI getWXAPI(Context context) {
        if (wxAPI == null) {
            Logger.v("test", "Wechat getWXAPI ");
            // The final true asks the SDK to check the app signature.
            wxAPI = WXAPIFactory.createWXAPI(context, appId, true);
            boolean success = wxAPI.registerApp(appId);
            Logger.v("test", "Wechat getWXAPI success ? : " + success);
        }
        return wxAPI;
    }

    public void getAuth(Context context) {
        Logger.v("test", "Wechat getAuth ");
        final SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the state string is sent back unchanged in the
        // authorisation response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        getWXAPI(context).sendReq(req);
        Logger.v("test", "Wechat getAuth sendReq ");

    }


    public void shareImage(final Context context, String imagePath, String type) {
        Logger.v("test", "Wechat shareImage imagePath=" + imagePath + "  Type=" + type);
        IWXAPI api = getWXAPI(context);
        final String path = imagePath;
        File file = new File(path);

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is built from the same file that is being shared.
        msg.thumbData = ImageUtils.compressBitmapToArray(imagePath, 50, 30);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        Logger.v("test", "Wechat shareImage build request");
        // Only the exact string "timeline" selects the timeline; any other value goes to a chat
        // session, and a null type throws NullPointerException.
        if (type.equals("timeline"))
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;

        // The returned flag only says whether the request was handed to WeChat, and it is logged,
        // not returned.
        boolean b = api.sendReq(req);
        Logger.v("test", "Wechat shareImage send request");

        Logger.v("wechat", " Wechat Image share Result : " + b);
    }


    public void shareEmoji(Context context, String imagePath, String type) {
        Logger.v("test", "Wechat shareEmoji imagePath=" + imagePath + "  Type=" + type);
        IWXAPI api = getWXAPI(context);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXEmojiObject emoji = new WXEmojiObject();
        // The emoji is sent as a file path rather than as bytes.
        emoji.emojiPath = imagePath;
        WXMediaMessage msg = new WXMediaMessage(emoji);
        msg.title = "Emoji Title";
        msg.description = "Emoji Description";
        // The emoji thumbnail uses different compression arguments than the image and URL shares.
        msg.thumbData = ImageUtils.compressBitmapToArray(imagePath, 100, 15);

        req.transaction = buildTransaction("emoji");
        req.message = msg;
        Logger.v("test", "Wechat shareEmoji build request");
        if (type.equals("timeline"))
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;

        boolean b = api.sendReq(req);
        Logger.v("test", "Wechat shareEmoji send request");

        Logger.v("wechat", " Wechat Emoji share Result : " + b);


    }


    public void shareURL(Context context, String url, String title, String description, String imagePath, String type) {
        Logger.v("test", "Wechat shareURL imagePath=" + imagePath + "  Type=" + type);
        IWXAPI api = getWXAPI(context);
        if (!api.isWXAppInstalled()) {
            //提醒用户没有按照微信
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A file that cannot be decoded gives no thumbnail; any other failure here drops the share.
        try {
            msg.thumbData = ImageUtils.compressBitmapToArray(imagePath, 50, 30);

        } catch (Exception e) {
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        Logger.v("test", "Wechat shareURL build request");
        if (type.equals("timeline"))
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;

        // The result is logged only, so the caller cannot tell whether the share was sent.
        boolean b = api.sendReq(req);
        Logger.v("wechat", " Wechat pack share Result : " + b);
    }

    /**
     * Appends the current millisecond count to the type, for example "img" followed by the digits;
     * a null type gives the digits alone, and two calls in the same millisecond return the same
     * id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
