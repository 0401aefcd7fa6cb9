/* Stand-in for ironSource's network initialisation listener. */
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();
    void onInitFailed(int errorCode, String errorMessage);
}
