/*
 * Fetches, checks, saves and applies the remote ad and consent configuration, copying its values
 * into the static fields of SdkConstants. loadSettings first restores saved geo and consent values
 * from SdkInit.prefs. checkDateAndUpdate then compares the server Date header with the stored one:
 * if it changed it calls fetchRemoteConfig, otherwise it calls applyCachedConfig once per process.
 * Fetched JSON is decoded with the app key, checked by isWeightValid and saved under the
 * last_app_* keys. applyCachedConfig always reads from those keys and never from a response, so
 * the preference store is what gets applied.
 */
package com.zenratra.auth.gdpr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenratra.auth.net.Callback;
import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.RequestHelper;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.targeting.DeviceHelper;
import com.zenratra.auth.targeting.TargetingFilter;
import com.zenratra.auth.util.AppUtils;
import com.zenratra.auth.util.ImageLoader;
import com.zenratra.auth.util.Logger3;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.StringUtils;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取远端广告配置
 */
public final class RemoteConfig {

    private HashMap configMap;
    /**
     * True until the first successful Date check in this process; lets an unchanged Date still
     * apply the saved config once, after which it stays false.
     */
    private boolean useLocalCache;

    public static RemoteConfig getInstance() {
        return ConfigHolder.instance;
    }

    private RemoteConfig() {
        configMap = new HashMap(1);
        useLocalCache = true;
    }

    private static abstract class ConfigHolder {
        private static final RemoteConfig instance = new RemoteConfig();
    }

    /**
     * Copies saved values from SdkInit.prefs and manifest meta-data into SdkConstants, so
     * SdkInit.prefs and SdkInit.application must already be set; ConsentManager.initConsent reads
     * confirmGdpr and agreePolicy right after this returns.
     */
    public void loadSettings() {
        SdkConstants.deviceId = DeviceHelper.getDeviceId();

        SdkConstants.ip = SdkInit.prefs.getString("ip");
        SdkConstants.ipFeature = SdkInit.prefs.getString("ipfeature");
        SdkConstants.isEu = SdkInit.prefs.getInt("is_eu");
        SdkConstants.language = StringUtils.getLanguage();
        SdkConstants.gdprFlag = AppUtils.getGdprFlag(SdkInit.application);
        SdkConstants.agreePolicy = SdkInit.prefs.getBoolean("agree_policy");
        SdkConstants.confirmGdpr = SdkInit.prefs.getBoolean("confirm_gdpr");
        String token = ManifestUtils.getMetaData(SdkInit.application, "ACCOUNT_TOKEN");
        SdkConstants.childAge = SdkInit.prefs.getIntOrDefault("agree_children", 20);
        if (TextUtils.isEmpty(token)) {
            Logger3.log(" ACCOUNT_TOKEN is null.");
        } else {
            // Every @ is removed, so a token such as a@b is stored as ab.
            SdkConstants.supportEmail = token.replace("@", "");
        }

        boolean eea = SdkConstants.gdprEnabled;
        // With GDPR handling enabled and a saved is_eu of 0, consent counts as given and
        // confirmed, so initConsent reports acceptance without a dialog; any other is_eu leaves
        // the saved flags as they are.
        if (eea && SdkConstants.isEu == 0) {
            SdkConstants.agreePolicy = true;
            SdkConstants.confirmGdpr = true;
        }
        Logger3.log("gdpr info confirm_gdpr=" + SdkConstants.confirmGdpr + ",iseu=" + SdkConstants.isEu + ",agree=" + SdkConstants.agreePolicy);

        String pubId = SdkInit.prefs.getString("pubid");
        if (!TextUtils.isEmpty(pubId)) {
            SdkConstants.pubId = pubId;
        }
    }

    /**
     * Returns true only when targetSdkVersion is at most 31 and the Bluetooth name read from
     * secure settings equals the fixed marker string; a null context or a failed read gives false.
     */
    public boolean isTestDevice(Context application) {
        if (application != null) {
            ApplicationInfo info = application.getApplicationInfo();
            if (info.targetSdkVersion > android.os.Build.VERSION_CODES.S) {
                Logger3.log("[isTestDeviceDebugModle] 当前targetSdkVersion>31 无法获取蓝牙设备名称开启测试模式");
                return false;
            }
        } else {
            return false;
        }
        Logger3.log("[isTestDeviceDebugModle] start check device modle");

        boolean is_test = false;
        String snName = "sample_Android_Test_Device";
        try {
            String device_name = Settings.Secure.getString(application.getContentResolver(), "bluetooth_name");
            is_test = snName.equals(device_name);
        } catch (Exception e) {
            Logger3.log(e.getLocalizedMessage());
        }

        Logger3.log("[isTestDeviceDebugModle] Device has open debugModle: " + is_test);

        return is_test;
    }

    /**
     * A HEAD request compares the response Date header with the value saved under DATE, and the
     * full GET runs only when they differ; both branches leave useLocalCache false, so later
     * unchanged checks in this process do nothing.
     */
    public void checkDateAndUpdate() {
        String url = SdkConstants.buildUrl(SdkConstants.domain,
                SdkConstants.appKey,
                SdkConstants.deviceId,
                SdkConstants.language);
        RequestHelper.head(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger3.error(" 检查更新数据head请求失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    List<String> dateList = (List<String>) response.headers.get("Date");
                    String newDate = dateList.get(0);
                    Logger3.log(" onResponse newDate: " + newDate);

                    if (newDate == null) {
                        Logger3.log("newDate: " + newDate + " -> retuen");
                        return;
                    }

                    String oldDate = SdkInit.prefs.getString("DATE");
                    Logger3.log("onResponseold Date: " + oldDate);
                    if (!newDate.equals(oldDate)) {
                        // The new Date is saved before the fetch completes, so a failed fetch is
                        // not retried by later checks until the server Date changes again.
                        SdkInit.prefs.putValue("DATE", newDate);
                        fetchRemoteConfig();
                        useLocalCache = false;
                    } else {
                        Logger3.log(" 检查是否要更新数据，onResponse 新旧数据相等,不需要更新本地数据.");
                        //当新旧数据一致时候,判断下是否要用本地缓存
                        if (useLocalCache) {
                            Logger3.log(" 加载本地缓存配置");
                            applyCachedConfig();
                            useLocalCache = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger3.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a fresh map from every top-level key, trimmed, with values turned into strings by
     * optString, then swaps it in whole, so keys missing from the new config disappear.
     */
    private void parseAppConfig(JSONObject json) {
        HashMap map = new HashMap();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = json.optString(key);
            map.put(key.trim(), value);
        }
        configMap = map;
    }

    /**
     * Rebuilds SdkConstants.channelMap from semicolon-separated name:network pairs, both sides
     * lower-cased. An empty channel_adnet leaves the previous map untouched, and a pair that does
     * not split into exactly two parts, such as a:b:c or a, is skipped.
     */
    private void parseChannelMap(JSONObject json) {
        String channelJson = json.optString("channel_adnet");

        if (!TextUtils.isEmpty(channelJson)) {
            if (SdkConstants.channelMap == null) {
                SdkConstants.channelMap = new HashMap();
            }

            SdkConstants.channelMap.clear();

            try {
                String[] chs = channelJson.split(";");
                for (String ch : chs) {//示例数据: Max:inmobi;Tapjoy:tapjoy
                    String[] adChannel = ch.split(":");
                    if (adChannel.length == 2) {
                        SdkConstants.channelMap.put(adChannel[0].toLowerCase(), adChannel[1].toLowerCase());
                        Logger3.log( " channelJson: " + adChannel[0] + " - " + adChannel[1]);
                    }
                }
            } catch (Exception e) {
                Logger3.error(e.getMessage());
            }
        }
    }

    /**
     * Returns false when ad_weight has exactly one entry whose weight is empty or 0:0, or when
     * parsing throws, which includes a missing adtype_ctrl or ad_weight; arrays with zero or
     * several entries pass without their weights being checked.
     */
    private boolean isWeightValid(String data) {
        try {
            JSONObject sub = new JSONObject(data);
            JSONObject obj = sub.optJSONObject("adtype_ctrl");
            JSONArray array = obj.optJSONArray("ad_weight");
            int len = array.length();

            if (len == 1) {//长度为1时,weight值为空或者为"0:0"时,配置格式有误
                JSONObject sub2 = (JSONObject) array.get(0);
                String weight = sub2.optString("weight");
                if (TextUtils.isEmpty(weight) || "0:0".equals(weight)) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger3.error(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Skipped when AppUtils.canShowForm says no. The response is saved only if its version is
     * non-empty, differs from SdkConstants.configVersion and has a cfg that passes isWeightValid.
     * applyCachedConfig runs either way, so the previously saved config is reapplied when nothing
     * new was stored.
     */
    public void fetchRemoteConfig() {
        Context context = SdkInit.application;
        if (!AppUtils.canShowForm(context)) {
            return;
        }

        String url = SdkConstants.buildUrl(SdkConstants.domain, SdkConstants.appKey, SdkConstants.deviceId, SdkConstants.language);
        RequestHelper.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger3.error(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // The UTF-8 body is decoded with SdkConstants.appKey before JSON parsing; a
                    // decode or parse failure lands in the catch with nothing stored or applied.
                    String src = StringUtils.decode(AppLovinNetworkBridge.stringInit(response.body, "utf-8"), SdkConstants.appKey);
                    if (ManifestUtils.getBooleanMeta(SdkInit.application, "SHOW_ADCONFIGS_JSON")) {
                        Logger3.log("onResponse:\n" + src);
                    }
                    JSONObject json = new JSONObject(src);
                    String cfg = json.optString("cfg");

                    boolean isDebugModule = isTestDevice(SdkInit.application);
                    Logger3.log("is isTestDevice: " + isDebugModule);
                    // On a marked test device this response is dropped and fetchTestConfig stores
                    // and applies its own config instead.
                    if (isDebugModule) {
                        fetchTestConfig();
                        return;
                    }

                    String ver = json.optString("version");
                    if (!TextUtils.isEmpty(ver) && !ver.equals(SdkConstants.configVersion)) {
                        if (isWeightValid(cfg)) {
                            String campaign = json.optString("campaign");
                            String task = json.optString("task");
                            SdkInit.prefs.putString("last_app_cfg", cfg);
                            SdkInit.prefs.putString("last_app_campaign", campaign);
                            SdkInit.prefs.putString("last_app_task", task);
                        } else {
                            Logger3.error("the remote_ad weight configs is error, use location configs.");
                        }
                    }
                    applyCachedConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger3.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike fetchRemoteConfig, this saves the test config with no version check whenever the
     * weights pass, and also records update_data_time in seconds.
     */
    private void fetchTestConfig() {
        String url = SdkConstants.buildUrl("test-config.example",
                SdkConstants.appKey,
                SdkConstants.deviceId,
                SdkConstants.language);
        RequestHelper.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger3.log("获取远端更新测试数据失败onFailure: " + e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    String body = AppLovinNetworkBridge.stringInit(response.body, "utf-8");
                    String src = StringUtils.decode(body, SdkConstants.appKey);
                    if (ManifestUtils.getBooleanMeta(SdkInit.application, "SHOW_ADCONFIGS_JSON")) {
                        Logger3.log("获取远端更新测试数据成功 onResponse:\n" + src);
                    }
                    JSONObject json = new JSONObject(src);
                    String cfg = json.optString("cfg");
                    if (isWeightValid(cfg)) {
                        String campaign = json.optString("campaign");
                        String task = json.optString("task");
                        SdkInit.prefs.putString("last_app_cfg", cfg);
                        SdkInit.prefs.putString("last_app_campaign", campaign);
                        SdkInit.prefs.putString("last_app_task", task);
                        long time = System.currentTimeMillis() / 1000;
                        SdkInit.prefs.putLong("update_data_time", time);
                    } else {
                        Logger3.error("获取远端更新测试数据onResponse中weight权重配置格式有误, use location configs.");
                        // A rejected config records a back-dated time: with the default
                        // resumeInterval of 21600 seconds, the value is now minus 21600 plus 3600,
                        // five hours before now.
                        long time = (System.currentTimeMillis() / 1000) - SdkConstants.resumeInterval + 1 * 60 * 60;
                        SdkInit.prefs.putLong("update_data_time", time);
                    }
                    applyCachedConfig();
                } catch (Exception e) {
                    Logger3.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Keys each ConsentConfig by its name field and fills it from name, pkgname, uri and weburl; a
     * later duplicate name replaces an earlier one, a null or empty array gives an empty map, and
     * a JSONException keeps the entries read before it.
     */
    private Map parseAppInfo(JSONArray array) {
        HashMap map = new HashMap();
        if (array == null) {
            return map;
        }
        int len = array.length();
        if (len != 0) {
            try {
                for (int i = 0; i < len; ++i) {
                    JSONObject sub = (JSONObject) array.get(i);
                    ConsentConfig config = new ConsentConfig();
                    config.code = sub.optString("name");
                    config.message = sub.optString("pkgname");
                    config.url = sub.optString("uri");
                    config.token = sub.optString("weburl");
                    map.put(config.code, config);
                }
            } catch (JSONException e) {
                Logger3.error(e.getMessage());
            }
        }
        return map;
    }

    /**
     * Keeps the array order; priority defaults to 1 as in Condition, and a null array gives an
     * empty list.
     */
    private List parseConditions(JSONArray array) {
        List list = new ArrayList();
        if (array == null) {
            return list;
        }
        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject sub = (JSONObject) array.get(i);
                Condition ctrl = new Condition();
                ctrl.condition = sub.optString("condition");
                ctrl.priority = sub.optInt("priority", 1);
                list.add(ctrl);
            }
        } catch (JSONException e) {
            Logger3.error(e.getMessage());
        }
        return list;
    }

    /**
     * With nothing saved it returns before configLoaded is set or initCallback runs. An exception
     * part way through keeps the fields already set but skips configLoaded and the callback.
     * initCallback fires on every successful apply, not only the first.
     */
    public void applyCachedConfig() {
        String config = SdkInit.prefs.getString("last_app_cfg");
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            // Only switches debug logging on; any other value never turns it off.
            if (json.optInt("debug") == 1) {
                Logger3.setDebugEnabled(true);
            }
            SdkConstants.category = json.optString("category");
            SdkConstants.serversUrl = json.optString("servers_url");
            SdkConstants.pubAccount = json.optString("pubaccount");
            SdkConstants.appFeature = json.optString("appfeature");
            SdkConstants.iconUrl = json.optString("icon");
            SdkConstants.ctrlConditions = parseConditions(json.optJSONArray("ctrl"));
            if (!TextUtils.isEmpty(SdkConstants.iconUrl)) {
                // The relative icon path becomes a full image URL on the config domain and is
                // preloaded through ImageLoader.
                SdkConstants.iconUrl = SdkConstants.buildImageUrl(SdkConstants.domain, SdkConstants.iconUrl);
                ImageLoader.getInstance().load(SdkConstants.iconUrl);
            }

            String pubid = json.optString("pubid");
            if (!TextUtils.isEmpty(pubid)) {
                SdkConstants.pubId = pubid;
            } else {
                // Unlike loadSettings, a missing pubid here clears any value restored from prefs.
                SdkConstants.pubId = "";
            }

            String appid = json.optString("appid");
            if (!TextUtils.isEmpty(appid)) {
                SdkConstants.appId = appid;
                if (SdkInit.prefs != null) {
                    SdkInit.prefs.putString("_pid", appid);
                }
            } else {
                SdkConstants.appId = "";
            }

            JSONObject update = json.optJSONObject("update");
            // Each interval is applied only when positive, so 0, a missing key or a negative value
            // keeps the current one, such as the default six-hour resumeInterval.
            if (update != null) {
                int push = update.optInt("push");
                if (push > 0) {
                    SdkConstants.pushInterval = push;
                }
                int start = update.optInt("start");
                if (start > 0) {
                    SdkConstants.startInterval = start;
                }
                int geo = update.optInt("geo");
                if (geo > 0) {
                    SdkInit.prefs.putInt("geo_update_time", geo);
                }
                int onResume = update.optInt("onresume");
                if (onResume > 0) {
                    SdkConstants.resumeInterval = onResume;
                }
            }
            JSONObject app = json.optJSONObject("app");
            if (app != null) {
                parseAppConfig(app);
            }

            if (app != null) {
                parseChannelMap(app);
            }

            JSONObject ctrl = json.optJSONObject("adtype_ctrl");
            if (ctrl != null) {
                // The first start time is saved once and read back on later applies; a stored
                // value of 0 or less is replaced by the current time in milliseconds.
                SdkConstants.firstStartTime = SdkInit.prefs.getLong("app_first_start_time");
                if (SdkConstants.firstStartTime <= 0) {
                    SdkConstants.firstStartTime = System.currentTimeMillis();
                    SdkInit.prefs.putLong("app_first_start_time", SdkConstants.firstStartTime);
                }
                SdkConstants.purchaseToken = ctrl.optString("adjust_purchase_token");
                SdkConstants.skuToken = ctrl.optString("adjust_sku_token");

                // sysLogCtrl becomes 0 when sys_log_ctrl is absent or empty, otherwise 1 only if
                // TargetingFilter.matchesAnyRule accepts it with the three empty arguments;
                // without adtype_ctrl it keeps its previous value.
                if (ctrl.has("sys_log_ctrl")) {
                    String sys_log_ctrl = ctrl.optString("sys_log_ctrl");
                    if (TextUtils.isEmpty(sys_log_ctrl)) {
                        SdkConstants.sysLogCtrl = 0;
                    } else {
                        String category = "";
                        String level = "";
                        String java = "";
                        boolean matchesAny = TargetingFilter.matchesAnyRule(sys_log_ctrl, category, level, java);
                        SdkConstants.sysLogCtrl = matchesAny ? 1 : 0;
                    }
                } else {
                    SdkConstants.sysLogCtrl = 0;
                }
            }
            SdkConstants.appInfoMap = parseAppInfo(json.optJSONArray("appinfo"));
            // Set only after every field above is filled, just before the callback is told.
            SdkConstants.configLoaded = true;
            ConsentCallback callback = ConsentManager.initCallback;
            if (callback != null) {
                callback.onConsent();
            }
        } catch (Exception e) {
            Logger3.error(e.getMessage());
        }
    }
}
