/*
 * App and device facts sent with every purchase check; VerifyHelper.init fills them.
 */
package com.zenratra.auth.data;

public class AppInfo {
    public static String platform;
    public static String language;
    public static String country;
    public static String osVersion;
    public static String model;
    public static String packageName;
    public static String appVersion;
    public static String appsflyerId;
    public static String gaid;
    public static String adjustId;
}
