/*
 * What the script side reads of api.RewardItem: a contentDesc, b custom, c diamond, d giftPack,
 * e gold, f level, g prop, h reissueRewardId, i title.
 */
package com.zenratra.auth.p4;

public interface f {
    String a();

    String b();

    int c();

    String d();

    String e();

    String f();

    String g();

    int h();

    String i();
}
