/*
 * Global mutable configuration shared by the SDK. Its defaults are overwritten by SdkInit.init,
 * RemoteConfig.loadSettings and RemoteConfig.applyCachedConfig, and the consent code reads them.
 * It also builds the config, geo and image request URLs.
 */
package com.zenratra.auth.gdpr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 定值参数
 */
public abstract class SdkConstants {
    public static String domain;

    public static HashSet blockedSet = new HashSet();
    /**
     * 广告配置信息
     */
    public static Map appInfoMap = new HashMap();
    public static boolean gdprEnabled = true;
    public static boolean adEnabled = true;
    public static boolean autoAdsEnabled = true;
    public static boolean agreePolicy = false;
    public static boolean confirmGdpr = false;
    public static int childAge = 20;
    public static String supportEmail = "accountmail.example";
    public static String configVersion;
    public static String iconUrl;
    public static long firstStartTime = 0L;
    public static long startTime = 0L;
    public static String serversUrl;
    public static String appKey = "";
    public static String deviceId = "";
    public static String language = "en";

    public static String reservedInfo;
    public static String reservedName;
    public static String reservedValue;
    public static int reservedCount;
    // Read by TargetingFilter's level, sex, from and tag rules.
    public static int maxRetry;
    public static String lastCampaign;
    public static String sdkVersion;
    public static String lastTask;
    public static int gdprFlag = 2;
    /**
     * Stays -1 until loadSettings copies the saved is_eu value; ConsentManager treats 1 as needing
     * the dialog and RemoteConfig treats 0 as consent given.
     */
    public static int isEu = -1;
    private final static String SPTL_PATH = "/getgeo";
    public static String pubId = ""; //动态配置id
    public static String appId = ""; //动态配置id
    public static HashMap channelMap = new HashMap();
    public static String pubAccount;
    public static String purchaseToken = "";
    public static String skuToken = "";
    public static int sysLogCtrl = -1;//默认-1，0关闭，1开启

    public static List ctrlConditions = new ArrayList();
    public static String category;
    /**
     * 默认6小时
     */
    public static int resumeInterval = 6 * 60 * 60;
    /**
     * 默认3天
     */
    public static int pushInterval = 3 * 24 * 60 * 60;
    /**
     * 默认0
     */
    public static int startInterval = 0;
    public static String appFeature;

    public static String ip;
    public static String ipFeature;
    public static String cacheDir = null;

    public static boolean configLoaded = false;
    public static int geoStatus = -1;

    /**
     * Builds an HTTPS path of the form /v3/1/key/id/language with a t parameter from
     * getTimestampSuffix; a clock of 1700000012345 ms gives t=2345.
     */
    public static String buildUrl(String host, String key, String id, String language) {
        return "https://" + host + "/v3/1/" + key + "/" + id + "/" + language + "?t=" + getTimestampSuffix();
    }

    /**
     * Keeps only the last four digits of the millisecond clock, so the value cycles through 0 to
     * 9999.
     */
    public static long getTimestampSuffix() {
        return System.currentTimeMillis() % 10000;
    }

    public static String getSpatialUrl() {
        return "https://geo.example" + SPTL_PATH;
    }

    public static String getSpatialUrlCn() {
        return "https://geo-cn.example" + SPTL_PATH;
    }

    /**
     * Like buildUrl, this uses HTTPS; it puts the host under an img subdomain.
     */
    public static String buildImageUrl(String host, String url) {
        return "https://img." + host + "/res/1/" + url;
    }
}
