/*
 * One reward waiting to be reissued to a user, as queryReward reads it from the reply (p4.f is the
 * name the script side reads it under).
 */
package com.zenratra.auth.api;

import com.zenratra.auth.p4.f;

public class RewardItem implements f {
    private int reissueRewardId;
    private int diamond;
    private String contentDesc;
    private String custom;
    private long endTime;
    private long startTime;
    private String title;
    private String giftPack;
    private String gold;
    private String level;
    private String prop;
    private String userId;

    public void setReissueRewardId(int reissueRewardId) {
        this.reissueRewardId = reissueRewardId;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGiftPack(String giftPack) {
        this.giftPack = giftPack;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String a() {
        return contentDesc;
    }

    @Override
    public String b() {
        return custom;
    }

    @Override
    public int c() {
        return diamond;
    }

    @Override
    public String d() {
        return giftPack;
    }

    @Override
    public String e() {
        return gold;
    }

    @Override
    public String f() {
        return level;
    }

    @Override
    public String g() {
        return prop;
    }

    @Override
    public int h() {
        return reissueRewardId;
    }

    @Override
    public String i() {
        return title;
    }
}
