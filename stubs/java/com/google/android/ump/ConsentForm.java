/* Stand-in for Google's UMP consent SDK: the consent form, a plain dialog; dismissing it leaves consent obtained. */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    ConsentForm() {
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This app and its partners use data for personalised ads.")
                .setPositiveButton("Consent", null)
                .setOnDismissListener(dialog -> {
                    ConsentInformation.instance.setObtained();
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
