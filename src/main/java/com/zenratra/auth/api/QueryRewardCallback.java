/* Result of GameCodeClient.queryReward: the rewards waiting for the user, or the failure. */
package com.zenratra.auth.api;

import java.util.ArrayList;

public interface QueryRewardCallback {
    void onSuccess(ArrayList<RewardItem> rewards);

    void onFailure(int code, String message);
}
