/* A QQ sign-in: the SDK's JSON reply, the openid, the access token and the token's login type. */
package com.zenratra.auth.qqlogin;

import org.json.JSONObject;

public class YiFansLoginResult {
    public final JSONObject response;
    public final String openId;
    public final String accessToken;
    public final int loginType;

    public YiFansLoginResult(JSONObject response, String openId, String accessToken, int loginType) {
        this.response = response;
        this.openId = openId;
        this.accessToken = accessToken;
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        return "YiFansLoginResult{openId=" + openId + ", loginType=" + loginType + ", response=" + response + "}";
    }
}
