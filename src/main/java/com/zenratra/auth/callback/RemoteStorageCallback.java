/* Result of a cloud archive fetch (FETCH_V): the archive, or a code. */
package com.zenratra.auth.callback;

import com.zenratra.storage.m.GameStorage;

public interface RemoteStorageCallback {
    void onStorageReceived(GameStorage storage);

    void onFailed(int code, String message);
}
