/*
 * Drives the User Messaging Platform consent flow through static state shared by all callers. init
 * builds request parameters, requests fresh consent information and, on success, loads the consent
 * form if one is available. Once loaded, the form is shown at once through showFormIfRequired when
 * autoShowForm is on. Every outcome is also reported to the single ConsentFormListener given to
 * setCallback, which may be absent. The test mode, device id, under-age and geography settings
 * take effect only if set before init, while autoShowForm and the listener are read when their
 * callbacks run.
 */
package com.zenratra.auth.gdpr;

import android.app.Activity;

import com.zenratra.auth.util.Logger3;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public abstract class ConsentManager2 {

    /**
     * Null until init runs; while it is null, getConsentStatus returns UNKNOWN and isFormAvailable
     * returns false.
     */
    private static ConsentInformation consentInfo; // 用户当前同意信息
    /**
     * Assigned when a form load succeeds. A form shows once, so each show loads the next one when
     * the form is dismissed, and clears this field until it has loaded.
     */
    private static ConsentForm consentForm; // 当前表单

    /**
     * Read each time an event fires and null-checked at every use, so events raised while it is
     * unset are dropped.
     */
    private static ConsentFormListener callback; // 回调

    // 是否开启测试模式
    public static boolean testMode = false;

    // 测试设备id
    private static String testDeviceId = "YOUR_TEST_DEVICE_HASHED_ID";

    // 是否标识用户未达到GDPR同意年龄
    private static boolean tagForUnderAge = false;

    // 调试地理位置, Geography.DISABLED EEA NOT_EEA REGULATED_US_STATE OTHER
    private static int debugGeography = 1;

    // 是否自动展示表单
    private static boolean autoShowForm = true;

    // 初始化
    public static void init(Activity activity) {
        Logger3.debug("UmpSdkAgent -- init -- UMP初始化开始");
        ConsentRequestParameters params;

        // Debug geography and the test device id are applied only in test mode; otherwise the
        // request carries just the under-age tag.
        if (testMode) {
            Logger3.debug("UmpSdkAgent -- init -- 测试环境");
            // 创建调试设置, 主要是测试用
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(debugGeography) // 设置地理位置
                    .addTestDeviceHashedId(testDeviceId) // 需要把设备ID加入
                    .build();

            // 创建参数
            params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(tagForUnderAge)
                    .build();

        } else {
            Logger3.debug("UmpSdkAgent -- init -- 线上环境");
            params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(tagForUnderAge)
                    .build();
        }

        // 请求用户同意信息
        Logger3.debug("UmpSdkAgent -- requestConsentInfoUpdate -- 开始请求用户状态");
        // Replaced on every init call, so later status queries reflect the most recent request.
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(activity, params,
                // 设置成功和失败的回调接口
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    // 用户状态请求成功 用户当前的同意信息已加载成功，并且可以被使用。
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Logger3.debug("UmpSdkAgent -- onConsentInfoUpdateSuccess 用户状态获取成功 ConsentStatus:" + getConsentStatus());
                        if(callback != null )callback.onConsentInfoUpdateSuccess();

                        // A form is loaded only when UMP reports one as available; otherwise the
                        // listener gets status 1 and the flow ends there.
                        if (consentInfo.isConsentFormAvailable()) {
                            // 表单可用
                            Logger3.debug("UmpSdkAgent -- 表单可用");
                            if(callback != null )callback.onFormStatus(0,"Form Available");
                            // 开始加载表单
                            Logger3.debug("UmpSdkAgent -- loadForm-- 表单可用，开始加载表单 ");
                            UserMessagingPlatform.loadConsentForm(
                                    activity,
                                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                        @Override
                                        public void onConsentFormLoadSuccess(ConsentForm form) {
                                            // The form is stored before the listener is told, so a
                                            // listener that calls showForm from
                                            // onConsentFormLoadSuccess finds it.
                                            consentForm = form;
                                            Logger3.debug("UmpSdkAgent -- onConsentFormLoadSuccess 表单加载成功");
                                            if(callback != null )callback.onConsentFormLoadSuccess(form);
                                            // With autoShowForm off, the loaded form waits until
                                            // the host calls showFormIfRequired or showForm.
                                            if (autoShowForm) {
                                                Logger3.debug("UmpSdkAgent -- 自动展示表单");
                                                showFormIfRequired(activity);
                                            } else {
                                                Logger3.debug("UmpSdkAgent -- 用户自行展示表单");
                                            }
                                        }
                                    },
                                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                        @Override
                                        public void onConsentFormLoadFailure(FormError formError) {
                                            // formError may be null here; it is passed to the
                                            // listener as-is either way.
                                            if (formError != null) {
                                                Logger3.debug("UmpSdkAgent -- loadForm-- onConsentFormLoadFailure 表单加载失败 code:"
                                                        + formError.getErrorCode() + " error:"
                                                        + formError.getMessage());
                                            }
                                            if(callback != null )callback.onConsentFormLoadFailure(formError);
                                        }
                                    }
                            );
                        } else {
                            Logger3.debug("UmpSdkAgent -- 表单不可用");
                            if(callback != null )callback.onFormStatus(1,"Form not Available");

                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // 更新用户的同意信息失败
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        if (formError != null) {
                            Logger3.debug("UmpSdkAgent -- onConsentInfoUpdateFailure 用户状态获取失败 code:"
                                    + formError.getErrorCode() + " error:" + formError.getMessage());
                        }
                        // The listener receives the error even when it is null; no retry happens
                        // here.
                        if(callback != null )callback.onConsentInfoUpdateFailure(formError);
                    }
                }
        );
    }

    /**
     * Consent Status:
     * @value android.ump.ConsentInformation.ConsentStatus.UNKNOWN  0    // 当前同意状态未知
     * @value android.ump.ConsentInformation.ConsentStatus.NOT_REQUIRED 1 //确认当前用户所在位置是在 GDPR 地区之外。用户可以在不需要同意的情况下获取个性化广告。
     * @value android.ump.ConsentInformation.ConsentStatus.REQUIRED 2  // 需要用户表单同意
     * @value android.ump.ConsentInformation.ConsentStatus.OBTAINED 3   // 已经完成表单同意
     */
    public static int getConsentStatus() {
        if (consentInfo != null) {
            return consentInfo.getConsentStatus();
        }
        return ConsentInformation.ConsentStatus.UNKNOWN;
    }

    /**
     * 返回值是 true 表示表单可用。
     */
    public static boolean isFormAvailable() {
        if (consentInfo != null) {
            return consentInfo.isConsentFormAvailable();
        }
        return false;
    }

    /**
     * 设置地理位置, 仅用于调试
     * @param value 0:DISABLED, 1:EEA, 2:NOT_EEA, int REGULATED_US_STATE = 3; 监管美国州 int OTHER = 4; 其他地理位置
     */
    public static void setDebugGeography(int value) {
        // Read only by init, and only in test mode, so a change takes effect at the next init.
        debugGeography = value;
    }

    /**
     * 是否自动展示表单
     * @param value 是否自动显示表单
     */
    public static void setAutoShowForm(boolean value) {
        // Read when the form finishes loading, so a change made after init but before that
        // callback still applies.
        autoShowForm = value;
    }

    /**
     * 是否开启测试模式
     * @param value 是否开启测试模式
     */
    public static void setTestMode(boolean value) {
        // Read only at the start of init to choose between debug and plain request parameters.
        testMode = value;
    }

    /**
     * 是否标识用户未达到GDPR同意年龄
     * @param value 是否标识用户未达到GDPR同意年龄
     */
    public static void setTagForUnderAge(boolean value) {
        // Sent in both test and plain requests, but only when init builds them.
        tagForUnderAge = value;
    }

    /**
     * 设置测试设备id
     * @param value 测试设备id
     */
    public static void setTestDeviceId(String value) {
        // Used only when testMode is on at init time.
        testDeviceId = value;
    }

    /**
     * 设置回调
     * @param listener 表单状态回调, 加载失败, 加载成功, 更新用户状态失败, 更新用户状态成功, 表单关闭
     */
    public static void setCallback(ConsentFormListener listener) {
        // Replaces any earlier listener; passing null silences all notices.
        callback = listener;
    }

    /**
     * 展示表单
     * @param activity
     */
    public static void showFormIfRequired(Activity activity) {
        // 仅当同意状态为 REQUIRED 时展示表单
        if (getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // A REQUIRED status with no stored form (init not finished, load failed or form
            // unavailable) reports status 3 instead of showing anything.
            if (consentForm != null) {
                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            Logger3.debug("UmpSdkAgent -- onConsentFormDismissed 表单关闭 "
                                    + " code:" + formError.getErrorCode() + " error:" + formError.getMessage());
                        }
                        // The dismissal is forwarded whether or not formError is null, so the
                        // listener sees both normal and failed closes.
                        reloadForm(activity);
                        if(callback != null )callback.onConsentFormDismissed(formError);
                    }
                });
            } else {
                Logger3.debug("UmpSdkAgent -- 表单是空的");
                if(callback != null )callback.onFormStatus(3,"Form is null");
            }
        } else {
            // Any other status reports 2 with the status number appended. UNKNOWN before init is
            // included; OBTAINED (3), for example, yields a message ending in 3.
            Logger3.debug("UmpSdkAgent -- 不展示表单，已进行过UMP弹窗");
            if(callback != null )callback.onFormStatus(2,"Form not Show agin"+getConsentStatus());
        }
    }

    /** A shown form cannot be shown again, so the next show needs a freshly loaded one. */
    private static void reloadForm(Activity activity) {
        consentForm = null;
        UserMessagingPlatform.loadConsentForm(activity, form -> consentForm = form, formError -> { });
    }

    /**
     * 忽略弹窗规则，展示表单
     * @param activity
     */
    public static void showForm(Activity activity) {
        // Unlike showFormIfRequired, the consent status is not checked; any stored form is shown.
        if(consentForm != null){
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    if (formError != null) {
                        Logger3.debug("UmpSdkAgent -- onConsentFormDismissed 表单关闭 "
                                + " code:" + formError.getErrorCode() + " error:" + formError.getMessage());
                    }
                    reloadForm(activity);
                    if(callback != null )callback.onConsentFormDismissed(formError);
                }
            });
        }else {
            Logger3.debug("UmpSdkAgent -- 表单是空的");
            // Gives the same status 3 notice as showFormIfRequired when no form has been stored.
            if(callback != null )callback.onFormStatus(3,"Form is null");
        }
    }

}
