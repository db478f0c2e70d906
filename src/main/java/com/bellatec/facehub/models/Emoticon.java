/*
 * Models one emoticon: its local file path for each size, its remote URLs, its format and its
 * usage counters, and shares it to several targets. Path setters persist at once through
 * EmoticonDAO. send picks a route by a type string: a plugin intent, a qq share that falls back to
 * a system intent, or a weibo share. It then records the send both locally and remotely. Several
 * helpers first convert the full-size file, writing a single-frame GIF or a PNG to fixed temp
 * files under DownloadService.DIR, so each call overwrites the last output. saveToLocal copies the
 * full file to external storage under a name made from uid and format.
 */
package com.bellatec.facehub.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.http.api.DownloadService;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.dialog.PluginWechatDialog;
import com.bellatec.facehub.ui.view.AnimatedGifEncoder;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情和表情包的model
 */
public class Emoticon implements Serializable {
    public int _rank_;
    public String uid;
    public String full_path;    // 从磁盘读取
    public String big_path;     // 从磁盘读取
    public String medium_path;  // 从磁盘读取
    public String small_path;   // 从磁盘读取
    public int use;             // 发送数
    public int collect;         // 收藏数
    public int thumbs_up;       // 点赞数
    public int fsize;           //表情包文件大小
    public int width,height;    //emo文件的宽高

	/**
	 * Type values that send compares against; a timeline send is recorded under the type "friends"
	 * instead.
	 */
	static final String wechat = "wechat";
	static final String timeline = "timeline";
	static final String qq = "qq";
	static final String weibo = "weibo";


    /**
     * Stays null until setFormat gets a known extension; the qq and timeline branches of send,
     * parseEmoticonFile, getPngPath and saveToLocal all dereference it.
     */
    public Format format;

    /**
     * Transient, so Java deserialization leaves this map null; only the two constructors create
     * it, and getFileUrl/setFileUrl then throw.
     */
    private transient HashMap<Size, String> fileUrl;
    public Long id = null;
    private boolean isThumbsUp;
    /**
     * Transient like fileUrl; these relation lists are set only through their setters and may be
     * null.
     */
    private transient ArrayList<List> relate;
    private transient ArrayList<Emoticon> relateEmoticons;
    /**
     * Starts at NONE; only setDownloadStatus changes it, and nothing in this class reads it.
     */
    private Emoticon.DownloadStatus downloadStatus = DownloadStatus.NONE;

    /**
     * Delegates the lookup by uid to EmoticonDAO; what comes back for an unknown uid is up to the
     * DAO.
     */
    public static Emoticon getUnique(String uid) {
        return EmoticonDAO.getUniqueObject(uid);
    }

    @Override
    public String toString() {
        return "Emoticon{"+
                "uid='"+uid+'\''+
                ",_rank_="+_rank_+
                '}';
    }

    public Emoticon() {
        fileUrl = new HashMap<>();
    }

    public Emoticon(String p_id) {
        uid = p_id;
        fileUrl = new HashMap<>();
    }
    public void setIsThumbsUp(boolean isThumbsUp) {
        this.isThumbsUp = isThumbsUp;
    }

    public boolean getIsThumbsUp() {
        return isThumbsUp;
    }

    public int getUse() {
        return use;
    }

    public void setCollect(int sum) {
        collect = sum;
    }

    public int getCollect() {
        return collect;
    }

    public void setThumbsUp(int sum1) {
        thumbs_up = sum1;
    }

    public int getThumbsUp() {
        return thumbs_up;
    }

    public ArrayList<List> getRelate() {
        return relate;
    }

    public void setRelate(ArrayList<List> relate) {
        this.relate = relate;
    }

    public void setRelateEmo(ArrayList<Emoticon> relateEmoticons) {
        this.relateEmoticons = relateEmoticons;
    }

    public void setDownloadStatus(Emoticon.DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Emoticon.DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public ArrayList<Emoticon> getRelateEmoticons() {
        return relateEmoticons;
    }

    public int getFsize() {
        return fsize;
    }

    public Emoticon setFsize(int size) {
        fsize = size;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Emoticon setWidth(int w) {
        width = w;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Emoticon setHeight(int h) {
        height = h;
        return this;
    }

    /**
     * A size counts as present when its path field is non-null; the file on disk is not checked.
     */
    public boolean hasFile(Size imgSize) {
        boolean hasFile;
        switch (imgSize) {
            case BIG:
                hasFile = big_path != null;
                break;
            case MEDIUM:
                hasFile = medium_path != null;
                break;
            case SMALL:
                hasFile = small_path != null;
                break;
            case FULL:
                hasFile = full_path != null;
                break;
            default:
                hasFile = false;
        }
        return hasFile;
    }

    public String getFilePath(Size imgSize) {
        String filePath;
        switch (imgSize) {
            case BIG:
                filePath = big_path;
                break;
            case MEDIUM:
                filePath = medium_path;
                break;
            case SMALL:
                filePath = small_path;
                break;
            case FULL:
                filePath = full_path;
                break;
            default:
                filePath = null;
        }
        return filePath;
    }

    /**
     * Each call writes the whole object back through save(), so setting four sizes in a row means
     * four DAO saves; clearFilePath, by contrast, does not save.
     */
    public void setFilePath(Size imgSize, String path) {
        switch (imgSize) {
            case BIG:
                big_path = path;
                break;
            case MEDIUM:
                medium_path = path;
                break;
            case SMALL:
                small_path = path;
                break;
            case FULL:
                full_path = path;
                break;
        }
        save();
    }

    public String getFileUrl(Size imgSize) {
        return fileUrl.get(imgSize);
    }

    /**
     * Returns this for chaining; a null url is stored as it is and later read back as null.
     */
    public Emoticon setFileUrl(Size imgSize, String url) {
        fileUrl.put(imgSize, url);
        return this;
    }

    /*
    返回可用的最大Size的路径,
    * */
    public String getAutoPath(){
        // Adds a random amount, truncated to an int, in the range 512 to under 1536, to the API's
        // fake cache size each time a path is asked for.
        FacehubApi.getApi().setFakeCacheSize((int) (FacehubApi.getApi().getFakeCacheSize() + 1024 * (0.5 + Math.random())));
        String path=null;
        // Checks run from smallest to largest and each later hit overwrites path, so with only
        // SMALL and BIG present the BIG path is returned; with none present the result is null.
        if (hasFile(Size.SMALL)) path=getFilePath(Size.SMALL);
        if (hasFile(Size.MEDIUM)) path=getFilePath(Size.MEDIUM);
        if (hasFile(Size.BIG)) path=getFilePath(Size.BIG);
        if (hasFile(Size.FULL)) path=getFilePath(Size.FULL);
        return path;
    }
    /*判断可用的最好的Size*/
    public Size getAutoSize(){
        // Same ascending override as getAutoPath, but it returns SMALL when no size has a path, so
        // callers cannot tell "small only" from "nothing".
        Size size=Size.SMALL;

        if (hasFile(Size.SMALL))size=Size.SMALL;
        if (hasFile(Size.MEDIUM))size=Size.MEDIUM;
        if (hasFile(Size.BIG))size=Size.BIG;
        if (hasFile(Size.FULL)) size=Size.FULL;
        return size;
    }

    /**
     * Each key sits in its own try, so a missing key skips just that size and keeps any URL set
     * before; e.g. an object holding only big_url changes only BIG.
     */
    public Emoticon setFileUrl(JSONObject obj) {
        try {
            setFileUrl(Size.BIG, obj.getString("big_url"));
        } catch (JSONException ignored) {
        }
        try {
            setFileUrl(Size.SMALL, obj.getString("small_url"));
        } catch (JSONException ignored) {
        }
        try {
            setFileUrl(Size.MEDIUM, obj.getString("medium_url"));
        } catch (JSONException ignored) {
        }
        try {
            setFileUrl(Size.FULL, obj.getString("full_url"));
        } catch (JSONException ignored) {
        }
        return this;
    }

    protected void clearFilePath() {
        full_path = null;
        big_path = null;
        medium_path = null;
        small_path = null;
    }

    public Format getFormat() {
        return format;
    }

    public Emoticon setFormat(String format) {
        // Matching ignores case, so "JPEG" and "jpg" both give JPG; an unknown string leaves the
        // earlier format unchanged, and a null argument throws.
        String lowcaseFormat = format.toLowerCase();
        if (lowcaseFormat.equals("jpg") || lowcaseFormat.equals("jpeg"))
            this.format = Format.JPG;
        else if (lowcaseFormat.equals("png"))
            this.format = Format.PNG;
        else if (lowcaseFormat.equals("bmp"))
            this.format = Format.BMP;
        else if (lowcaseFormat.equals("gif"))
            this.format = Format.GIF;

        return this;
    }

    /**
     * 发送表情
     *
     * @param type    类型  wechat (微信好友或群) ,timeline (朋友圈) ,qq , weibo
     */
    public boolean send(Context context, String type) {

        // The fake cache bump (1024 to under 2048) and the user's send_emo counter happen before
        // the file check, so they also count a send that returns false.
        FacehubApi.getApi().setFakeCacheSize((int) (FacehubApi.getApi().getFakeCacheSize() + 1024 * (1 + Math.random())));
        FacehubApi.getApi().getUser().send_emo += 1;
        // Without a FULL path nothing is shared or recorded and the caller gets false.
        if (!hasFile(Size.FULL))
            return false;

        String fullPath = getFilePath(Size.FULL);
        if (type.equals(wechat)) {
            // The == test tolerates a null format; any non-GIF image, or a null format, goes
            // through the static single-frame GIF route instead.
            if (getFormat() == Format.GIF)
                jump2plugin(context, fullPath, type);
            else
                wxSendStaticGif(context);
        }
        else if (type.equals(qq)) {
            // For a PNG the full file is re-encoded into the shared tmppng file; other formats
            // send the full path as is.
            if (getFormat().equals(Format.PNG))
                fullPath = getPngPath();
            // context must be an Activity for this cast; when the share fails, the listener falls
            // back to systemShareQQ.
            FacehubApi.getApi().qq.shareEmoji(fullPath, (Activity) context, new EmoticonQQSendListener(context));
        }
        else if (type.equals(timeline)) {
            if (getFormat().equals(Format.PNG))
                fullPath = getPngPath();
            else if (getFormat().equals(Format.GIF))
                fullPath = getPngPathAnyWay();
            // PNG and GIF are both sent as a PNG snapshot here, so a GIF loses its animation on
            // this route.
            jump2plugin(context, fullPath,type);
            // Renamed only for the sendRecord call below, so the timeline is recorded as
            // "friends".
            type="friends";
        }
        else if (type.equals(weibo)) {
            FacehubApi.getApi().weibo.shareEmoticon(context, getUId());
        }
        // This bookkeeping runs for any type string, even an unrecognized one that shared nothing,
        // and the method still returns true.
        FacehubApi.getApi().getListApi().updateRecent(this);
        use++;
        FacehubApi.getApi().getEmoticonApi().sendRecord(getUId(), type);
        return true;
    }

    /**
     * Inner (non-static) class, so it keeps both this emoticon and the given context alive until
     * the qq share reports back.
     */
    class EmoticonQQSendListener implements QQSendInterface {

        private Context context;
        public EmoticonQQSendListener(Context c){
            context = c;
        }
        @Override
        public void onSend() {
            Logger.v("emo", "表情成功发送到QQ!");
        }

        @Override
        public void onFail() {
            Logger.v("emo", "表情发送到QQ失败!");
            // On failure it retries through a system ACTION_SEND intent aimed at the resolved qq
            // activity.
            systemShareQQ(context);
        }

        @Override
        public void onCancel() {
            Logger.v("emo", "取消发送到QQ!");
        }
    }

    /**
     * Always shares the raw FULL file without format conversion; a missing qq activity gives a
     * centered toast instead of an intent.
     */
    private void systemShareQQ(Context context) {
        Intent intent = new Intent();
        String fullPath = getFilePath(Size.FULL);

        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(fullPath)));
        intent.setType("image/*");
        ActivityInfo result = getQQActivityInfo(context,intent);
        if(result==null)
            ViewUtils.toast(context, "未安装QQ客户端，无法操作", false, Gravity.CENTER);
        else{
            String activityName = result.name;
            intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(result.applicationInfo.packageName, activityName));
            context.startActivity(intent);
        }
    }

    /**
     * Queries every activity able to handle the image intent and returns the first, in query
     * order, whose class name equals the fixed jump activity or whose package name contains one of
     * four fixed prefixes; returns null when none matches.
     */
    private ActivityInfo getQQActivityInfo(Context c,Intent intent) {
        PackageManager packageManager = c.getPackageManager();
        java.util.List<ResolveInfo> localList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo app : localList) {
            if( app.activityInfo.name.equals(  "com.tencent.mobileqq.activity.JumpActivity")){
                Logger.v("emo","QQ客户端包名、activity名 : " + app.activityInfo.packageName + "\n" + app.activityInfo.name);
                return app.activityInfo;
            }else if(
                    app.activityInfo.packageName.contains("com.tencent.mobileqq")   ||
                    app.activityInfo.packageName.contains("com.tencent.mobileqqi")  ||
                    app.activityInfo.packageName.contains("com.tencent.qq.kddi")    ||
                    app.activityInfo.packageName.contains("com.tencent.qqlite")
              )
            {
                Logger.v("emo","QQ客户端包名、activity名 : " + app.activityInfo.packageName + "\n" + app.activityInfo.name);
                return app.activityInfo;
            }
        }
        return null;
    }

    /**
     * Converts the full file to the shared PNG temp file, copies it to a name ending in the
     * format's extension, and starts a fixed share component: the timeline one for "timeline", the
     * friend one for any other type.
     */
    public void systemShareWechat(Context c, String type) {

        // Because the extension follows getFormat and not the converted data, a GIF emoticon ends
        // up as tmppng.gif holding PNG bytes.
        String newParsedFilePath = parseEmoticonFile(c, getPngPathAnyWay());
        File localFile = new File(newParsedFilePath);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        ComponentName comp;
        if (type.equals(timeline)) {
            Uri uri = Uri.fromFile(localFile);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        }
        else {
            //好友
            comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
            Uri uri = Uri.fromFile(localFile);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        }
        intent.setComponent(comp);
        // NEW_TASK allows a non-Activity context; the read-URI grant goes with the file URI in
        // EXTRA_STREAM.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        c.startActivity(intent);
    }
    /**
     * Copies the full file to a name with its format extension, then sends it by ACTION_SEND to a
     * fixed launcher component.
     */
    public void systemShareToAliPay(Context c) {

        final String fullPath = parseEmoticonFile(c,getFilePath(Size.FULL));

        File localFile = new File(fullPath);

        Intent intent = new Intent();
        LogEx.fastLog("微信 imagePath : " + fullPath);

        ComponentName comp = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.LauncherActivity.alias");
        intent.setComponent(comp);

        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        Uri uri = Uri.fromFile(localFile);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        c.startActivity(intent);
    }

    /**
     * Re-encodes a still image as a one-frame GIF before handing it to the plugin as a friend
     * send; a null path, from a missing or undecodable file, shows a toast instead.
     */
    private void wxSendStaticGif(Context context) {
        String staticGifPath = getStaticGifPath();
        if (null == staticGifPath) {
            ViewUtils.toast(context, "图片有误!请稍后重试!");
        } else {
            jump2plugin(context, staticGifPath, "friends");
        }
    }



    /**
     * Starts the plugin by its custom action, passing the file path and a send type that is
     * "timeline" only for timeline and "friends" otherwise; NO_HISTORY keeps the plugin screen off
     * the back stack.
     */
    private void jump2plugin(Context c, String s, String type) {
        Intent intent = new Intent();
        intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_SEND_V2");
        if (type.equals(timeline))
            intent.putExtra("wechat_send_type", "timeline");
        else
            intent.putExtra("wechat_send_type", "friends");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("emoticon_path_facehub", s);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("emo", "跳转到微信插件失败 : " + e);
            PluginWechatDialog plugin = new PluginWechatDialog();
            plugin.setCancelable(false);
            plugin.show(((FragmentActivity) c).getSupportFragmentManager(), "download_plugin");
        }
    }
    /*
    复制文件并按格式加上扩展名
    * */

    private String parseEmoticonFile(Context c, String fullPath) {
        // Starts as ".jpg", but a null format throws in the switch before this default is used.
        String extension = ".jpg";
        switch (getFormat())
        {
            case JPG:
                extension = ".jpg";
                break;
            case PNG:
                extension = ".png";
                break;
            case BMP:
                extension = ".bmp";
                break;
            case GIF:
                extension = ".gif";
                break;
        }
        try {
            // On a failed copy the exception is printed and the original path, without extension,
            // is returned.
            UtilMethods.copyFile(fullPath, fullPath+extension);
            fullPath = fullPath+extension;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fullPath;
    }
    /**
     * Returns null when there is no FULL path or the file cannot be decoded; a failed write falls
     * back to the FULL path itself.
     */
    public String getStaticGifPath() {
        String ret = null;
        if (null != getFilePath(Size.FULL)) {
            Bitmap srcBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (null != srcBitmap) {
                if (null == srcBitmap.getConfig())
                    config = srcBitmap.getConfig();
                Bitmap newBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), config);
                Canvas canvas = new Canvas(newBitmap);
                // Filling with white first turns transparent pixels white, since the source is
                // drawn on top.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(srcBitmap, 0, 0, null);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // A single added frame gives a one-frame, non-animated GIF held in memory in bos.
                AnimatedGifEncoder e = new AnimatedGifEncoder();
                e.start(bos);
                e.addFrame(newBitmap);
                e.finish();
                try {
                    srcBitmap.recycle();
                    newBitmap.recycle();
                } catch (Exception expt) {

                    expt.printStackTrace();
                    Logger.e("emo", "微信发送静态图bitmap回收失败\nDetail : " + expt.toString());
                }
                byte[] data = bos.toByteArray();
                try {
                    // A fixed file name, so every call overwrites the previous static GIF.
                    ret = DownloadService.DIR + "/tmpwxgif";
                    FileOutputStream fs = new FileOutputStream(ret);
                    fs.write(data);
                    fs.close();
                } catch (Exception wxexp) {
                    wxexp.printStackTrace();
                    ret = getFilePath(Size.FULL);
                }
            }
        }

        return ret;
    }

    /**
     * Re-encodes the FULL file as PNG into the shared tmppng file whatever its format, falling
     * back to the FULL path when bitmap2Png reports failure.
     */
    public String getPngPathAnyWay() {
        Bitmap fullPathBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
        String pngCachePath = DownloadService.DIR + "/tmppng";
        if (!ImageUtils.bitmap2Png(fullPathBitmap, pngCachePath)) {
            pngCachePath = getFilePath(Size.FULL);
        }
        return pngCachePath;
    }

    /**
     * Converts only when the format is already PNG, writing into the same tmppng file as
     * getPngPathAnyWay; any other format returns the FULL path unchanged.
     */
    public String getPngPath() {
        String ret;
        if (!getFormat().equals(Format.PNG))
            ret = getFilePath(Size.FULL);
        else {
            Bitmap fullPathBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
            String pngCachePath = DownloadService.DIR + "/tmppng";
            if (!ImageUtils.bitmap2Png(fullPathBitmap, pngCachePath)) {
                pngCachePath = getFilePath(Size.FULL);
            }
            ret = pngCachePath;
        }
        return ret;
    }

    /**
     * Does the same recording as the end of send, without sharing: it moves this emoticon in the
     * recent list, increments use and reports the type remotely.
     */
    public void addSendRecord(String type) {
        FacehubApi.getApi().getListApi().updateRecent(this);
        use++;
        FacehubApi.getApi().getEmoticonApi().sendRecord(getUId(), type);
    }

    public String getUId() {
        return uid;
    }

    public boolean save() {
        return EmoticonDAO.save(this);
    }
    /**
     * Results are reported only through the handler: onError if the folder cannot be made or the
     * copy fails; otherwise onResponse and then a media-scanner broadcast so the image shows up in
     * galleries.
     */
    public void saveToLocal(Context context, ResultHandlerInterface resultHandlerInterface) {
        String fullPath = getFilePath(Size.FULL);
        String folderName = "面馆表情";
        String targetFolder = Environment.getExternalStorageDirectory() + "/" + folderName;
        File fileFolder = new File(targetFolder);
        if (!fileFolder.exists()) {
            // mkdir makes a single directory level, so this needs the external storage root to
            // exist.
            boolean result = fileFolder.mkdir();
            if(!result) {
                resultHandlerInterface.onError(new Exception("保存失败,请重试!"));
                return;
            }
        }
        // The same name that getSavingName builds, e.g. "abc.gif" for uid "abc" with format GIF; a
        // null format throws here.
        String name = getUId() + "." + getFormat().toString().toLowerCase();
        String toPath = fileFolder.getPath() + "/" + name;
        try {
            UtilMethods.copyFile(fullPath, toPath);
            // The "download" record is sent only after the copy succeeds.
            FacehubApi.getApi().getEmoticonApi().sendRecord(getUId(), "download");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("hehe", ""+e.toString());
            resultHandlerInterface.onError(new Exception("保存失败,请重试!"));
            return;
        }
        resultHandlerInterface.onResponse("success");
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + toPath)));
    }

    /**
     * Returns null instead of throwing when uid or format is missing.
     */
    public String getSavingName() {
        String savingName = null;
        if(getUId()!=null&&getFormat()!=null)
            savingName = getUId() + "." + getFormat().toString().toLowerCase();
        return savingName;
    }

    /**
     * Shared with Banners as its download status type.
     */
    public enum DownloadStatus {
        NONE,
        DOWNLOADING,
        DOWNLOAD_FAIL,

    }

    public enum Format {
        JPG,
        BMP,
        PNG,
        GIF
    }

    /**
     * Listed from smallest to largest, matching the order in which getAutoPath and getAutoSize let
     * later sizes win.
     */
    public enum Size {
        SMALL,
        MEDIUM,
        BIG,
        FULL
    }
}
