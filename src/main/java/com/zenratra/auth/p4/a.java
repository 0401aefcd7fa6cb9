/* api.ActivateCallback under the script side's names: a = onSuccess, b = onFailure. */
package com.zenratra.auth.p4;

import com.zenratra.auth.api.ActivateCallback;

public interface a extends ActivateCallback {
    void a(String code);

    void b(String code, int errorCode, String message);

    @Override
    default void onSuccess(String code) {
        a(code);
    }

    @Override
    default void onFailure(String code, int errorCode, String message) {
        b(code, errorCode, message);
    }
}
