/*
 * Final step of game-code activation. It replies GameCodeResult 0 with the cdkey and the content
 * from the lookup, or GameCodeResult 2 with the error code. Both replies go through the sdk and
 * callbackIndex held by the query callback.
 */
package com.cocos.game;

import com.zenratra.auth.api.ActivateCallback;

import org.json.JSONException;
import org.json.JSONObject;

class GameCodeActivateCallback implements ActivateCallback {
    final GameCodeQueryCallback queryCallback;
    final String content;

    GameCodeActivateCallback(GameCodeQueryCallback queryCallback, String content) {
        this.queryCallback = queryCallback;
        this.content = content;
    }

    @Override
    public void onSuccess(String cdKey) {
        ChannelSDK.showResult("YFGameCodeSDK activateGameCode onCompleted, cdkey: " + cdKey);
        try {
            JSONObject re = new JSONObject();
            re.put("GameCodeResult", 0);
            re.put("cdkey", cdKey);
            // content is sent as parseJson's result when that is non-null and as the raw string
            // otherwise, so the script may receive either form.
            Object content_val = DeviceIdUtil.parseJson(content);
            if (content_val != null)
                re.put("content", content_val);
            else
                re.put("content", content);
            queryCallback.sdk.sendResultToTypeScript(queryCallback.callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String cdKey, int code, String errorMsg) {
        ChannelSDK.showResult("YFGameCodeSDK activateGameCode onError, cdkey: " + cdKey + "|code: " + code + "|errorMsg: " + errorMsg);
        try {
            JSONObject re = new JSONObject();
            // Result 2 separates activation errors from lookup failures, which use 1.
            re.put("GameCodeResult", 2);
            re.put("code", code);
            queryCallback.sdk.sendResultToTypeScript(queryCallback.callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
