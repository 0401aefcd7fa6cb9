/*
 * First step of the reward flow. A failure replies GameRewardResult 1. A completed query collects
 * an id from every item and passes the ids with the userid to GameCodeFacade.reissueReward, keeping the full list in a
 * RewardReissueCallback for the final reply.
 */
package com.cocos.game;

import com.zenratra.auth.api.QueryRewardCallback;
import com.zenratra.auth.api.RewardItem;
import com.zenratra.auth.p4.GameCodeFacade;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class RewardQueryCallback implements QueryRewardCallback {
    final YFGameCodeSDK sdk;
    final int callbackIndex;
    final String userid;

    RewardQueryCallback(YFGameCodeSDK sdk, int callbackIndex, String uid) {
        this.sdk = sdk;
        this.callbackIndex = callbackIndex;
        this.userid = uid;
    }

    @Override
    public void onFailure(int code, String errorMsg) {
        ChannelSDK.showResult("YFGameCodeSDK queryGameReward onFailed, code: " + code + "|errorMsg: " + errorMsg);
        try {
            JSONObject re = new JSONObject();
            re.put("GameRewardResult", 1);
            re.put("code", code);
            sdk.sendResultToTypeScript(callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ArrayList<RewardItem> rewardItems) {
        ChannelSDK.showResult("YFGameCodeSDK queryGameReward onCompleted, size: " + rewardItems.size() + "|list: " + rewardItems.toString());

        // ids keep list order: three items give a three-element array whose i-th value is getReissueRewardId() of
        // item i. An empty list still makes the reissueReward call, with an empty array.
        int[] ids = new int[rewardItems.size()];
        for(int i = 0 ; i < rewardItems.size() ; i++) {
            RewardItem item = rewardItems.get(i);
            ids[i] = item.getReissueRewardId();
        }

        GameCodeFacade.reissueReward(ids, userid
                , new RewardReissueCallback(this, rewardItems));
    }
}
