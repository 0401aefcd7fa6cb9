/* Result of an archive write: the local cache write or the cloud upload. */
package com.zenratra.auth.callback;

public interface SaveCallback {
    void onSaveSuccess();

    void onSaveFailed(int code, String message);
}
