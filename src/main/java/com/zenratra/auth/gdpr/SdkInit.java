/*
 * Sets up shared SDK state at start-up: logging from the APP_DEBUG manifest flag, the preference
 * store, a launch counter, the start time, the app key and config domain, analytics and a cache
 * directory. SdkInit.application must be assigned before init runs, and prefs must exist before
 * any RemoteConfig or ConsentManager call reads it.
 */
package com.zenratra.auth.gdpr;

import android.app.Application;

import com.zenratra.auth.util.Analytics;
import com.zenratra.auth.util.FileUtils;
import com.zenratra.auth.util.ImageLoader;
import com.zenratra.auth.util.Logger3;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.SharedPrefs;

import java.io.File;

/**
 * 初始化信息
 */
public final class SdkInit {
    private static SdkInit instance;

    public static Application application;
    public static SharedPrefs prefs;

    public static SdkInit getInstance() {
        if (instance == null) {
            instance = new SdkInit();
        }
        return instance;
    }

    private SdkInit() {
    }

    public void init() {
        //设置日志开关
        boolean debug = ManifestUtils.getBooleanMeta(application, "APP_DEBUG");
        Logger3.setDebugEnabled(debug);
        Logger3.log("setDebug => " + debug);
        prefs = SharedPrefs.getInstance(application);

        //记录启动次数
        int value = prefs.getInt("first_run_app");
        // A stored -1 becomes 0 and any other value is incremented, so launches count 0, 1, 2 and
        // so on.
        if (value == -1) {
            prefs.putInt("first_run_app", 0);
        } else {
            prefs.putInt("first_run_app", value + 1);
        }

        //记录启动时间
        SdkConstants.startTime = System.currentTimeMillis();

        SdkConstants.appKey = ManifestUtils.getMetaData(application, "APP_KEY");
        Logger3.log("APP_KEY: " + SdkConstants.appKey);
        SdkConstants.domain = "ads-config.example";

        //初始化数据分析
        initAnalytics();

        //初始化缓存目录
        initCacheDir();
    }

    //创建缓存目录
    private void initCacheDir() {
        String filesDir = application.getCacheDir().getPath();
        // The trailing separator lets file names be appended to cacheDir directly.
        SdkConstants.cacheDir = filesDir + File.separator + FileUtils.uniqueName() + File.separator;
        FileUtils.ensureDir(SdkConstants.cacheDir);

        ImageLoader.getInstance().setCacheDir(SdkConstants.cacheDir);
    }

    //初始化数据分析
    private void initAnalytics() {
        Analytics.getInstance().init(application);
    }
}
