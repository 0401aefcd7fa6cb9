/* The older user record (kept by SettingsCache); migration reads its userid and saccount. */
package com.zenratra.auth.m;

/**
 * The older user record; of its fields, migration reads only userid and saccount.
 */
public class YFUser {
    private String userid;
    private String saccount;
    private String userIcon;
    private String userName;
    private String bundleid;
    private String countryCode;
    private SType stype;
    /**
     * Milliseconds since the epoch, set only by setLastAliveTime. It has no getter, so it is seen
     * only through toString, and it stays 0 until the first stamp.
     */
    private long lastAliveTime;

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getSaccount() { return saccount; }
    public void setSaccount(String saccount) { this.saccount = saccount; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getBundleid() { return bundleid; }
    public void setBundleid(String bundleid) { this.bundleid = bundleid; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public SType getStype() { return stype; }
    public void setStype(SType stype) { this.stype = stype; }

    /**
     * Takes no argument: each call stamps the current wall-clock time, so the record can only be
     * marked alive "now", never at a chosen time.
     */
    public void setLastAliveTime() {
        this.lastAliveTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // userIcon is left out of this text. Null fields print as the word null, because string
        // concatenation writes them that way.
        return "YFUser{userid=" + userid + ", saccount=" + saccount + ", userName=" + userName + ", bundleid=" + bundleid
                + ", countryCode=" + countryCode + ", stype=" + stype + ", lastAliveTime=" + lastAliveTime + "}";
    }
}
