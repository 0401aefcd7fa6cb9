/* Stand-in for ironSource's adapter banner (view) listener. */
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import android.view.View;
import android.widget.FrameLayout;

public interface AdapterAdViewListener {
    void onAdScreenDismissed();
    void onAdScreenPresented();
    void onAdLeftApplication();
    void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams);
}
