/* The compare listener StorageAgentSDK passes: a(code, local, remote) = onStorageChoice, b(code, message) = onChoiceFailed. */
package com.zenratra.auth.A4;

import com.zenratra.auth.callback.StorageChoiceListener;
import com.zenratra.storage.m.GameStorage;

public interface e extends StorageChoiceListener {
    void a(int code, GameStorage local, GameStorage remote);

    void b(int code, String message);

    default void onStorageChoice(int code, GameStorage local, GameStorage remote) {
        a(code, local, remote);
    }

    default void onChoiceFailed(int code, String message) {
        b(code, message);
    }
}
