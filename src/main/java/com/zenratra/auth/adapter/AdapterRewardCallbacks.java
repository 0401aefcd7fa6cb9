/*
 * A single static forwarder that tells an AdapterAdRewardListener about a reward and ignores the
 * Map argument.
 */
package com.zenratra.auth.adapter;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdRewardListener;

import java.util.Map;

public abstract class AdapterRewardCallbacks {
    public static void notifyAdRewarded(AdapterAdRewardListener adapterAdRewardListener, Map map) {
        adapterAdRewardListener.onAdRewarded();
    }
}
