/*
 * Last step of the reward flow. It replies GameRewardResult 2 with the error code, or
 * GameRewardResult 0 with a rewards array built from the item list captured when the query
 * completed. Each reward object takes title, desc and diamond as returned. Level, coin, item, gift
 * and custom go through DeviceIdUtil.parseJson and fall back to the raw value when that returns
 * null.
 */
package com.cocos.game;

import com.zenratra.auth.p4.d;
import com.zenratra.auth.p4.f;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RewardReissueCallback implements d {
    final RewardQueryCallback queryCallback;
    final ArrayList rewardItems;

    RewardReissueCallback(RewardQueryCallback queryCallback, ArrayList rewardItems) {
        this.queryCallback = queryCallback;
        this.rewardItems = rewardItems;
    }
    @Override
    public void a(int[] ints, int i, String errorMsg) {
        ChannelSDK.showResult("YFGameCodeSDK reissueGameReward onError, reissueRewardIds: " + ints.toString() + "|code: " + i + "|errorMsg: " + errorMsg);

        try {
            JSONObject re = new JSONObject();
            re.put("GameRewardResult", 2);
            re.put("code", i);
            queryCallback.sdk.sendResultToTypeScript(queryCallback.callbackIndex, re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ints argument is not read. The rewards come from rewardItems in list order, so the reply
     * describes every queried item.
     */
    @Override
    public void b(int[] ints) {
        ChannelSDK.showResult("YFGameCodeSDK reissueGameReward onCompleted, list: " + rewardItems.toString());
        try {
            JSONObject re = new JSONObject();
            re.put("GameRewardResult", 0);

            JSONArray array = new JSONArray();
            for(int i = 0 ; i < rewardItems.size() ; i++) {
                f item = (f) rewardItems.get(i);
                JSONObject reward = new JSONObject();
                reward.put("title", item.i());
                reward.put("desc", item.a());
                reward.put("diamond", item.c());

                // When parseJson returns non-null for f(), level holds that result; otherwise it
                // holds f() unchanged. Coin, item, gift and custom below follow the same rule.
                Object level_val = DeviceIdUtil.parseJson(item.f());
                if(level_val != null)
                    reward.put("level", level_val);
                else
                    reward.put("level", item.f());

                Object coin_val = DeviceIdUtil.parseJson(item.e());
                if(coin_val != null)
                    reward.put("coin", coin_val);
                else
                    reward.put("coin", item.e());

                Object item_val = DeviceIdUtil.parseJson(item.g());
                if(item_val != null)
                    reward.put("item", item_val);
                else
                    reward.put("item", item.g());

                Object gift_val = DeviceIdUtil.parseJson(item.d());
                if(gift_val != null)
                    reward.put("gift", gift_val);
                else
                    reward.put("gift", item.d());

                Object custom_val = DeviceIdUtil.parseJson(item.b());
                if(custom_val != null)
                    reward.put("custom", custom_val);
                else
                    reward.put("custom", item.b());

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
