/*
 * Application subclass that sets up process-wide services at start: logging, the static context
 * and handler accessors, JPush, the app Database, the Fresco and Universal Image Loader pipelines,
 * and restored FacehubApi state. It then compares the installed versionCode with the value in the
 * "last_version_code" preferences. On the first start after a higher versionCode, with a logged-in
 * user, it resets "modified_at" and calls getAll. getSugarContext and getHandler return null until
 * onCreate has run.
 */
package com.bellatec.facehub.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.bellatec.facehub.db.Database;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.LogConfig;
import com.bellatec.facehub.http.api.Logger;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends Application {

    private static BaseApplication sugarContext;
    private static Handler mHanlder;

    private Handler applicationHandler;
    private Database database;

    public static boolean  inTransaction = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(this);
        Logger.v("Application", "Application init");

        // Bitwise test of the debuggable bit in the application flags.
        boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        if (isDebuggable) {
            LogConfig.level = LogConfig.V;
        } else {
            LogConfig.level = LogConfig.V;
        }

        sugarContext = this;
        // new Handler() binds to the current thread's looper; Application.onCreate runs on the
        // main thread, so both handlers post to the main looper.
        mHanlder = new Handler();

        applicationHandler = new Handler(getMainLooper());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        database = new Database(this);

        // Disk cache limit of 1024 * 1024 * 32 = 33,554,432 bytes, i.e. 32 MiB.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(1024 * 1024 * 32)
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(this, config);

        initImageLoader(getApplicationContext());
        FacehubApi.init(getApplicationContext());
        FacehubApi.getApi().restore();
        FacehubApi.getApi().getMessageFromServer();
        FacehubApi.getApi().restoreGradeRage( getApplicationContext() );

        //判断versionCode是否升级. 如果versionCode变大了, 进行更新.
        try {
            int versionCode =getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
            // A missing key reads as 0, so a fresh install also counts as an upgrade: with
            // versionCode 12, 12 > 0 stores 12 and, if a user is logged in, runs the refresh.
            int lastVersionCode = getLastVersionCode();
            if(versionCode>lastVersionCode){//第一次升级了version
                // The new code is stored before the refresh, so the branch runs once per version;
                // an equal or lower installed code does nothing and leaves the stored value
                // unchanged.
                setVersionCode(versionCode);
                if(FacehubApi.getApi().getUser().isLoginin()){
                    KeyValueDAO.save("modified_at","-1");
                    FacehubApi.getApi().getAll();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version check is skipped and nothing is stored.
            e.printStackTrace();
        }

    }
    public static Handler getHandler(){
        return mHanlder;
    }

    private int getLastVersionCode(){
        SharedPreferences mSp=getSharedPreferences("last_version_code",MODE_PRIVATE);
        return mSp.getInt("last_version_code",0);
    }
    private void  setVersionCode( int value){
        SharedPreferences mSp=getSharedPreferences("last_version_code",MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSp.edit();
        mEditor.putInt("last_version_code",value);
        mEditor.apply();
    }
    public static BaseApplication getSugarContext(){
        return sugarContext;
    }

    public Database getDatabase(){
        return database;
    }

    /**
     * Configures the ImageLoader singleton with a 50 MiB disk cache of MD5-named files and a 2 MiB
     * weak memory cache. Threads run at NORM_PRIORITY - 2 = 3, and LIFO order means the most
     * recently queued images load first.
     */
    public static void initImageLoader(Context context){
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        config.memoryCache(new WeakMemoryCache());
        config.memoryCacheSize(1024 * 1024 * 2);
        ImageLoader.getInstance().init(config.build());
    }
}
