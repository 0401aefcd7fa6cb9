/* Stand-in for ironSource's adapter ad listener: load, show-failure, click and open events. */
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface AdapterAdListener {
    void onAdLoadSuccess();
    void onAdShowFailed(int errorCode, String errorMessage);
    void onAdClicked();
    void onAdOpened();
    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);
}
