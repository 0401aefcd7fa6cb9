/*
 * A listener created for each doSocialLogin call; it carries the agent, the chosen SType and the
 * callbackId. Its b method reads four current values from static getters and starts a second call,
 * whose outcome is reported by a SocialRegisterCallback built from this object. Its a and c
 * methods reply directly, with AuthResultKey 1 and 2.
 */
package com.cocos.game;

import com.zenratra.auth.m.SType;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.auth.callback.LoginResult;
import com.zenratra.auth.social.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SocialLoginCallback implements LoginCallback {
    final AuthAgentSDK agent;
    final SType socialType;
    /**
     * Package-visible so SocialRegisterCallback can reply to the same script callback.
     */
    final int callbackId;

    SocialLoginCallback(AuthAgentSDK agent, SType socialType, int callbackId) {
        this.agent = agent;
        this.socialType = socialType;
        this.callbackId = callbackId;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        ChannelSDK.showResult("AuthAgentSDK doSocialLogin onSuccess");
        // These values are read when onSuccess runs, before socialRegistChecked is called. They go to
        // it with socialType and loginResult.sAccount.
        String oldSaccount = AuthFacade.getSaccount();
        String oldDeviceId = AuthFacade.getDeviceId();
        String oldUserid = AuthFacade.getUserid();
        int oldArchiveId = AuthFacade.getArchiveId();
        ChannelSDK.showResult("AuthAgentSDK doSocialLogin onSuccess, oldsaccount:" + oldSaccount + ", did:" + oldDeviceId
                + ", uid:" + oldUserid + ", aid:" + oldArchiveId + ", socialAccount:" + loginResult.sAccount);
        AuthFacade.socialRegistChecked(oldDeviceId, oldUserid, oldArchiveId, oldSaccount, socialType, loginResult.sAccount, null, new SocialRegisterCallback(this));
    }

    @Override
    public void onFailure(SType sType, int code, String msg) {
        ChannelSDK.showResult("AuthAgentSDK doSocialLogin onFailed，sType:" + sType + " " + code + " " + msg);
        try {
            JSONObject sdkObj = new JSONObject();
            sdkObj.put("AuthResultKey", 1);
            // The SType is stored as an object; JSONObject writes it in its toString form when
            // serialized.
            sdkObj.put("sType", sType);
            sdkObj.put("code", code);

            this.agent.sendResultToTypeScript(this.callbackId, sdkObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(SType sType) {
        ChannelSDK.showResult("AuthAgentSDK doSocialLogin onCancel，sType:" + sType);
        try {
            JSONObject sdkObj = new JSONObject();
            // Key 2 is used only here, so the script can tell this outcome apart from the failure
            // reply (1).
            sdkObj.put("AuthResultKey", 2);
            sdkObj.put("sType", sType);

            this.agent.sendResultToTypeScript(this.callbackId, sdkObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
