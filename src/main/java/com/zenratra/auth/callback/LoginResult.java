/* A provider's signed-in account; sAccount is the social account id that the social registration sends. */
package com.zenratra.auth.callback;

import com.zenratra.auth.account.LoginAccount;
import com.zenratra.auth.m.SType;

public class LoginResult {
    public LoginAccount account;
    public SType type;
    public String displayName;
    public String userId;
    public String openId;
    public String nickname;
    /** The account id on the provider's side (Google id, WeChat or QQ openid). */
    public String sAccount;
}
