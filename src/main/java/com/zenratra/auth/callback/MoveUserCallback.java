/* Reply of the old-system user migration request (MOVE). */
package com.zenratra.auth.callback;

public interface MoveUserCallback {
    void onSuccess(String userId, int archiveId);

    void onFailed(int code, String message);
}
