/* Stand-in for the Facebook SDK's access token: the signed-in user's id and the token. */
package com.facebook;

public final class AccessToken {
    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
