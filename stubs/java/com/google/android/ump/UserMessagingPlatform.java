/* Stand-in for Google's UMP consent SDK: the entry points (one consent status per process). */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.instance;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        // Answers before returning, unlike the real SDK, which loads the form over the network and
        // calls back later.
        if (ConsentInformation.instance.isConsentFormAvailable()) {
            success.onConsentFormLoadSuccess(new ConsentForm());
        } else {
            failure.onConsentFormLoadFailure(new FormError(1, "no form for this user"));
        }
    }
}
