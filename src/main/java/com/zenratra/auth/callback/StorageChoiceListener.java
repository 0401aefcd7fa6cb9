/* Result of comparing the local archive with the cloud: the compare code (0-3) with the archives, or a code. */
package com.zenratra.auth.callback;

import com.zenratra.storage.m.GameStorage;

public interface StorageChoiceListener {
    void onStorageChoice(int code, GameStorage local, GameStorage remote);

    void onChoiceFailed(int code, String message);
}
