/*
 * Static forwarders from a listener plus an unused Map to the matching AdapterAdViewListener
 * callback: screen dismissed, screen presented, left application and load success.
 */
package com.zenratra.auth.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener;

import java.util.Map;

public abstract class AdapterViewCallbacks {
    public static void notifyAdScreenDismissed(AdapterAdViewListener adapterAdViewListener, Map map) {
        adapterAdViewListener.onAdScreenDismissed();
    }

    public static void notifyAdScreenPresented(AdapterAdViewListener adapterAdViewListener, Map map) {
        adapterAdViewListener.onAdScreenPresented();
    }

    public static void notifyAdLeftApplication(AdapterAdViewListener adapterAdViewListener, Map map) {
        adapterAdViewListener.onAdLeftApplication();
    }

    /**
     * The view and layout params go to onAdLoadSuccess exactly as given; nothing here attaches the
     * view to any layout.
     */
    public static void notifyAdLoadSuccess(AdapterAdViewListener adapterAdViewListener, View view, FrameLayout.LayoutParams layoutParams, Map map) {
        adapterAdViewListener.onAdLoadSuccess(view, layoutParams);
    }
}
