/* The save callback StorageAgentSDK passes: b() = onSaveSuccess, a(code, message) = onSaveFailed. */
package com.zenratra.auth.A4;

import com.zenratra.auth.callback.SaveCallback;

public interface c extends SaveCallback {
    void b();

    void a(int code, String message);

    default void onSaveSuccess() {
        b();
    }

    default void onSaveFailed(int code, String message) {
        a(code, message);
    }
}
