/*
 * The last listener in the social sign-in chain. It reaches the original agent and callbackId
 * through the SocialLoginCallback it was built with. It replies once, either with the user's four
 * fields under AuthResultKey 0 or with an error code under AuthResultKey 1.
 */
package com.cocos.game;

import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.m.YFAutoUser;

import org.json.JSONException;
import org.json.JSONObject;

class SocialRegisterCallback implements AuthCallback {
    /**
     * The only link back to the script callback; both methods read agent and callbackId from it.
     */
    final SocialLoginCallback loginCallback;

    SocialRegisterCallback(SocialLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess(YFAutoUser yfAutoUser) {
        ChannelSDK.showResult("AuthAgentSDK registWithSocial onSuccess" + yfAutoUser.toString());
        try {
            JSONObject obj = new JSONObject();
            // The payload has the same shape as the loginWithUserid success replies, so the script
            // can parse every successful sign-in the same way.
            obj.put("AuthResultKey", 0);
            obj.put("userId", yfAutoUser.getUserid());
            obj.put("archiveId", yfAutoUser.getArchive_id());
            obj.put("deviceId", yfAutoUser.getDevice_id());
            obj.put("sAccount", yfAutoUser.getSaccount());

            this.loginCallback.agent.sendResultToTypeScript(this.loginCallback.callbackId, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int code, String reason) {
        ChannelSDK.showResult("AuthAgentSDK registWithSocial onFailed，code:" + code + " " + reason);
        try {
            JSONObject obj = new JSONObject();
            obj.put("AuthResultKey", 1);
            obj.put("code", code);

            this.loginCallback.agent.sendResultToTypeScript(this.loginCallback.callbackId, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
