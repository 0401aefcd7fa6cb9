/* One reward waiting to be reissued to a user, as queryReward reads it from the reply. */
package com.zenratra.auth.api;

/**
 * Every field keeps Java's default until its setter is called: 0 for the numbers and null for the
 * strings.
 */
public class RewardItem {
    /**
     * The int id of this reward, the same kind of id that ReissueCallback's reissueRewardIds
     * carry.
     */
    private int reissueRewardId;
    /**
     * Only diamond is numeric. gold, level, prop and giftPack are held as Strings, so any
     * arithmetic on them needs parsing first.
     */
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

    /**
     * contentDesc and custom are free text, returned exactly as set and possibly null.
     */
    public String getContentDesc() {
        return contentDesc;
    }

    public String getCustom() {
        return custom;
    }

    /**
     * Returns 0 when setDiamond never ran, which cannot be told apart from a reward that really
     * has zero diamonds.
     */
    public int getDiamond() {
        return diamond;
    }

    public String getGiftPack() {
        return giftPack;
    }

    public String getGold() {
        return gold;
    }

    public String getLevel() {
        return level;
    }

    public String getProp() {
        return prop;
    }

    public int getReissueRewardId() {
        return reissueRewardId;
    }

    public String getTitle() {
        return title;
    }
}
