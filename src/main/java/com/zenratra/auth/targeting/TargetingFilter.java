/*
 * Decides whether an ad placement may be served by testing a targeting rule string against the
 * current device, app and user state. matchesAnyRule splits the string on "||" into alternative
 * rules and turns each one into a key-to-value map built from "$$"-separated "key:value" pairs. A
 * rule is accepted when its ad type, page and entry checks pass and every device check in
 * matchesAll passes. Each dimension reads a name_in whitelist or a name_out blacklist and hands it
 * to a shared matcher: integer lists and ranges, exact tokens, substring overlap or '&'-joined
 * keyword groups. Several checks read SdkInit.prefs and SdkConstants, so their results depend on
 * what GeoUpdater and SDK setup stored earlier.
 */
package com.zenratra.auth.targeting;

import android.os.Build;
import android.text.TextUtils;

import com.zenratra.auth.gdpr.SdkConstants;
import com.zenratra.auth.gdpr.SdkInit;
import com.zenratra.auth.util.AppUtils;
import com.zenratra.auth.utils.DeviceUtils;
import com.zenratra.auth.util.Logger3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class TargetingFilter {
    /**
     * Returns true for the first alternative rule that passes everything. For example,
     * "adtype_in:banner$$vcode_in:10-20||page_out:home" accepts a banner while the version code is
     * 10 to 20, and it also accepts any placement whose page is not "home".
     */
    public static boolean matchesAnyRule(String rulesStr, String placement, String handle, String geometry) {
        if (TextUtils.isEmpty(rulesStr)) {
            return true; // no targeting rules, allow all
        }
        // Empty segments are dropped, so an input such as "||" gives no rules and returns false,
        // not true.
        List<String> parts = splitRules(rulesStr);
        for (String line : parts) {
            HashMap<String, String> map = parseRule(line);
            // Rules are ORed: the first rule that passes every check wins
            if (!checkAdType(map, placement)) 	continue;
            if (!checkPage(map, handle)) 		continue;
            if (!checkEntry(map, geometry)) 	continue;
            // All the remaining dimensions are ANDed together; if any one of them fails, the rule fails
            if (!matchesAll(map)) 				continue;

            return true;
        }
        return false;  // no rules are satisfied
    }

    /**
     * Returns true if all the defined rules are matched.
     * The checks short-circuit: once one of them fails, the remaining ones are skipped.
     */
    private static boolean matchesAll(HashMap<String, String> map) {
        // Because the checks short-circuit, checkVersionTime runs only when every check before it
        // has passed. That matters because it may write last_version_time to prefs.
        return checkVersionCode(map)
                && checkOsCode(map)
                && checkLanguage(map)
                && checkDate(map)
                && checkTime(map)
                && checkSdkCode(map)
                && checkGeo(map)
                && checkAreaCode(map)
                && checkMemory(map)
                && checkNet(map)
                && checkDeviceType(map)
                && checkMarket(map)
                && checkResolution(map)
                && checkLevel(map)
                && checkAge(map)
                && checkFrom(map)
                && checkVersionTime(map)
                && checkDeviceModel(map)
                && checkIp(map)
                && checkIpFeature(map)
                && checkPkgName(map)
                && checkSex(map)
                && checkTag(map);
    }

    /**
     * level
     */
    private static boolean checkLevel(HashMap<String, String> map) {
        if (!map.containsKey("level_in") && !map.containsKey("level_out")) {
            return true;
        }

        // The level compared here is SdkConstants.maxRetry.
        int level = SdkConstants.maxRetry;
        // When both level_in and level_out are present, checkIntValue uses only level_in.
        return checkResult(checkIntValue(map, "level", level), "level", level + "");
    }

    /**
     * screen resolution
     * "1280x720,1920x1080"
     */
    private static boolean checkResolution(HashMap<String, String> map) {
        if (!map.containsKey("resolution_in") && !map.containsKey("resolution_out")) {
            return true;
        }

        // Both sizes are read only after a resolution key is found, so devices whose rule has no
        // resolution key never query the screen.
        int realW = DeviceUtils.getScreenWidth(SdkInit.application);
        int realH = DeviceUtils.getScreenHeight(SdkInit.application);

        if (map.containsKey("resolution_in")) {
            String in = map.get("resolution_in");
            String[] sizeList = in.split(",");
            if (sizeList.length > 0) {
                for (String size : sizeList) {
                    String[] wh = size.split("x");
                    // Entries that do not split into exactly two parts on 'x' are skipped. Both
                    // parts must be integers, because parseInt throws NumberFormatException and
                    // nothing in this class catches it.
                    if (wh.length == 2) {
                        int w = Integer.parseInt(wh[0]);
                        int h = Integer.parseInt(wh[1]);
                        // Width and height must each be within 99 pixels of the listed size.
                        // Example: a real 1280x720 screen matches "1366x768", because 1180 < 1366
                        // < 1380 and 620 < 768 < 820.
                        if (realW + 100 > w && realW - 100 < w && realH + 100 > h && realH - 100 < h) {
                            return true;
                        }
                    }
                }
                // A whitelist with no close entry fails the rule.
                Logger3.debug("_dpi resolution_in of "+ in +" return false.");
                return false;
            }
        }

        // This is reached only when resolution_in is absent, because the block above always
        // returns.
        if (map.containsKey("resolution_out")) {
            String out = map.get("resolution_out");
            String[] sizeList = out.split(",");
            if (sizeList.length > 0) {
                for (String size : sizeList) {
                    String[] wh = size.split("x");
                    if (wh.length == 2) {
                        int w = Integer.parseInt(wh[0]);
                        int h = Integer.parseInt(wh[1]);
                        if (realW + 100 > w && realW - 100 < w && realH + 100 > h && realH - 100 < h) {
                            Logger3.debug("_dpi resolution_out of "+ out +" return false.");
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * SDK code
     */
    private static boolean checkSdkCode(HashMap<String, String> map) {
        if (!map.containsKey("sdkcode_in") && !map.containsKey("sdkcode_out")) {
            return true;
        }
        // The fixed value 9999 is compared, so "sdkcode_in:9000-10000" always passes and
        // "sdkcode_in:1-100" always fails.
        return checkResult(checkIntValue(map, "sdkcode", 9999), "sdkcode", 9999 + "");
    }

    /**
     * sex
     */
    private static boolean checkSex(HashMap<String, String> map) {
        if (!map.containsKey("sex_in") && !map.containsKey("sex_out")) {
            return true;
        }
        // The value is SdkConstants.lastCampaign. When it is empty, the rule passes whether sex_in
        // or sex_out is given.
        String sex = SdkConstants.lastCampaign;
        if (!TextUtils.isEmpty(sex)) {
            return checkResult(checkTokenList(map, "sex", sex), "sex", sex);
        }
        return true;
    }

    /**
     * entry
     */
    private static boolean checkEntry(HashMap<String, String> map, String geometry) {
        if (!map.containsKey("entry_in") && !map.containsKey("entry_out")) {
            return true;
        }

        // geometry comes from the caller of matchesAnyRule and must equal one listed token
        // exactly.
        return checkResult(checkTokenList(map, "entry", geometry), "entry", geometry);
    }

    /**
     * device type
     */
    private static boolean checkDeviceType(HashMap<String, String> map) {
        if (!map.containsKey("devicetype_in") && !map.containsKey("devicetype_out")) {
            return true;
        }

        // Type 1 is a phone and type 2 is a tablet, as reported by DeviceUtils.isTablet.
        int type = 1;
        boolean isTablet = DeviceUtils.isTablet(SdkInit.application);
        if (isTablet) {
            type = 2;
        }
        if (map.containsKey("devicetype_in")) {
            // A listed 0 matches every device. "devicetype_in:2" passes only on tablets, while
            // "devicetype_in:0" passes on all devices.
            return checkResult(matchesRangeIn(map, type, "devicetype_in") || matchesRangeIn(map, 0, "devicetype_in"), "devicetype_in", type+"");
        }
        if (map.containsKey("devicetype_out")) {
            // This runs only when devicetype_in is absent. A listed 0 excludes every device.
            return checkResult(!matchesRangeIn(map, 0, "devicetype_out") && !matchesRangeIn(map, type, "devicetype_out"), "devicetype_out", type+"");
        }

        return true;
    }

    /**
     * network type
     */
    private static boolean checkNet(HashMap<String, String> map) {
        if (!map.containsKey("net_in") && !map.containsKey("net_out")) {
            return true;
        }
        String net = DeviceUtils.getNetworkType(SdkInit.application);
        // checkNetworkType compares tokens by exact, case-sensitive equality. A "4G" token in
        // net_in matches whatever network type is reported.
        return checkResult(checkTokenList(map, "net", net), "net", net);
    }

    private static boolean checkMarket(HashMap<String, String> map) {
        if (!map.containsKey("market_in") && !map.containsKey("market_out")) {
            return true;
        }
        // Each comma token goes to CountryHelper.matchesMarket. The whitelist passes on the first
        // hit, and it takes precedence over market_out.
        if (map.containsKey("market_in")) {
            String marketIn = map.get("market_in");
            String[] marketInArr = marketIn.split(",");
            for(String marketStr : marketInArr) {
                if(CountryHelper.matchesMarket(marketStr)) {
                    return true;
                }
            }
            Logger3.debug("_market market_in of "+ marketIn +" return false.");
            return false;
        } else if (map.containsKey("market_out")) {
            String marketOut = map.get("market_out");
            String[] marketOutArr = marketOut.split(",");
            for(String marketStr : marketOutArr) {
                if(CountryHelper.matchesMarket(marketStr)) {
                    Logger3.debug("_market"+"market_out of "+ marketOut +" return false.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * device model
     */
    private static boolean checkDeviceModel(HashMap<String, String> map) {
        if (!map.containsKey("devicemodel_in") && !map.containsKey("devicemodel_out")) {
            return true;
        }
        String model = android.os.Build.MODEL;
        // checkKeyValue matches by case-insensitive substring, so "devicemodel_in:pixel" passes
        // for a model such as "Pixel 7".
        return checkResult(checkKeyValue(map, "devicemodel", model), "devicemodel", model);
    }

    /**
     * from
     */
    private static boolean checkFrom(HashMap<String, String> map) {
        if (!map.containsKey("from_in") && !map.containsKey("from_out")) {
            return true;
        }
        // SdkConstants.sdkVersion must equal one listed token exactly.
        String from = SdkConstants.sdkVersion;
        return checkResult(checkTokenList(map, "from", from), "from", from);
    }

    /**
     * operating system version
     */
    private static boolean checkOsCode(HashMap<String, String> map) {
        if (!map.containsKey("oscode_in") && !map.containsKey("oscode_out")) {
            return true;
        }
        // Example: "oscode_in:21-28" passes on API levels 21 to 28 inclusive.
        int osCode = Build.VERSION.SDK_INT;
        return checkResult(checkIntValue(map, "oscode", osCode), "oscode", osCode + "");
    }

    /**
     * package name
     */
    private static boolean checkPkgName(HashMap<String, String> map) {
        if (!map.containsKey("pkgname_in") && !map.containsKey("pkgname_out")) {
            return true;
        }
        // The matching is done against SdkConstants.blockedSet, not against a device value. The
        // literal "pkgname" passed as the argument is not compared.
        return checkResult(checkListed(map, "pkgname"), "pkgname", "pkgname");
    }

    /**
     * tag
     */
    private static boolean checkTag(HashMap<String, String> map) {
        if (!map.containsKey("tag_in") && !map.containsKey("tag_out")) {
            return true;
        }
        // The tag is SdkConstants.lastTask, matched by substring. When it is empty, the rule
        // passes for both tag_in and tag_out.
        String tag = SdkConstants.lastTask;
        if (!TextUtils.isEmpty(tag)) {
            return checkResult(checkKeyValue(map, "tag", tag), "tag", tag);
        }
        return true;
    }

    /**
     * app version code
     */
    private static boolean checkVersionCode(HashMap<String, String> map) {
        if (!map.containsKey("vcode_in") && !map.containsKey("vcode_out")) {
            return true;
        }
        int versionCode = AppUtils.getVersionCode(SdkInit.application);
        return checkResult(checkIntValue(map, "vcode", versionCode), "vcode", versionCode + "");
    }

    /**
     * Seconds since the current version code was first recorded
     */
    private static boolean checkVersionTime(HashMap<String, String> map) {
        if (!map.containsKey("vtime_in") && !map.containsKey("vtime_out")) {
            return true;
        }
        long lastVersionTime = getLastVersionTime();
        // The value is in seconds despite the variable's name. It is 0 on the first call for a new
        // version code, because getLastVersionTime records the current time.
        int days = (int) ((System.currentTimeMillis() / 1000 - lastVersionTime));
        // checkIntRange treats a single number N as an upper bound. "vtime_in:86400" passes during
        // the first day after an update, and "vtime_out:3600" fails during the first hour.
        return checkResult(checkIntRange(map, "vtime", days), "vtime", days+"");
    }

    /**
     * device language
     */
    private static boolean checkLanguage(HashMap<String, String> map) {
        if (!map.containsKey("language_in") && !map.containsKey("language_out")) {
            return true;
        }
        // An empty language fails a language_in list and passes a language_out list.
        // checkTokenList applies the same rule to every token dimension.
        String language = SdkConstants.language;
        return checkResult(checkTokenList(map, "language", language), "language", language);
    }

    /**
     * age
     */
    private static boolean checkAge(HashMap<String, String> map) {
        if (!map.containsKey("age_in") && !map.containsKey("age_out")) {
            return true;
        }
        // The value is SdkConstants.childAge, compared with integer lists and ranges.
        int age = SdkConstants.childAge;
        return checkResult(checkIntValue(map, "age", age), "age", age + "");
    }

    /**
     * location
     */
    private static boolean checkGeo(HashMap<String, String> map) {
        if (!map.containsKey("geo_in") && !map.containsKey("geo_out")) {
            return true;
        }
        // The value is SdkConstants.deviceId, which GeoUpdater assigns from
        // CountryHelper.getCountryCode() after each successful geo response.
        String geoValue = SdkConstants.deviceId;
        return checkResult(checkTokenList(map, "geo", geoValue), "geo", geoValue);
    }

    /**
     * adtype
     */
    private static boolean checkAdType(HashMap<String, String> map, String adType) {
        if (!map.containsKey("adtype_in") && !map.containsKey("adtype_out")) {
            return true;
        }
        // adType is the caller's placement argument. If it is empty and adtype_in is present, the
        // rule fails.
        return checkResult(checkTokenList(map, "adtype", adType), "adtype", adType);
    }

    /**
     * page
     */
    private static boolean checkPage(HashMap<String, String> map, String page) {
        if (!map.containsKey("page_in") && !map.containsKey("page_out")) {
            return true;
        }
        // parseRule has already dropped whichever of page_in and page_out appears later in the raw
        // rule, so only one of them reaches this point.
        return checkResult(checkTokenList(map, "page", page), "page", page);
    }

    /**
     * date (yyyyMMdd)
     */
    private static boolean checkDate(HashMap<String, String> map) {
        if (!map.containsKey("date_in") && !map.containsKey("date_out")) {
            return true;
        }
        // The date is formatted in the device's default time zone. As a yyyyMMdd integer it orders
        // chronologically, so a "start-end" range of such numbers selects a span of days.
        String dateFormat = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int date = Integer.parseInt(dateFormat);
        return checkResult(checkIntValue(map, "date", date), "date", dateFormat);
    }

    /**
     * The current hour plus one, 1-24
     */
    private static boolean checkTime(HashMap<String, String> map) {
        if (!map.containsKey("time_in") && !map.containsKey("time_out")) {
            return true;
        }
        // The hour is in local time. Example: at 14:30 the value is 15, so "time_in:9-18" passes.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        return checkResult(checkIntValue(map, "time", hour), "time", hour + "");
    }

    /**
     * memory
     */
    private static boolean checkMemory(HashMap<String, String> map) {
        // No presence test is needed here, because each branch runs only when its key exists. If
        // both keys exist, memory_in decides.
        try {
            if (map.containsKey("memory_in")) {
                String memoryIn = map.get("memory_in");
                int memoryLevelIn = Integer.valueOf(memoryIn);
                // Example: with gdprFlag 1, "memory_in:2" passes and "memory_out:2" fails. A
                // non-numeric value is logged and the check passes.
                return SdkConstants.gdprFlag <= memoryLevelIn;
            } else if (map.containsKey("memory_out")) {
                String memoryOut = map.get("memory_out");
                int memoryLevelOut = Integer.valueOf(memoryOut);
                return SdkConstants.gdprFlag > memoryLevelOut;
            }
        } catch (NumberFormatException e) {
            Logger3.error(e.getMessage());
        }
        return true;
    }

    /**
     * area code
     */
    private static boolean checkAreaCode(HashMap<String, String> map) {
        if (!map.containsKey("areacode_in") && !map.containsKey("areacode_out")) {
            return true;
        }
        // geo_areacode is written by GeoUpdater after a successful geo request. Until then, the
        // value read here may be empty.
        String areaCode = SdkInit.prefs.getString("geo_areacode");
        return checkResult(checkTokenList(map, "areacode", areaCode), "areacode", areaCode);
    }

    /**
     * IP
     */
    private static boolean checkIp(HashMap<String, String> map) {
        if (!map.containsKey("ip_in") && !map.containsKey("ip_out")) {
            return true;
        }
        String ip = SdkInit.prefs.getString("ip");
        // checkKeyValue lets an empty ip pass an ip_in list. Every other substring dimension fails
        // in that case.
        return checkResult(checkKeyValue(map, "ip", ip),"ip", ip);
    }

    private static boolean checkIpFeature(HashMap<String, String> map) {
        if (!map.containsKey("ipfeature_in") && !map.containsKey("ipfeature_out")) {
            return true;
        }
        String ipFeature = SdkInit.prefs.getString("ipfeature");
        // ipfeature is also written by GeoUpdater. An empty value fails ipfeature_in and passes
        // ipfeature_out.
        return checkResult(checkKeyValue(map, "ipfeature", ipFeature),"ipfeature", ipFeature);
    }

    private static boolean checkResult(boolean pass, String rule, String arg) {
        if (pass) {
            return true;	// 满足就返回true
        } else {
            return false;
        }
    }

    /**
     * The whitelist takes precedence. If name_in exists, name_out is ignored.
     */
    private static boolean checkIntValue(HashMap<String, String> map, String name, int value) {
        String inName = name + "_in";
        String outName = name + "_out";
        if (map.containsKey(inName)) {
            return matchesRangeIn(map, value, inName);
        }
        if (map.containsKey(outName)) {
            return !matchesRangeIn(map, value, outName);
        }
        return true;
    }

    /**
     * This works like checkIntValue, but it uses matchesRangeMin, where a single number means
     * "below this".
     */
    private static boolean checkIntRange(HashMap<String, String> map, String name, int value) {
        String inName = name + "_in";
        String outName = name + "_out";
        if (map.containsKey(inName)) {
            return matchesRangeMin(map, value, inName);
        }
        if (map.containsKey(outName)) {
            if(matchesRangeMin(map, value, outName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keyword (word containment)
     */
    private static boolean checkKeyValue(HashMap<String, String> map, String name, String value) {
        // Values are matched by substring through checkWordOverlap. An empty device value fails a
        // whitelist, except for "ip", and passes a blacklist.
        String inName = name + "_in";
        String outName = name + "_out";
        if (map.containsKey(inName)) {
            if (TextUtils.isEmpty(value)) {
                if("ip".equals(name)){
                    return true;
                }
                return false;
            } else {
                return TextUtils.isEmpty(map.get(inName)) || checkWordOverlap(map, value, inName);
            }
        }
        if (map.containsKey(outName)) {
            if (TextUtils.isEmpty(value)) {
                return true;
            } else {
                if(TextUtils.isEmpty(map.get(outName)) || !checkWordOverlap(map, value, outName)) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * No device value is involved. Both lists are tested against SdkConstants.blockedSet through
     * checkKeywords.
     */
    private static boolean checkListed(HashMap<String, String> map, String name) {
        String inName = name + "_in";
        String outName = name + "_out";
        if (map.containsKey(inName)) {
            return TextUtils.isEmpty(map.get(inName)) || checkKeywords(map, inName);
        }
        if (map.containsKey(outName)) {
            return TextUtils.isEmpty(map.get(outName)) || !checkKeywords(map, outName);
        }
        return true;
    }

    /**
     * Keyword matching function (specially handles the situation where network type in has 4g).
     */
    private static boolean checkTokenList(HashMap<String, String> map, String name, String value) {
        // Exact token matching through checkNetworkType. name_in takes precedence over name_out.
        String inName = name + "_in";
        String outName = name + "_out";
        if (map.containsKey(inName)) {
            if (TextUtils.isEmpty(value)) {
                return false;
            } else {
                return checkNetworkType(map, value, inName);
            }
        }
        if (map.containsKey(outName)) {
            if (TextUtils.isEmpty(value)) {
                return true;
            } else {
                if(checkNetworkType(map, value, outName)) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Whitelist and blacklist keyword matching: a comma-separated group matches
     * when every '&'-joined name in it is contained in the set.
     */
    private static boolean checkKeywords(HashMap<String, String> map, String key) {
        // Only the rule text is lowercased, so entries in blockedSet must already be lowercase to
        // match. Example: "a&b,c" matches when the set holds both a and b, or when it holds c.
        String all = map.get(key).toLowerCase();
        String[] arr = all.split(",");
        boolean ok;
        for (String group : arr) {
            ok = false;
            String[] oneArr = group.split("\\&");
            for (String name : oneArr) {
                boolean contains = SdkConstants.blockedSet.contains(name);
                if (contains) {
                    ok = true;
                } else {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both sides are lowercased and split on commas. The method returns true when any non-empty
     * value token contains any rule token. Example: rule "sm-g" matches value "SM-G991B".
     */
    private static boolean checkWordOverlap(HashMap<String, String> map, String value, String key) {
        String ruleValue = map.get(key).toLowerCase();
        value = value.toLowerCase();
        String[] ruleTokens = ruleValue.split(",");
        String[] valueTokens = value.split(",");
        for (String ruleToken : ruleTokens) {
            for (String valueToken : valueTokens) {
                if (!TextUtils.isEmpty(valueToken)) {
                    if (valueToken.contains(ruleToken)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tokens are either inclusive "min-max" ranges or exact numbers. Example: "1-5,8" matches 3
     * and 8 but not 6. A token that cannot be parsed, including a leading minus such as "-1",
     * counts as a match.
     */
    private static boolean matchesRangeIn(HashMap<String, String> map, int value, String key) {
        String v = map.get(key);
        String[] arr = v.split(",");
        for (String s : arr) {
            if (s.contains("-")) {
                String[] mm = s.split("-");
                try {
                    int min = Integer.parseInt(mm[0]);
                    int max = Integer.parseInt(mm[1]);
                    if (value >= min && value <= max) {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            } else {
                try {
                    int vv = Integer.parseInt(s);
                    if (value == vv) {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ranges are inclusive, but a single number N matches values strictly below N. Example: "3600"
     * matches 100 but not 3600. Tokens that cannot be parsed count as a match.
     */
    private static boolean matchesRangeMin(HashMap<String, String> map, int value, String key) {
        String v = map.get(key);
        String[] arr = v.split(",");
        for (String s : arr) {
            if (s.contains("-")) {
                String[] mm = s.split("-");
                try {
                    int min = Integer.parseInt(mm[0]);
                    int max = Integer.parseInt(mm[1]);
                    if (min <= value && max >= value) {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            } else {
                try {
                    int vv = Integer.parseInt(s);
                    if (value < vv) {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return false;
    }

    // 切分规则(用||分割的是其中一条规则)
    private static List splitRules(String rulesStr) {
        // The pipes are escaped because split takes a regular expression.
        String[] parts = rulesStr.split("\\|\\|");
        List<String> list = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }

    // 将一条规则拆分为一个map
    private static HashMap<String, String> parseRule(String rules) {
        HashMap<String, String> map = new HashMap<>();
        // Only the first colon separates the key from the value, so values may contain colons. If
        // a key repeats, the later pair overwrites the earlier one.
        String[] parts = rules.split("\\$\\$");
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                int found = part.indexOf(":");
                // 错误的格式:
                if (found <= 0 || (found >= part.length() - 1)) {
                    continue;
                }
                String key = part.substring(0, found);
                String value = part.substring(found + 1);
                map.put(key, value);
            }
        }

        // 避免出现错误的数据：如果同时出现page_in,page_out,只保留先出现的一个
        if (rules.contains("page_in") && rules.contains("page_out")) {
            int pageInIndex = rules.indexOf("page_in");
            int pageOutIndex = rules.indexOf("page_out");
            if (pageInIndex < pageOutIndex) {
                map.remove("page_out");
            } else {
                map.remove("page_in");
            }
        }
        return map;
    }

    private static boolean checkNetworkType(HashMap<String, String> map, String nt, String key) {
        String v = map.get(key);
        String[] iccs = v.split(",");
        for (String vv : iccs) {
            // The comparison is exact and case-sensitive.
            if (nt.equals(vv)) {
                return true;
            }
            if ("4G".equals(vv) && "net_in".equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static long getLastVersionTime() {
        // The stored format is "versionCode&&epochSeconds". The first call, or a version change,
        // stores the current time and returns it.
        String pVersionTime = SdkInit.prefs.getString("last_version_time");
        int currentVersionCode = AppUtils.getVersionCode(SdkInit.application);
        long time = System.currentTimeMillis() / 1000;
        if (TextUtils.isEmpty(pVersionTime)) {
            SdkInit.prefs.putString("last_version_time", currentVersionCode + "&&" + time);
            return time;
        } else {
            String[] parts = pVersionTime.split("&&");
            if (parts.length == 2) {
                int storedVersion = Integer.parseInt(parts[0]);
                if (currentVersionCode != storedVersion) {
                    SdkInit.prefs.putString("last_version_time", currentVersionCode + "&&" + time);
                    return time;
                } else {
                    return Long.parseLong(parts[1]);
                }
            }

            // A stored value that does not split into two parts is left unchanged, and the current
            // time is returned, so the elapsed time reads as 0.
            return time;
        }
    }
}
