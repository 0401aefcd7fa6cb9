/* api.QueryRewardCallback under the script side's names: b = onSuccess (items are f), a = onFailure. */
package com.zenratra.auth.p4;

import com.zenratra.auth.api.QueryRewardCallback;
import com.zenratra.auth.api.RewardItem;

import java.util.ArrayList;

public interface c extends QueryRewardCallback {
    void b(ArrayList rewards);

    void a(int code, String message);

    @Override
    default void onSuccess(ArrayList<RewardItem> rewards) {
        b(rewards);
    }

    @Override
    default void onFailure(int code, String message) {
        a(code, message);
    }
}
