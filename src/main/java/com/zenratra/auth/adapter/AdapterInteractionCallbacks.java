/*
 * Static forwarders that each call one no-argument AdapterAdInteractionListener callback. The Map
 * argument is accepted but never read, and a null listener throws NullPointerException.
 */
package com.zenratra.auth.adapter;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener;

import java.util.Map;

public abstract class AdapterInteractionCallbacks {
    /**
     * No order is enforced, so visible, started, ended and closed events reach the listener in
     * whatever order callers invoke these methods.
     */
    public static void notifyAdVisible(AdapterAdInteractionListener adapterAdInteractionListener, Map map) {
        adapterAdInteractionListener.onAdVisible();
    }

    public static void notifyAdClosed(AdapterAdInteractionListener adapterAdInteractionListener, Map map) {
        adapterAdInteractionListener.onAdClosed();
    }

    public static void notifyAdStarted(AdapterAdInteractionListener adapterAdInteractionListener, Map map) {
        adapterAdInteractionListener.onAdStarted();
    }

    public static void notifyAdEnded(AdapterAdInteractionListener adapterAdInteractionListener, Map map) {
        adapterAdInteractionListener.onAdEnded();
    }
}
