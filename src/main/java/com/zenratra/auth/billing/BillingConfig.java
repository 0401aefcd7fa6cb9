/*
 * Settings shared by the billing classes: the product type names, the SDK version sent with each
 * check, the auto flag that lets BillingManager consume by itself, and the run mode, which is the
 * longest time in seconds a server check may take (PurchaseVerifier.setMode).
 */
package com.zenratra.auth.billing;

import com.zenratra.auth.util.Logger2;

public class BillingConfig {
    public static final String SKU_TYPE_INAPP = "inapp";
    public static final String SKU_TYPE_SUBS = "subs";

    private static volatile boolean autoConsume;
    private static volatile int runMode = 60;

    public static String sdkVersion() {
        return "1.0.0";
    }

    public static void setLogEnabled(boolean enabled) {
        Logger2.setDebug(enabled);
    }

    public static void setAutoVerify(boolean enabled) {
        autoConsume = enabled;
    }

    public static boolean isEnabled() {
        return autoConsume;
    }

    public static boolean isAutoConsume() {
        return autoConsume;
    }

    public static void setRunMode(int mode) {
        runMode = mode;
    }

    /** In milliseconds. */
    public static int getMaxVerifyTime() {
        return runMode * 1000;
    }

    public static boolean shouldFetchAdjustId() {
        return true;
    }

    public static boolean shouldFetchGaid() {
        return true;
    }

    public static boolean shouldReadAppsFlyerId() {
        return true;
    }
}
