/* The signed-in account (device, migrated or social), stored by SettingsCache as JSON. */
package com.zenratra.auth.m;

/**
 * Gson writes and reads these fields by their names, so each field name is a JSON key in the
 * record SettingsCache stores; renaming a field makes records already saved lose that value when
 * loaded.
 */
public class YFAutoUser {
    private String userid;
    private String d_user_id;
    private String s_user_id;
    private String device_id;
    private String saccount;
    /**
     * A key missing from the stored JSON leaves an int field at 0 and a String field at null.
     */
    private int archive_id;
    private int user_token;
    private int user_stats;
    private String userIcon;
    private String userName;
    /**
     * Gson stores the enum by its constant name (for example FACEBOOK), not by getName(); renaming
     * a constant makes stored records with it unreadable as that value.
     */
    private SType stype;
    private String countryCode;
    private String bundleid;
    private String bid;
    /**
     * The JSON key is the field name isNew; the accessors are isNew and setNew.
     */
    private boolean isNew;

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getD_user_id() { return d_user_id; }
    public void setD_user_id(String d_user_id) { this.d_user_id = d_user_id; }
    public String getS_user_id() { return s_user_id; }
    public void setS_user_id(String s_user_id) { this.s_user_id = s_user_id; }
    public String getDevice_id() { return device_id; }
    public void setDevice_id(String device_id) { this.device_id = device_id; }
    public String getSaccount() { return saccount; }
    public void setSaccount(String saccount) { this.saccount = saccount; }
    public int getArchive_id() { return archive_id; }
    public void setArchive_id(int archive_id) { this.archive_id = archive_id; }
    public int getUser_token() { return user_token; }
    public void setUser_token(int user_token) { this.user_token = user_token; }
    public int getUser_stats() { return user_stats; }
    public void setUser_stats(int user_stats) { this.user_stats = user_stats; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public SType getStype() { return stype; }
    public void setStype(SType stype) { this.stype = stype; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getBundleid() { return bundleid; }
    public void setBundleid(String bundleid) { this.bundleid = bundleid; }
    public String getBid() { return bid; }
    public void setBid(String bid) { this.bid = bid; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }

    @Override
    public String toString() {
        // userIcon and userName are left out of this text.
        return "YFAutoUser{userid=" + userid + ", d_user_id=" + d_user_id + ", s_user_id=" + s_user_id + ", device_id=" + device_id
                + ", saccount=" + saccount + ", archive_id=" + archive_id + ", user_token=" + user_token + ", user_stats=" + user_stats
                + ", stype=" + stype + ", countryCode=" + countryCode + ", bundleid=" + bundleid + ", bid=" + bid + ", isNew=" + isNew + "}";
    }
}
