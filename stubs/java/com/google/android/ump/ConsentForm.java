/*
 * Stand-in for Google's UMP consent SDK: the consent form, a plain dialog; dismissing it leaves consent obtained.
 * A form shows once: showing it again only reports an error to the listener.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private boolean shown;

    ConsentForm() {
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        if (shown) {
            listener.onConsentFormDismissed(new FormError(3, "the form was already shown"));
            return;
        }
        shown = true;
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
