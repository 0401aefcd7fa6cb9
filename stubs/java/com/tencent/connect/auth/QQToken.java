/* Stand-in for the Tencent (QQ) SDK's session token: openid, access token and login type. */
package com.tencent.connect.auth;

public class QQToken {
    public String openId;
    public String accessToken;
    public int loginType;

    public int getLoginType() {
        return loginType;
    }
}
