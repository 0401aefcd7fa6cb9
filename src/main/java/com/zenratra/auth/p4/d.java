/* api.ReissueCallback under the script side's names: b = onSuccess, a = onFailure. */
package com.zenratra.auth.p4;

import com.zenratra.auth.api.ReissueCallback;

public interface d extends ReissueCallback {
    void b(int[] reissueRewardIds);

    void a(int[] reissueRewardIds, int code, String message);

    @Override
    default void onSuccess(int[] reissueRewardIds) {
        b(reissueRewardIds);
    }

    @Override
    default void onFailure(int[] reissueRewardIds, int code, String message) {
        a(reissueRewardIds, code, message);
    }
}
