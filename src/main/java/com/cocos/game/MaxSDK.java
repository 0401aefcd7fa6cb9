/*
 * Consent, geo and ads for the script. initSDK starts the consent part (UMP form and the own GDPR
 * gate) and the geo and config load, which nothing else starts. showUmpFrom and showGDPRPolicy
 * answer their callbackId once the form or the dialog has closed (or no form can show): the UMP
 * consent status (0-3), or 1 when the policy is accepted and 0 when it is not. Ads are full-screen
 * MAX ads, one per type.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.zenratra.auth.gdpr.ConsentCallback;
import com.zenratra.auth.gdpr.ConsentFormListener;
import com.zenratra.auth.gdpr.ConsentManager;
import com.zenratra.auth.gdpr.GdprDialog;
import com.zenratra.auth.gdpr.SdkConstants;

public class MaxSDK {
    private static MaxSDK instance;
    public static MaxSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new MaxSDK();
        return instance;
    }

    private Activity context;
    private final SparseArray<MaxInterstitialAd> ads = new SparseArray<>();
    /** The callbackId waiting for the UMP form; -1 when none waits. */
    private int umpCallbackId = -1;

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("MaxSDK initSDK");
        this.context = activity;
        ConsentManager.addConsentListener(new ConsentFormListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
            }

            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
            }

            @Override
            public void onConsentFormLoadSuccess(ConsentForm form) {
            }

            @Override
            public void onConsentFormLoadFailure(FormError formError) {
            }

            @Override
            public void onConsentFormDismissed(FormError formError) {
                answerUmp();
            }

            @Override
            public void onFormStatus(int status, String msg) {
                // No form to show: the status stays as it is, and the waiting call gets it.
                answerUmp();
            }
        });
        ConsentManager.init(activity, new ConsentCallback() {
            @Override
            public void onConsent() {
                ChannelSDK.showResult("MaxSDK ad config loaded");
            }
        });
        ConsentManager.loadRemoteConfig(null);
    }

    private void answerUmp() {
        if (umpCallbackId >= 0) {
            ChannelSDK.CallBackOnGl(umpCallbackId, "" + ConsentManager.getConsentStatus());
            umpCallbackId = -1;
        }
    }

    public void showUmpFrom(int callbackId) {
        umpCallbackId = callbackId;
        ConsentManager.showPrivacySettings();
    }

    public int areaType() {
        return ConsentManager.getEuStatus();
    }

    public int getUmpState() {
        return ConsentManager.getConsentStatus();
    }

    public void showGDPRPolicy(final int callbackId) {
        // The same dialog ConsentManager.showGdprDialog shows; the answer is the stored choice once
        // it closes, whichever way it closes.
        GdprDialog dialog = new GdprDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ChannelSDK.CallBackOnGl(callbackId, SdkConstants.agreePolicy ? "1" : "0");
            }
        });
        dialog.show();
    }

    private MaxInterstitialAd ad(int type) {
        MaxInterstitialAd ad = ads.get(type);
        if (ad == null) {
            ad = new MaxInterstitialAd("ad_type_" + type, context);
            ads.put(type, ad);
        }
        return ad;
    }

    public void loadAd(int type) {
        ad(type).loadAd();
    }

    public boolean isAdReady(int type) {
        return ad(type).isReady();
    }

    public void showAd(int type) {
        ad(type).showAd();
    }

    public String getGeo() {
        return ConsentManager.getDeviceId();
    }
}
