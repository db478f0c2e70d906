/*
 * Represents one emoticon: its size and popularity counters, a local file path and a remote URL
 * for each image size, and its image format. It hands the full-size file to other apps through
 * intents. Setting a local path persists the whole object through EmoticonDAO. The send path first
 * bumps a fake cache-size counter and the user's send count, then checks that a full-size file
 * exists. It then routes by target type, sometimes after re-encoding the image as a PNG, a
 * one-frame GIF or a suffixed copy, and finally records the send as recent, used and reported.
 */
package com.bellatec.facehub.api;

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
import com.bellatec.facehub.dialogs.PluginWechatDialog;
import com.bellatec.facehub.interfaces.QQSendInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Emoticon {
    protected String uid;
    protected int fsize;
    protected int width;
    protected int height;
    protected int use;
    protected int collect;
    protected int thumbs_up;
    public int _rank_; //排序id
    protected String full_path;
    protected String big_path;
    protected String medium_path;
    protected String small_path;
    /**
     * The transient fields are skipped by Java serialization; relate and relateEmoticons are
     * filled only through the protected setters and stay null until then.
     */
    private transient ArrayList<List> relate;
    private transient ArrayList<Emoticon> relateEmoticons;
    private transient HashMap<Size, String> fileUrl; //不保存到db
    /**
     * Stays null until setFormat sees a recognised extension string.
     */
    Format format;
    private boolean isThumbsUp;
    protected Long id = null;
    /**
     * Starts as NONE; other states are set only from outside through setDownloadStatus.
     */
    private DownloadStatus downloadStatus = DownloadStatus.NONE;

    /**
     * Looks the emoticon up by its uid through EmoticonDAO rather than building a new instance.
     */
    public static Emoticon getUnique(String eid){
        return EmoticonDAO.getUniqueObject(eid);
    }
    @Override
    public String toString() {
        return "Emoticon{" +
                "uid='" + uid + '\'' +
                ", _rank_=" + _rank_ +
                '}';
    }

    /**
     * Both constructors must create fileUrl, because getFileUrl and setFileUrl dereference it
     * without a null check.
     */
    public Emoticon(String p_id) {
        uid = p_id;
        fileUrl = new HashMap<>();
    }

    public Emoticon() {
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

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getCollect() {
        return collect;
    }

    public void setThumbsUp(int thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public int getThumbsUp() {
        return thumbs_up;
    }

    public ArrayList<List> getRelate() {
        return relate;
    }

    protected void setRelate(ArrayList<List> relate) {
        this.relate = relate;
    }

    protected void setRelateEmo(ArrayList<Emoticon> emos) {
        this.relateEmoticons = emos;
    }

    public void setDownloadStatus(DownloadStatus status) {
        downloadStatus = status;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public ArrayList<Emoticon> getRelateEmoticons() {
        return relateEmoticons;
    }

    public int getFsize() {
        return fsize;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * Emoticon(id).setFsize(n).setWidth(w).setHeight(h).
     */
    public Emoticon setFsize(int size) {
        this.fsize = size;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Emoticon setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Emoticon setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * True only when a path string is recorded for that size; the file on disk is not checked.
     */
    public boolean hasFile(Size size) {
        boolean hasFile = false;
        switch (size) {
            case FULL:
                hasFile = (full_path != null);
                break;
            case BIG:
                hasFile = (big_path != null);
                break;
            case MEDIUM:
                hasFile = (medium_path != null);
                break;
            case SMALL:
                hasFile = (small_path != null);
                break;
        }
        return hasFile;
    }

    public String getFilePath(Size size) {
        String path = null;
        switch (size) {
            case FULL:
                path = full_path;
                break;
            case BIG:
                path = big_path;
                break;
            case MEDIUM:
                path = medium_path;
                break;
            case SMALL:
                path = small_path;
                break;
        }
        return path;
    }

    /**
     * Every call runs save(), so recording all four sizes one by one writes the object to the
     * database four times.
     */
    protected void setFilePath(Size imgSize, String filePath) {
        switch (imgSize) {
            case FULL:
                full_path = filePath;
                break;
            case BIG:
                big_path = filePath;
                break;
            case MEDIUM:
                medium_path = filePath;
                break;
            case SMALL:
                small_path = filePath;
                break;
        }
        save();
    }

    /**
     * Returns null for any size whose URL was never set, including after deserialization, since
     * the map is transient.
     */
    public String getFileUrl(Size imgSize) {
        return fileUrl.get(imgSize);
    }

    protected Emoticon setFileUrl(Size imgSize, String fileUrl) {
        this.fileUrl.put(imgSize, fileUrl);
        return this;
    }

    /**
     * Each later check overrides the earlier one, so the largest recorded size wins in the order
     * FULL, BIG, MEDIUM, SMALL, and the result is null when none is recorded. The fake cache size
     * grows by 1024 times a factor in [0.5, 1.5), truncated: a factor of 0.75 turns 1000 into
     * 1768.
     */
    public String getAutoPath() {
        int tempFakeCacheSize = FacehubApi.getApi().getFakeCacheSize();
        double randomPlus = 0.5 + Math.random(); //0.5-1.5的随机数
        int toSetFakeCacheSize = (int) (tempFakeCacheSize + 1024 * randomPlus);
        FacehubApi.getApi().setFakeCacheSize(toSetFakeCacheSize);
        String path = null;
        if (hasFile(Size.SMALL))
            path = getFilePath(Size.SMALL);
        if (hasFile(Size.MEDIUM))
            path = getFilePath(Size.MEDIUM);
        if (hasFile(Size.BIG))
            path = getFilePath(Size.BIG);
        if (hasFile(Size.FULL))
            path = getFilePath(Size.FULL);
        return path;
    }

    /**
     * Same priority as getAutoPath, but SMALL is returned when no path is recorded at all, so the
     * result alone does not prove a file exists.
     */
    public Size getAutoSize() {
        Size size = Size.SMALL;
        if (hasFile(Size.SMALL))
            size = Size.SMALL;
        if (hasFile(Size.MEDIUM))
            size = Size.MEDIUM;
        if (hasFile(Size.BIG))
            size = Size.BIG;
        if (hasFile(Size.FULL))
            size = Size.FULL;
        return size;
    }

    /**
     * Each key is read in its own try, so a missing key throws a JSONException that is swallowed
     * and leaves only that size unset while the others still load.
     */
    protected Emoticon setFileUrl(JSONObject json) {
        try {
            setFileUrl(Size.BIG, json.getString("big_url"));
        } catch (JSONException e) {
        }

        try {
            setFileUrl(Size.SMALL, json.getString("small_url"));
        } catch (JSONException e) {
        }

        try {
            setFileUrl(Size.MEDIUM, json.getString("medium_url"));
        } catch (JSONException e) {
        }

        try {
            setFileUrl(Size.FULL, json.getString("full_url"));
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Unlike setFilePath, this does not call save(), so the cleared paths reach the database only
     * on a later save.
     */
    protected void clearFilePath() {
        full_path = null;
        big_path = null;
        medium_path = null;
        small_path = null;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * The match ignores case, and jpeg maps to JPG. Any other string leaves the previous format in
     * place.
     */
    protected Emoticon setFormat(String s) {
        s = s.toLowerCase();
        if (s.equals("jpg") || s.equals("jpeg"))
            format = Format.JPG;
        else if (s.equals("png"))
            format = Format.PNG;
        else if (s.equals("bmp"))
            format = Format.BMP;
        else if (s.equals("gif"))
            format = Format.GIF;
        return this;
    }


    /**
     * These keys are compared against the type passed to send and against the plugin send type in
     * jump2plugin.
     */
    static final String wechat = "wechat";
    static final String qq = "qq";
    static final String weibo = "weibo";
    static final String timeline = "timeline";

    /**
     * 发送表情
     *
     * @param context
     * @param type    发送到哪里类型
     * @return true:成功执行了发送方法; false:表情还未下载,不进行操作
     */
    public boolean send(Context context, String type) {
        //fakeCacheSize 加上 1-2k 的随机值
        FacehubApi api = FacehubApi.getApi();
        // The counter and send_emo are bumped before the file check, so they grow even when send
        // returns false. The increase lies between 1024 and 2047 bytes.
        int tempFakeCacheSize = FacehubApi.getApi().getFakeCacheSize();
        double randomPlus = 1 + Math.random(); //1-2的随机数
        int toSetFakeCacheSize = (int) (tempFakeCacheSize + 1024 * randomPlus);//多出1024-2048
        api.setFakeCacheSize(toSetFakeCacheSize);
        api.getUser().send_emo++;
        // Without a full-size path nothing is sent or recorded beyond the counters above.
        if (!hasFile(Size.FULL))
            return false;
        String path = getFilePath(Size.FULL);
        // A GIF goes to the plugin unchanged. Any other format is first flattened into a one-frame
        // static GIF, which is sent as friends.
        if (type.equals(wechat)) {
            if (getFormat() == Format.GIF) {
                jump2plugin(context, path, wechat);
            } else {
                wxSendStaticGif(context);
            }
        } else if (type.equals(qq)) {

            // A PNG is re-encoded to the shared tmppng file; other formats are shared from the
            // full-size path.
            if (getFormat().equals(Format.PNG)) {
                path = getPngPath();
            }
            FacehubApi.getApi().qq.shareEmoji(path, (Activity) context, new EmoticonQQSendListener(context));
        } else if (type.equals(timeline)) {

            // A GIF is decoded to a single bitmap and saved as a PNG, so the timeline receives a
            // still image.
            if (getFormat().equals(Format.PNG)) {
                path = getPngPath();
            } else if (getFormat().equals(Format.GIF)) {
                path = getPngPathAnyWay();
            }
            jump2plugin(context, path, type);
            // Reassigned after the jump, so sendRecord below logs friends instead of timeline.
            type = "friends"; //跳转到微信插件后,type 改为 friends 进行统计发送情况
        } else if (type.equals(weibo)) {
            FacehubApi.getApi().weibo.shareEmoticon(context, getUId());
        }
        // Reached for any type, including one matching none of the branches, so an unmatched type
        // is still counted as sent.
        FacehubApi.getApi().getListApi().updateRecent(this);
        use++;
        FacehubApi.getApi().getEmoticonApi().sendRecord(getUId(), type);
        return true;
    }

    /**
     * Keeps the context so that a failed share can fall back to the system share sheet through
     * systemShareQQ.
     */
    class EmoticonQQSendListener implements QQSendInterface {
        private Context context = null;

        public EmoticonQQSendListener(Context ct) {
            context = ct;
        }

        @Override
        public void onSend() {
            Logger.v("emo", "表情成功发送到QQ!");
        }

        @Override
        public void onFail() {
            Logger.v("emo", "表情发送到QQ失败!");
            systemShareQQ(context);
        }

        @Override
        public void onCancel() {
            Logger.v("emo", "取消发送到QQ!");
        }
    }

    /**
     * 通过系统分享把表情发送到QQ
     *
     * @param context
     */
    private void systemShareQQ(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Shares the full-size file through a file URI under the generic image MIME type.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getFilePath(Size.FULL))));
        shareIntent.setType("image/*");
        // A null result means no resolved activity matched, so the user gets a toast instead of an
        // intent.
        ActivityInfo mActivityInfo = getQQActivityInfo(context, shareIntent);
        if (mActivityInfo == null) {
            ViewUtils.toast(context, "未安装QQ客户端，无法操作", false, Gravity.CENTER);
        } else {
            String className = mActivityInfo.name;
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component sends the intent straight to the matched activity instead of
            // opening a chooser.
            shareIntent.setComponent(new ComponentName(mActivityInfo.applicationInfo.packageName, className));
            context.startActivity(shareIntent);
        }
    }


    private ActivityInfo getQQActivityInfo(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // The intent's resolvers are scanned in the order the package manager returns them.
        java.util.List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // Each entry is tested against the exact activity name first and then against the
        // package-name fragments, so the first entry matching either test wins, even if a later
        // one matches the exact name.
        for (ResolveInfo app : list) {
            if (app.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                Logger.v("emo", "QQ客户端包名、activity名 : " + app.activityInfo.packageName + "\n" +app.activityInfo.name);
                return app.activityInfo;
            }

            if (app.activityInfo.packageName.contains("com.tencent.mobileqq") || app.activityInfo.packageName.contains("com.tencent.mobileqqi") || app.activityInfo.packageName.contains("com.tencent.qq.kddi") || app.activityInfo.packageName.contains("com.tencent.qqlite")) {
                Logger.v("emo", "QQ客户端包名、activity名 : " + app.activityInfo.packageName + "\n" +app.activityInfo.name);
                return app.activityInfo;
            }
        }
        return null;
    }

    /**
     * @param context
     * @param type
     */
    public void systemShareWechat(Context context, String type) {
        // The full-size image is first converted to PNG and then copied with a suffix chosen from
        // the emoticon's format by parseEmoticonFile.
        String parsePath = parseEmoticonFile(context, getPngPathAnyWay());
        File file = new File(parsePath);
        Intent intent = new Intent();
        /**系统微信发送表情的方式 */
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        /**
         * 1.选择发送到朋友圈还是微信好友
         */
        ComponentName comp = null;
        // Both branches attach the same stream; only the target component differs between timeline
        // and any other type.
        if (type.equals(timeline)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.setComponent(comp);
        // NEW_TASK lets a non-Activity context start the activity, and the grant flag passes read
        // access for the attached URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void systemShareToAliPay(Context context) {
        // Shares a suffixed copy of the full-size file without any PNG or GIF conversion.
        String parsePath = parseEmoticonFile(context, getFilePath(Size.FULL));
        File file = new File(parsePath);
        Intent intent = new Intent();

        LogEx.fastLog("微信 imagePath : " + parsePath);

        ComponentName comp = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.LauncherActivity.alias");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        // 指定发送的内容
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(intent);
    }

    private void wxSendStaticGif(Context context) {
        String path = getStaticGifPath();
        // Always sent as friends, whatever the caller's type.
        jump2plugin(context, path, "friends");
    }

    private void jump2plugin(Context context, String path, String weixinSendType) {
        Intent intent = new Intent();
        intent.setAction("com.bellatec.facehub.plugin.wechat.intent.ACTION_SEND");
        // Any type other than timeline is reported to the plugin as friends.
        if (weixinSendType.equals(timeline))
            intent.putExtra("wechat_send_type", timeline);
        else
            intent.putExtra("wechat_send_type", "friends");

        // NO_HISTORY keeps the plugin screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("emoticon_path_facehub", path);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("emo", "跳转到微信插件失败 : " + e);
            PluginWechatDialog pluginWechatDialog = new PluginWechatDialog();
            pluginWechatDialog.setCancelable(false);
            pluginWechatDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "download_plugin");
        }
    }

    /**
     * facehub分享出去的表情include the suffix
     *
     * @param context
     * @param path
     * @return path of file with suffix
     */
    private String parseEmoticonFile(Context context, String path) {
        // JPG keeps the default .jpg, and each other format swaps in its own extension.
        String suffix = ".jpg";
        switch (getFormat()) {
            case PNG:
                suffix = ".png";
                break;
            case BMP:
                suffix = ".bmp";
                break;
            case GIF:
                suffix = ".gif";
                break;
        }

        // The file is copied next to the source with the suffix appended, e.g. /dir/abc becomes
        // /dir/abc.png. The path is extended only after a successful copy, so on IOException the
        // unsuffixed path is returned.
        try {
            UtilMethods.copyFile(path, path + suffix);
            path += suffix;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 为了给微信发送静态gif图片,不是下载下来的静态gif,而是动图里取出来一帧合并成的.
     *
     * @return static gif path
     */
    public String getStaticGifPath() {
        Bitmap originBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Falls back to ARGB_8888 when the decoded bitmap reports no config, so createBitmap
        // always gets a concrete config.
        if (originBitmap.getConfig() != null)
            config = originBitmap.getConfig();
        Bitmap gifBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), config);

        Canvas canvas = new Canvas(gifBitmap);
        // Painting white first means transparent pixels come out white in the GIF frame.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(originBitmap, 0, 0, null);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(bos);
        // A single frame is added, so the result is a still GIF even when the source is animated.
        encoder.addFrame(gifBitmap);
        encoder.finish();

        //      释放掉bitmap占用的内存
        try {
            // Safe to recycle here because the encoded bytes already sit in bos.
            originBitmap.recycle();
            gifBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("emo", "微信发送静态图bitmap回收失败\nDetail : " + e.toString());
        }

        byte[] bt = bos.toByteArray();
        String path;
        try {
            // A fixed file name is overwritten on every call, so only the most recent static GIF
            // exists.
            path = DownloadService.DIR + "/tmpwxgif";
            FileOutputStream outStream = new FileOutputStream(path);
            outStream.write(bt);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // If writing fails, the caller gets the original full-size path instead of a converted
            // file.
            path = getFilePath(Size.FULL);
        }
        return path;
    }

    public String getPngPathAnyWay() {
        // Converts whatever the format is; the tmppng file is shared with getPngPath, so each call
        // overwrites the last result.
        Bitmap originBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
        String path = DownloadService.DIR + "/tmppng";
        // Falls back to the original full-size path when bitmap2Png reports failure.
        if (!ImageUtils.bitmap2Png(originBitmap, path))
            path = getFilePath(Size.FULL);
        return path;
    }

    public String getPngPath() {
        String path;
        // Only PNG emoticons are re-encoded; every other format returns the full-size path
        // unchanged.
        if (!getFormat().equals(Format.PNG)) {
            path = getFilePath(Size.FULL);
        } else {
            Bitmap originBitmap = BitmapFactory.decodeFile(getFilePath(Size.FULL));
            path = DownloadService.DIR + "/tmppng";
            if (!ImageUtils.bitmap2Png(originBitmap, path))
                path = getFilePath(Size.FULL);
        }
        return path;
    }

    /**
     * 记录一次表情发送
     *
     * @param sendType
     */
    public void addSendRecord(String sendType) {
        // Does the same recording as the end of send, but without the cache counter or the user's
        // send_emo increment.
        FacehubApi.getApi().getListApi().updateRecent(this);
        use++;
        FacehubApi.getApi().getEmoticonApi().sendRecord(getUId(), sendType);
    }


    public String getUId() {
        return uid;
    }

    /**
     * 保存到数据库中
     *
     * @return 是否保存成功
     */
    public boolean save() {
        // The DAO's result is returned unchanged; setFilePath ignores it.
        return EmoticonDAO.save(this);
    }


    /**
     * save emo to your phone's external storage .
     *
     * @param context
     * @param resultHandlerInterface
     */
    public void saveToLocal(Context context, final ResultHandlerInterface resultHandlerInterface) {
        String from = this.getFilePath(Size.FULL);
        // mkdir creates only this last folder level, so a missing parent directory makes the save
        // fail with the error callback.
        String folderPath = Environment.getExternalStorageDirectory() + "/面馆表情";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            boolean result = folder.mkdir();
            if (!result) {
                resultHandlerInterface.onError(new Exception("保存失败,请重试!"));
                return;
            }
        }
        // The name is the uid plus the lowercase enum name, e.g. abc plus GIF gives abc.gif.
        String fileName = this.getUId() + "." + this.getFormat().toString().toLowerCase();
        String toPath = folder.getPath() + "/" + fileName;
        try {
            UtilMethods.copyFile(from, toPath);
            // The download is reported only after the copy succeeds.
            FacehubApi.getApi().getEmoticonApi().sendRecord(this.getUId(), "download");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("hehe", "" + e.toString());
            resultHandlerInterface.onError(new Exception("保存失败,请重试!"));
            return;
        }
        // Success is reported before the media-scan broadcast that makes the copied file visible
        // to gallery apps.
        resultHandlerInterface.onResponse("success");
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + toPath)));
    }


    public enum Format {
        /**
         * The lowercase constant names double as file extensions in saveToLocal.
         */
        JPG, BMP, PNG, GIF
    }

    public enum Size {
        /**
         * Declared from smallest to largest, the reverse of the priority that getAutoPath and
         * getAutoSize apply.
         */
        SMALL, MEDIUM, BIG, FULL
    }

    public enum DownloadStatus {
        NONE, DOWNLOADING, DOWNLOAD_FAIL
    }

}
