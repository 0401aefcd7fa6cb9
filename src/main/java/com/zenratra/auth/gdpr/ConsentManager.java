/*
 * Static entry point for consent handling, keeping the current Activity, two listener lists and
 * the dialog flags in fields shared by all callers. init registers, once per process, a form
 * listener with ConsentManager2 that fans every form event out to consentListeners. It then runs
 * initConsent, which restores saved settings through RemoteConfig.loadSettings and tells
 * lifecycleListeners whether consent was accepted or rejected. loadRemoteConfig runs a geo lookup
 * and then the remote config date check, and the config applied after it fires initCallback.
 */
package com.zenratra.auth.gdpr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenratra.auth.targeting.GeoUpdater;
import com.zenratra.auth.util.Logger3;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ConsentManager {
    /**
     * Bound to the main looper so dialogs and the delayed consent decision run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Activity activity;
    public static List<ConsentListener> lifecycleListeners = new ArrayList<>();
    public static List<ConsentFormListener> consentListeners = new ArrayList<>();
    /**
     * While false, the delayed decision in initConsent still notifies listeners after 2.5 seconds.
     */
    public static boolean gdprDialogShown = false;
    public static boolean pending = false;

    private static boolean initialized;
    /**
     * Called by RemoteConfig.applyCachedConfig each time a config is applied; replaced by
     * initConsent and by loadRemoteConfig when given a non-null callback.
     */
    public static ConsentCallback initCallback;
    private static long initStartTime = 0L;

    //订阅初始化回调
    public static void addLifecycleListener(ConsentListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    //disable gdpr.如果需要disable gdpr,需要在init 接口调用之前调用
    public static void setGdprEnabled(boolean enable) {
        SdkConstants.gdprEnabled = enable;
        ConsentManager2.setAutoShowForm(enable);
    }

    //广告配置信息接口
    public static void loadRemoteConfig(ConsentCallback callback) {
        // A null callback, as reloadConfig passes, keeps the one registered earlier.
        if (callback != null) {
            initCallback = callback;
        }
        GeoUpdater.loadGeo(new ConsentCallback() {
            @Override
            public void onConsent() {
                // The date check starts only after GeoUpdater calls back.
                RemoteConfig.getInstance().checkDateAndUpdate();
            }
        });
    }

    //初始化
    public static void init(Activity activity, ConsentCallback callback) {
        // The Activity is replaced on every call, even after initialisation, so dialogs and forms
        // use the latest one.
        ConsentManager.activity = activity;
        try {
            // initialized is set only after initConsent returns, so an exception thrown before
            // that lets a later call run setup again.
            if (!initialized) {
                initStartTime = System.currentTimeMillis();
                ConsentManager2.setCallback(new ConsentFormListener() {
                    @Override
                    public void onFormStatus(int status, String msg) {
                        for (ConsentFormListener item : consentListeners) {
                            item.onFormStatus(status, msg);
                        }
                    }

                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        for (ConsentFormListener item : consentListeners) {
                            item.onConsentFormLoadFailure(formError);
                        }
                    }

                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        for (ConsentFormListener item : consentListeners) {
                            item.onConsentInfoUpdateFailure(formError);
                        }
                    }

                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        for (ConsentFormListener item : consentListeners) {
                            item.onConsentFormLoadSuccess(consentForm);
                        }
                    }

                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        for (ConsentFormListener item : consentListeners) {
                            item.onConsentInfoUpdateSuccess();
                        }
                    }

                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // The automatic dialog needs GDPR enabled, adEnabled false, no dialog
                        // shown yet, a saved is_eu of 1 and no confirmed choice; subscribers are
                        // notified afterwards either way.
                        if (SdkConstants.gdprEnabled) {
                            Logger3.log("开始自动弹出gdpr");
                            if (!SdkConstants.adEnabled && !gdprDialogShown) {
                                Logger3.log("gdpr init confirm_gdpr=" + SdkConstants.confirmGdpr + ",iseu=" + SdkConstants.isEu + ",agree=" + SdkConstants.agreePolicy + ",gdprDialogShow" + gdprDialogShown);
                                if (SdkConstants.isEu == 1 && !SdkConstants.confirmGdpr) {
                                    mainHandler.post(new Runnable() {
                                        public void run() {
                                            new GdprDialog(ConsentManager.activity).show();
                                        }
                                    });
                                }
                            }
                        }
                        for (ConsentFormListener item : consentListeners) {
                            item.onConsentFormDismissed(formError);
                        }
                    }
                });

                ConsentManager2.init(activity);
                initConsent(callback);
                initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger3.error(e.getMessage());
        }
    }

    public static void onActivityCreated(Activity activity) {
    }

    /**
     * Clears both listener lists whatever activity is passed, so subscribers must register again
     * for the next Activity, and lets go of the stored Activity when it is the destroyed one.
     */
    public static void onActivityDestroyed(Activity activity) {
        if (ConsentManager.activity == activity) {
            ConsentManager.activity = null;
        }
        if (lifecycleListeners.size() > 0) {
            lifecycleListeners.clear();
        }
        if (consentListeners.size() > 0) {
            consentListeners.clear();
        }
    }

    /**
     * Updates the Activity and reruns geo and config loading, keeping the existing initCallback.
     */
    public static void reloadConfig(Activity activity) {
        ConsentManager.activity = activity;
        try {
            loadRemoteConfig(null);
        } catch (Exception e) {
            Logger3.error(e.getMessage());
        }
    }

    //方便sdk 测试
    public static void setDebug(boolean value) {
        Logger3.setDebugEnabled(value);
        ConsentManager2.setTestMode(value);
    }

    public static void setConsentMode(int mode) {
        ConsentManager2.setDebugGeography(mode);
    }

    //游戏是否是自定儿童协议类目、
    public static void setChildrenConsent(boolean value) {
        ConsentManager2.setTagForUnderAge(value);
    }

    //添加consent listener,用户可以监听consent status
    public static void addConsentListener(ConsentFormListener listener) {
        if (listener != null) {
            consentListeners.add(listener);
        }
    }

    //设置测试设备Id
    public static void setCustomData(String id) {
        ConsentManager2.setTestDeviceId(id);
    }

    //强制展示gdpr弹窗
    public static void showGdprDialog() {
        // Uses whatever Activity was last stored; before init or reloadConfig that field is null.
        new GdprDialog(activity).show();
    }

    //查看consent form
    public static void showPrivacySettings() {
        ConsentManager2.showForm(activity);
    }

    public static boolean isConsentRequired() {
        return ConsentManager2.isFormAvailable();
    }

    public static int getConsentStatus() {
        return ConsentManager2.getConsentStatus();
    }

    //获取设备id
    public static String getDeviceId() {
        return SdkConstants.deviceId;
    }

    //获取is eu 状态
    public static int getEuStatus() {
        // Reads is_eu straight from prefs rather than SdkConstants.isEu, so it needs SdkInit.prefs
        // set.
        return SdkInit.prefs.getInt("is_eu");
    }

    /**
     * A confirmed choice is reported at once. Otherwise, with GDPR enabled, the decision waits
     * 2500 ms, is skipped if a dialog has appeared, and reports rejection if still unconfirmed.
     * With GDPR disabled and nothing confirmed, no listener is told anything.
     */
    public static void initConsent(ConsentCallback callback) {
        try {
            initCallback = callback;
            RemoteConfig.getInstance().loadSettings();
            if (SdkConstants.confirmGdpr) {
                if (SdkConstants.agreePolicy) {
                    notifyGdprAgreed();
                } else {
                    notifyGdprRejected();
                }
            } else if (SdkConstants.gdprEnabled) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!gdprDialogShown) {
                            if (SdkConstants.confirmGdpr) {
                                if (SdkConstants.agreePolicy) {
                                    notifyGdprAgreed();
                                } else {
                                    notifyGdprRejected();
                                }
                            } else {
                                notifyGdprRejected();
                            }
                        }
                    }
                }, 2500);
            }
        } catch (Exception e) {
            Logger3.error(e.getMessage());
        }
    }

    /**
     * Calls onAccept on each lifecycle listener in registration order, on the calling thread.
     */
    public static void notifyGdprAgreed() {
        Iterator<ConsentListener> it = lifecycleListeners.iterator();
        while (it.hasNext()) {
            it.next().onAccept();
        }
    }

    /**
     * Same as notifyGdprAgreed but calls onReject.
     */
    public static void notifyGdprRejected() {
        Iterator<ConsentListener> it = lifecycleListeners.iterator();
        while (it.hasNext()) {
            it.next().onReject();
        }
    }
}
