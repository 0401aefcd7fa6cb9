package com.zenratra.auth.initlistener;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;

import java.util.Map;

/**
 * Static adapters to an ironSource NetworkInitializationListener; the map is never
 * read by either method.
 */
public abstract class InitListenerHelper {
    public static void onInitFailed(NetworkInitializationListener initListener, int code, String errorMessage, Map<String,Object> map) {
        // Only the code and message are forwarded.
        initListener.onInitFailed(code,errorMessage);
    }

    public static void onInitSuccess(NetworkInitializationListener initListener, Map<String,Object> map) {
        initListener.onInitSuccess();
    }
}
