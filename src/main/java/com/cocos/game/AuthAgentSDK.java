/*
 * Connects the game's script side to a set of account calls on the statically imported helper
 * classes. Each public method starts an asynchronous call and, inside that call's listener, builds
 * a JSONObject that sendResultToTypeScript passes to ChannelSDK.CallBackOnGl under the caller's
 * callbackId. Most replies carry AuthResultKey: 0 on success, 1 on failure. A success reply also
 * carries user fields; a failure reply carries a code or message. One shared instance, returned by
 * getInstance, holds the Activity. initSDK must run before doSocialLogin, which passes that
 * Activity on. ChannelSDK.doInvoke routes script keys to these methods, and
 * ChannelSDK.onActivityResult forwards activity results here.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.callback.AbnormalUserCallback;
import com.zenratra.auth.callback.AccountStatusCallback;
import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.callback.LoginCallback;
import com.zenratra.auth.gdpr.ConsentManager;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAgentSDK {
    /**
     * Null until initSDK stores the Activity here, so doSocialLogin and the last step of initSDK
     * depend on initSDK having run.
     */
    private Activity context;
    private static AuthAgentSDK instance = null;
    private boolean isInit = false;

    public AuthAgentSDK() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards;
     * ChannelSDK always reaches this class through it.
     */
    public static AuthAgentSDK getInstance() {
        if (instance != null)
            return instance;

        return instance = new AuthAgentSDK();
    }

    // 返回值：1已登录，0未登录
    public int isUserLogined() {
        // Returns 1 when AuthFacade.isLoggedIn() is true and 0 otherwise; doInvoke turns the int into the string "1"
        // or "0" for the script callback.
        if (AuthFacade.isLoggedIn()) {
            ChannelSDK.showResult("AuthAgentSDK logined!");
            return 1;
        } else {
            ChannelSDK.showResult("AuthAgentSDK not login!");
            return 0;
        }
    }

    // 通过广告id账号登录
    public void loginWithUserid(final int callbackId) {
        // There are two paths. If getCurrentUser() yields a user with a non-empty id, that id goes
        // to loginWithSocial. Otherwise a device id and country code go to registerDevice, whose
        // listener supplies a user. Both
        // success replies carry the same four user fields, so the script reads them the same way.
        final YFAutoUser currentUser = AuthFacade.getCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserid())) {
            AuthFacade.loginWithSocial(currentUser.getUserid(), new LoginCallback() {
                @Override
                public void onSuccess() {
                    ChannelSDK.showResult("AuthAgentSDK loginWithUserid onSuccess");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("AuthResultKey", 0);
                        // The reply is built from the user read before the call, because this
                        // onSuccess receives no arguments.
                        obj.put("userId", currentUser.getUserid());
                        obj.put("archiveId", currentUser.getArchive_id());
                        obj.put("deviceId", currentUser.getDevice_id());
                        obj.put("sAccount", currentUser.getSaccount());

                        sendResultToTypeScript(callbackId, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String reason) {
                    ChannelSDK.showResult("AuthAgentSDK loginWithUserid onFailed, code:" + code + " " + reason);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("AuthResultKey", 1);
                        obj.put("code", code);
                        sendResultToTypeScript(callbackId, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The device id comes from AdjustSDK first, with AuthFacade.getDeviceId() as the fallback when that value
            // is null or still the placeholder "xx".
            String did = AdjustSDK.getInstance().getAdjustid();
            if (did == null || "xx".equals(did)) {
                did = AuthFacade.getDeviceId();
            }
            String countryCode = ConsentManager.getDeviceId();
            ChannelSDK.showResult("AuthAgentSDK countryCode:" + countryCode + ", did:" + did);
            // Here the success method receives a user object, so the reply fields come from that
            // returned object rather than from a value read earlier.
            AuthFacade.registerDevice(did, countryCode, new AuthCallback() {
                @Override
                public void onSuccess(YFAutoUser user) {
                    ChannelSDK.showResult("AuthAgentSDK createUserid onSuccess, user:" + user.toString());
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("AuthResultKey", 0);
                        obj.put("userId", user.getUserid());
                        obj.put("archiveId", user.getArchive_id());
                        obj.put("deviceId", user.getDevice_id());
                        obj.put("sAccount", user.getSaccount());

                        sendResultToTypeScript(callbackId, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String reason) {
                    ChannelSDK.showResult("AuthAgentSDK createUserid onFailed, code:" + code + " " + reason);

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("AuthResultKey", 1);
                        obj.put("code", code);
                        sendResultToTypeScript(callbackId, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Finds the SType constant whose ordinal equals the script's number by scanning values(); for
     * example, 0 picks the first declared constant. An ordinal with no match returns before any
     * call is made, and no reply is sent for it.
     */
    public void doSocialLogin(int ordinal, int callbackId) {
        SType socialType = null;
        SType[] types = SType.values();
        for (SType type : types) {
            if (type.ordinal() == ordinal) {
                socialType = type;
                break;
            }
        }
        if (socialType == null) {
            return;
        }
        // this.context is the Activity stored by initSDK. The SocialLoginCallback keeps this agent
        // and the callbackId, so every later reply in the sign-in chain reaches the same script
        // callback.
        AuthFacade.startSocialLogin(this.context, socialType, new SocialLoginCallback(this, socialType, callbackId));
    }

    public void doSocialSignOut() {
        AuthFacade.logout();
    }

    /**
     * data must be a JSON object with "userid" and "archiveId", e.g.
     * {"userid":"u1","archiveId":3}. A missing key, or a value that can't be read as a string or
     * an int, throws JSONException out to doInvoke before requestAccountStatus is called.
     */
    public void doDestroyUser(String data, int callbackId) throws JSONException {
        JSONObject obj = new JSONObject(data);

        final String userid = obj.getString("userid");
        final int archiveId = obj.getInt("archiveId");

        AuthFacade.requestAccountStatus(archiveId, userid, new AccountStatusCallback() {
            @Override
            public void onSuccess() {
                ChannelSDK.showResult("AuthAgentSDK destroy user success!");
                try {
                    JSONObject sdkObj = new JSONObject();
                    sdkObj.put("AuthResultKey", 0);

                    sendResultToTypeScript(callbackId, sdkObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String reason) {
                // The failure listener gets only a text reason, so this reply carries it under
                // "msg" instead of a numeric "code".
                ChannelSDK.showResult("AuthAgentSDK destroy user Failed, code: " + reason);
                try {
                    JSONObject sdkObj = new JSONObject();
                    sdkObj.put("AuthResultKey", 1);
                    sdkObj.put("msg", reason);

                    sendResultToTypeScript(callbackId, sdkObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike doDestroyUser, the user id and archive id come from AuthFacade.getUserid() and getArchiveId(), not from the
     * script; only the abnormal flag comes from the caller.
     */
    public void abnormalUser(int abnormal, int callbackId) throws JSONException {
        final String userid = AuthFacade.getUserid();
        final int archiveId = AuthFacade.getArchiveId();

        AuthFacade.authenticate(userid, archiveId, abnormal, new AbnormalUserCallback() {
            @Override
            public void onSuccess(int loginRequire) {
                ChannelSDK.showResult("AuthAgentSDK abnormalUser success!");
                try {
                    JSONObject sdkObj = new JSONObject();
                    // The success reply uses the key "AbnormalUser" holding the listener's int,
                    // and has no AuthResultKey.
                    sdkObj.put("AbnormalUser", loginRequire);

                    sendResultToTypeScript(callbackId, sdkObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                ChannelSDK.showResult("AuthAgentSDK abnormalUser Failed, code: " + code + "msg:" + reason);
                try {
                    JSONObject sdkObj = new JSONObject();
                    sdkObj.put("AuthResultKey", 1);
                    sdkObj.put("code", code);
                    sendResultToTypeScript(callbackId, sdkObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads isTestMode and isInLand from ChannelSDK, so both flags must be set before
     * ChannelSDK.initSdk(2) calls this; this method does not pass later changes on.
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("AuthAgentSDK initSDK");

        getInstance().context = activity;
        Logger2.setDebug(ChannelSDK.getInstance().isTestMode);
        AuthFacade.setInLand(ChannelSDK.getInstance().isInLand);
        // Must follow the assignment above, because it reads this.context.
        AuthFacade.onApplicationCreated(this.context.getApplication());
    }

    /**
     * Package-private so the two callback classes in this package can reply. Every reply passes
     * through here: it is logged, serialized to a JSON string, and handed to CallBackOnGl.
     */
    void sendResultToTypeScript(int callbackId, JSONObject sdkObj) {
        ChannelSDK.showResult("AuthAgentSDK sendResultToTypeScript: " + sdkObj.toString());
        ChannelSDK.CallBackOnGl(callbackId, sdkObj.toString());
    }

    /**
     * Receives every activity result that ChannelSDK forwards and passes it on unchanged to AuthFacade.onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthFacade.onActivityResult(requestCode, resultCode, data);
    }
}
