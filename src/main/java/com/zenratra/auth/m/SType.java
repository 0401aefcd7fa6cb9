/*
 * How an account signed in. The script picks a social platform by ordinal (doSocialLogin), so the
 * order below is part of its contract: FACEBOOK, WECHAT, QQ, GOOGLE, then the two device kinds.
 */
package com.zenratra.auth.m;

public enum SType {
    FACEBOOK("facebook"),
    WECHAT("wechat"),
    QQ("qq"),
    GOOGLE("google"),
    OTHER_DID("other_did"),
    MOVEUSER("moveuser");

    private final String name;

    SType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
