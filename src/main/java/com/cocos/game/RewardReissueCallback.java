/*
 * Last step of the reward flow. It replies GameRewardResult 2 with the error code, or
 * GameRewardResult 0 with a rewards array built from the item list captured when the query
 * completed. Each reward object takes title, desc and diamond as returned. Level, coin, item, gift
 * and custom go through DeviceIdUtil.parseJson and fall back to the raw value when that returns
 * null.
 */
package com.cocos.game;

import com.zenratra.auth.api.ReissueCallback;
import com.zenratra.auth.api.RewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RewardReissueCallback implements ReissueCallback {
    final RewardQueryCallback queryCallback;
    final ArrayList<RewardItem> rewardItems;

    RewardReissueCallback(RewardQueryCallback queryCallback, ArrayList<RewardItem> rewardItems) {
        this.queryCallback = queryCallback;
        this.rewardItems = rewardItems;
    }
    @Override
    public void onFailure(int[] reissueRewardIds, int code, String errorMsg) {
        ChannelSDK.showResult("YFGameCodeSDK reissueGameReward onError, reissueRewardIds: " + reissueRewardIds.toString() + "|code: " + code + "|errorMsg: " + errorMsg);

        try {
            JSONObject re = new JSONObject();
            re.put("GameRewardResult", 2);
            re.put("code", code);
            queryCallback.sdk.sendResultToTypeScript(queryCallback.callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reissueRewardIds argument is not read. The rewards come from rewardItems in list order, so the reply
     * describes every queried item.
     */
    @Override
    public void onSuccess(int[] reissueRewardIds) {
        ChannelSDK.showResult("YFGameCodeSDK reissueGameReward onCompleted, list: " + rewardItems.toString());
        try {
            JSONObject re = new JSONObject();
            re.put("GameRewardResult", 0);

            JSONArray array = new JSONArray();
            for(int i = 0 ; i < rewardItems.size() ; i++) {
                RewardItem item = rewardItems.get(i);
                JSONObject reward = new JSONObject();
                reward.put("title", item.getTitle());
                reward.put("desc", item.getContentDesc());
                reward.put("diamond", item.getDiamond());

                // When parseJson returns non-null for getLevel(), level holds that result; otherwise it
                // holds getLevel() unchanged. Coin, item, gift and custom below follow the same rule.
                Object level_val = DeviceIdUtil.parseJson(item.getLevel());
                if(level_val != null)
                    reward.put("level", level_val);
                else
                    reward.put("level", item.getLevel());

                Object coin_val = DeviceIdUtil.parseJson(item.getGold());
                if(coin_val != null)
                    reward.put("coin", coin_val);
                else
                    reward.put("coin", item.getGold());

                Object item_val = DeviceIdUtil.parseJson(item.getProp());
                if(item_val != null)
                    reward.put("item", item_val);
                else
                    reward.put("item", item.getProp());

                Object gift_val = DeviceIdUtil.parseJson(item.getGiftPack());
                if(gift_val != null)
                    reward.put("gift", gift_val);
                else
                    reward.put("gift", item.getGiftPack());

                Object custom_val = DeviceIdUtil.parseJson(item.getCustom());
                if(custom_val != null)
                    reward.put("custom", custom_val);
                else
                    reward.put("custom", item.getCustom());

                array.put(reward);
            }
            // An empty item list still yields result 0, with rewards as an empty array.
            re.put("rewards", array);

            queryCallback.sdk.sendResultToTypeScript(queryCallback.callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
