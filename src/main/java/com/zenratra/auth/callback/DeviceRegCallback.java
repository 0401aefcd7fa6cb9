/* Reply of the device registration request (REG). */
package com.zenratra.auth.callback;

public interface DeviceRegCallback {
    void onSuccess(String userId, int archiveId, int userToken);

    void onFailed(int code, String message);
}
