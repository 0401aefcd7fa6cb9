/* Result of GameCodeClient.reissueReward; both calls carry back the ids that were claimed. */
package com.zenratra.auth.api;

public interface ReissueCallback {
    void onSuccess(int[] reissueRewardIds);

    void onFailure(int[] reissueRewardIds, int code, String message);
}
