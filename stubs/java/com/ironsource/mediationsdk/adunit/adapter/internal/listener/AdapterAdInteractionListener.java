/* Stand-in for ironSource's adapter interaction listener: the ad playback events an adapter reports. */
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

public interface AdapterAdInteractionListener {
    void onAdVisible();
    void onAdClosed();
    void onAdStarted();
    void onAdEnded();
}
