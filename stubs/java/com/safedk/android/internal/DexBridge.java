/*
 * Stand-in for SafeDK's instrumentation hook that runs before the Application's own onCreate.
 * SafeDK is not here, so there is nothing to prepare.
 */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {}
}
