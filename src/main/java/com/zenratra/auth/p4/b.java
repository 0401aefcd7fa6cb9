/* api.QueryCallback under the script side's names: b = onSuccess, a = onFailure. */
package com.zenratra.auth.p4;

import com.zenratra.auth.api.GameCodeInfo;
import com.zenratra.auth.api.QueryCallback;

public interface b extends QueryCallback {
    void b(e info);

    void a(int code, String message);

    @Override
    default void onSuccess(GameCodeInfo info) {
        b(info);
    }

    @Override
    default void onFailure(int code, String message) {
        a(code, message);
    }
}
