/*
 * Stand-in for Google's UMP consent SDK: the consent status. A request decides the region from its
 * debug geography (EEA and regulated US state need consent) or, without one, from the EU flag
 * (system property standin.ump.eu). Consent needed means REQUIRED and a form, until the form has
 * been dismissed once in this process, after which the status is OBTAINED.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final ConsentInformation instance = new ConsentInformation();
    private int status = ConsentStatus.UNKNOWN;
    boolean obtained;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        int geography = params.debugSettings == null ? 0 : params.debugSettings.debugGeography;
        boolean regulated = geography == 0 ? Boolean.getBoolean("standin.ump.eu") : geography == 1 || geography == 3;
        status = !regulated ? ConsentStatus.NOT_REQUIRED : obtained ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    void setObtained() {
        obtained = true;
        status = ConsentStatus.OBTAINED;
    }
}
