/*
 * Handles the lookup step of game-code activation. A failure or a null result ends the flow with
 * GameCodeResult 1, while a found code starts activation with a GameCodeActivateCallback that
 * keeps the looked-up content. The fields are package-private so that callback can reply through
 * the same sdk and callbackIndex.
 */
package com.cocos.game;

import com.zenratra.auth.api.GameCodeInfo;
import com.zenratra.auth.api.QueryCallback;
import com.zenratra.auth.p4.GameCodeFacade;

import org.json.JSONException;
import org.json.JSONObject;

class GameCodeQueryCallback implements QueryCallback {
    final int callbackIndex;
    final YFGameCodeSDK sdk;
    final String userid;
    final String cdkey;

    GameCodeQueryCallback(YFGameCodeSDK sdk, String uid, String cdkey, int callbackIndex) {
        this.sdk = sdk;
        this.userid = uid;
        this.cdkey = cdkey;
        this.callbackIndex = callbackIndex;
    }

    @Override
    public void onFailure(int code, String errorMsg) {
        ChannelSDK.showResult("YFGameCodeSDK queryGameCode onFailed, code: " + code + "|error: " + errorMsg);
        try {
            JSONObject re = new JSONObject();
            re.put("GameCodeResult", 1);
            re.put("code", code);
            sdk.sendResultToTypeScript(callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(GameCodeInfo gameCodeInfo) {
        // A null info is reported as GameCodeResult 1 with code 0, under the same result key as a
        // failed lookup.
        if(gameCodeInfo != null) {
            String cdKey = gameCodeInfo.getGameCode();
            String content = gameCodeInfo.getContent();
            ChannelSDK.showResult("YFGameCodeSDK queryGameCode onCompleted, key: " + cdKey + "|content: " + content);

            // Activation uses the userid and cdkey from the request; the key returned by the
            // lookup is only logged.
            GameCodeFacade.activate(userid, cdkey
                    , new GameCodeActivateCallback(this, content));
        } else {
            ChannelSDK.showResult("YFGameCodeSDK queryGameCode onCompleted, code is null!");
            try {
                JSONObject re = new JSONObject();
                re.put("GameCodeResult", 1);
                re.put("code", 0);
                sdk.sendResultToTypeScript(callbackIndex, re);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
