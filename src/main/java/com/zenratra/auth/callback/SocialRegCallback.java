/* Reply of the social registration request (SREG). */
package com.zenratra.auth.callback;

public interface SocialRegCallback {
    void onSuccess(String userId, int archiveId, boolean isNewUser);

    void onFailed(int code, String message);
}
