/*
 * Holds the Application for the targeting helpers. The id the config server and the geo rules key
 * on is the device's country (GeoUpdater stores the same value after each lookup).
 */
package com.zenratra.auth.targeting;

import android.app.Application;

public abstract class DeviceHelper {
    static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static String getDeviceId() {
        return CountryHelper.getCountryCode();
    }
}
