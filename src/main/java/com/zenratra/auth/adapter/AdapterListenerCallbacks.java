/*
 * Static forwarders that pass ad load, show-failure, click and open events to an
 * AdapterAdListener. The trailing Map argument is never read.
 */
package com.zenratra.auth.adapter;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

public abstract class AdapterListenerCallbacks {
    public static void notifyAdLoadSuccess(AdapterAdListener adapterAdListener, Map map) {
        adapterAdListener.onAdLoadSuccess();
    }

    /**
     * The int and the String are handed over unchanged, in the same order, as the show-failure
     * code and message.
     */
    public static void notifyAdShowFailed(AdapterAdListener adapterAdListener, int errorCode, String errorMessage, Map map) {
        adapterAdListener.onAdShowFailed(errorCode, errorMessage);
    }

    public static void notifyAdClicked(AdapterAdListener adapterAdListener, Map map) {
        adapterAdListener.onAdClicked();
    }

    public static void notifyAdOpened(AdapterAdListener adapterAdListener, Map map) {
        adapterAdListener.onAdOpened();
    }

    /**
     * The error type, code and message are passed to onAdLoadFailed as given, with no mapping or
     * defaults applied.
     */
    public static void notifyAdLoadFailed(AdapterAdListener adapterAdListener, AdapterErrorType adapterErrorType, int errorCode, String errorMessage, Map map) {
        adapterAdListener.onAdLoadFailed(adapterErrorType, errorCode, errorMessage);
    }
}
