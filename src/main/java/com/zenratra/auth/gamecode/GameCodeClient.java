/*
 * Client for a game-code service that redeems player codes and fetches and claims reissued rewards
 * over HTTP POST. Each request builds a JSON payload with the app key, platform and channel set by
 * init, passes it through Crypto.encrypt, wraps it under a data key and posts it to a URL from
 * ApiEndpoints. Replies carry their own code field, only 200 counts as success, and their data
 * field is decrypted. query stores a token that activate sends, and queryReward stores a reward
 * token that reissueReward sends, so each lookup must finish before its follow-up call. Errors
 * raised locally are reported as code 203.
 */
package com.zenratra.auth.gamecode;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.ManifestUtils;
import com.zenratra.auth.util.StringUtils;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.api.ActivateCallback;
import com.zenratra.auth.api.GameCodeInfo;
import com.zenratra.auth.api.QueryCallback;
import com.zenratra.auth.api.QueryRewardCallback;
import com.zenratra.auth.api.ReissueCallback;
import com.zenratra.auth.api.RewardItem;
import com.zenratra.auth.crypto.Crypto;
import com.zenratra.auth.http.HttpCallback;
import com.zenratra.auth.http.HttpClient;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCodeClient {
    private String logPrefix = "[Sample_GameCodeUtil] ";
    private String appKey = "";
    private String platform = "all";
    private String channel = "all";
    /**
     * Token from the most recent successful query reply and sent by activate; activate before any
     * query sends an empty token, and each later query replaces it.
     */
    private String token = "";
    /**
     * Reward token from the most recent queryReward reply whose list parsed; sent by reissueReward
     * and left unchanged when that parsing fails.
     */
    private String rewardToken = "";
    private boolean inLand = false;
    /**
     * Shared instance created on the first getInstance call; the tokens and settings live here, so
     * every caller sees one set of state.
     */
    private static GameCodeClient instance;

    public static GameCodeClient getInstance() {
        if (instance == null) {
            instance = new GameCodeClient();
        }
        return instance;
    }

    public void setInLand(boolean inLand) {
        Logger2.debug(logPrefix + "setInLand => " + inLand);
        this.inLand = inLand;
    }

    public boolean isInLand() {
        return this.inLand;
    }

    /**
     * Call before any request: until then appKey is empty and platform and channel stay all. An
     * empty or null platform or channel becomes all, and an empty manifest key falls back to the
     * package name.
     */
    public void init(Context context, String platform, String channel) {
        // A null context fails fast with an unchecked exception instead of being logged like the
        // other errors.
        if (context == null) throw new RuntimeException("Context is null!");
        try {
            // appKey is read first, so if this lookup throws, the catch below only logs, platform
            // and channel keep their previous values and the package-name fallback is skipped.
            appKey = ManifestUtils.getMetaData(context, "GameCode_AppKey");
            this.platform = StringUtils.isEmpty(platform) ? "all" : platform;
            this.channel = StringUtils.isEmpty(channel) ? "all" : channel;
            if (TextUtils.isEmpty(appKey)) {
                appKey = context.getPackageName();
            }
        } catch (Exception e) {
            Logger2.error(logPrefix + e.getLocalizedMessage());
        }
    }

    /**
     * Looks up a game code; level is sent only when zero or more, so level -1 leaves the field out
     * while 3 sends level 3. The callback, which may be null, gets the gameCode and content from
     * the decrypted reply.
     */
    public void query(String code, int level, final QueryCallback callback) {
        try {
            JSONObject content = new JSONObject();
            content.put("appKey", appKey);
            content.put("code", code);
            content.put("platform", platform);
            content.put("channel", channel);
            if (level >= 0)
                content.put("level", level);

            String requestContet = content.toString();
            Logger2.debug(logPrefix + "query requestContet => " + requestContet);
            // The plaintext JSON is logged above before encryption; the posted body holds only the
            // encrypted string under a single data key.
            String encContent = Crypto.encrypt(requestContet);

            JSONObject data = new JSONObject();
            data.put("data", encContent);

            String requestUrl = ApiEndpoints.buildUrl(ApiEndpoints.Endpoint.QUERY);
            // Results arrive through this callback; transport failures pass their code through
            // with a formatted message, while transport successes still need the body code check
            // below.
            HttpClient.post(requestUrl, data.toString(), new HttpCallback() {
                @Override
                public void onFailure(int code, String message) {
                    String errorMessage = "query gccode onFailure: errorCode=" + code + ",errorMsg=" + message;
                    Logger2.debug(logPrefix + "query requestUrl onFailure => " + errorMessage);
                    if (callback != null) callback.onFailure(code, errorMessage);
                }
                @Override
                public void onSuccess(Response response) {
                    try {
                        String respString = AppLovinNetworkBridge.stringInit(response.body, "utf-8");
                        JSONObject jsonObject = new JSONObject(respString);
                        int code = jsonObject.optInt("code");
                        // The service signals success in the body's code field; any other value,
                        // including 0 when the field is missing, goes to onFailure with the server
                        // message.
                        if (code == 200) {
                            String str = jsonObject.optString("data");
                            String body = Crypto.decrypt(str);
                            JSONObject gcObject = new JSONObject(body);
                            GameCodeInfo gameCodeInfo = new GameCodeInfo();
                            gameCodeInfo.setGameCode(gcObject.optString("gameCode"));
                            gameCodeInfo.setContent(gcObject.optString("content"));
                            // Saved before the callback runs, so an activate started from inside
                            // onSuccess already sends the new token.
                            token = gcObject.optString("token");
                            if (callback != null) callback.onSuccess(gameCodeInfo);
                        } else {
                            if (callback != null) callback.onFailure(code, jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        // Undecodable bytes, non-JSON text or a decrypt failure all end here as
                        // 203.
                        e.printStackTrace();
                        if (callback != null) callback.onFailure(203, "response data error");
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or encrypting the request fails; the callback then runs on the
            // calling thread before query returns.
            e.printStackTrace();
            if (callback != null) callback.onFailure(203, "request failed");
        }
    }

    /**
     * Fetches rewards waiting for a user; the callback gets a list of RewardItem built field by
     * field from the decrypted list array, and may be null.
     */
    public void queryReward(String userId, String bId, final QueryRewardCallback callback) {
        try {
            JSONObject content = new JSONObject();
            content.put("appKey", appKey);
            content.put("platform", platform);
            content.put("channel", channel);
            content.put("userid", userId);
            content.put("bid", bId);
            String requestContet = content.toString();
            Logger2.debug(logPrefix + "queryReward requestContet => " + requestContet);
            String encContent = Crypto.encrypt(requestContet);

            JSONObject data = new JSONObject();
            data.put("data", encContent);

            String requestUrl = ApiEndpoints.buildUrl(ApiEndpoints.Endpoint.QUERYREAW);
            Logger2.debug(logPrefix + "queryReward requestUrl => " + requestUrl);
            HttpClient.post(requestUrl, data.toString(), new HttpCallback() {
                @Override
                public void onFailure(int code, String message) {
                    String errorMessage = "queryReward onFailure: errorCode=" + code + ",errorMsg=" + message;
                    Logger2.debug(logPrefix + "queryReward requestUrl onFailure => " + errorMessage);
                    if (callback != null) callback.onFailure(code, errorMessage);
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        String respString = AppLovinNetworkBridge.stringInit(response.body, "utf-8");
                        Logger2.debug(logPrefix + "queryReward respContent => " + respString);
                        JSONObject jsonObject = new JSONObject(respString);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // This inner catch turns any problem with the decrypted data into a
                            // successful empty list rather than a failure.
                            try {
                                String decDataStr = Crypto.decrypt(jsonObject.optString("data"));
                                Logger2.debug(logPrefix + "query data => " + decDataStr);
                                JSONObject dataJsonObj = new JSONObject(decDataStr);
                                // optJSONArray gives null when list is absent or not an array;
                                // length() then throws, and the inner catch reports an empty list.
                                JSONArray listJsonArray = dataJsonObj.optJSONArray("list");
                                ArrayList<RewardItem> rewardList = new ArrayList<>();
                                for (int i = 0; i < listJsonArray.length(); i++) {
                                    JSONObject rewardJsonObj = listJsonArray.getJSONObject(i);
                                    RewardItem rewardItem = new RewardItem();
                                    // Missing numeric fields read as 0 and missing strings as
                                    // empty, since every field uses an opt getter.
                                    rewardItem.setReissueRewardId(rewardJsonObj.optInt("reissueRewardId"));
                                    rewardItem.setDiamond(rewardJsonObj.optInt("diamond"));

                                    rewardItem.setContentDesc(rewardJsonObj.optString("contentDesc"));
                                    rewardItem.setCustom(rewardJsonObj.optString("custom"));
                                    rewardItem.setEndTime(rewardJsonObj.optLong("endTime"));
                                    rewardItem.setStartTime(rewardJsonObj.optLong("startTime"));
                                    rewardItem.setTitle(rewardJsonObj.optString("title"));
                                    rewardItem.setGiftPack(rewardJsonObj.optString("giftPack"));
                                    rewardItem.setGold(rewardJsonObj.optString("gold"));
                                    rewardItem.setLevel(rewardJsonObj.optString("level"));
                                    rewardItem.setProp(rewardJsonObj.optString("prop"));
                                    rewardItem.setUserId(rewardJsonObj.optString("userId"));
                                    rewardList.add(rewardItem);
                                }
                                // Stored only when the whole list parsed, so a failed parse keeps
                                // the earlier reward token.
                                rewardToken = dataJsonObj.optString("token");
                                if (callback != null) callback.onSuccess(rewardList);
                            } catch (Exception e) {
                                if (callback != null) callback.onSuccess(new ArrayList<>());
                            }
                        } else {
                            if (callback != null) callback.onFailure(code, jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) callback.onFailure(203, "response data error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(203, "request failed");
        }
    }

    /**
     * Claims the given reward ids for a user with the token from the last queryReward; both
     * callbacks receive the same ids array back, so the caller can tell which claim finished.
     */
    public void reissueReward(final int[] reissueRewardIds, String userId, final ReissueCallback callback) {
        try {
            // Each int becomes a JSON number, for example ids 4 and 7 become [4,7].
            JSONArray jsonArray = new JSONArray(reissueRewardIds);
            JSONObject content = new JSONObject();
            content.putOpt("reissueRewardIds", jsonArray);
            content.put("appKey", appKey);
            content.put("userId", userId);
            content.put("token", rewardToken);
            content.put("appKey", appKey);
            // Empty values are sent as all, the same value init would have stored for them.
            content.put("platform", StringUtils.isEmpty(platform) ? "all" : platform);
            content.put("channel", StringUtils.isEmpty(channel) ? "all" : channel);

            String requestContet = content.toString();
            Logger2.debug(logPrefix + "reissueReward requestContet => " + requestContet);
            String encContent = Crypto.encrypt(requestContet);

            JSONObject data = new JSONObject();
            data.put("data", encContent);

            String requestUrl = ApiEndpoints.buildUrl(ApiEndpoints.Endpoint.ACTIVATERWAW);
            Logger2.debug(logPrefix + "reissueReward requestUrl => " + requestUrl);
            HttpClient.post(requestUrl, data.toString(), new HttpCallback() {
                @Override
                public void onFailure(int code, String message) {
                    String errorMessage = "reissueReward onFailure: errorCode=" + code + ",errorMsg=" + message;
                    Logger2.debug(logPrefix + "reissueReward requestUrl onFailure => " + errorMessage);
                    if (callback != null) callback.onFailure(reissueRewardIds, code, errorMessage);
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        String respString = AppLovinNetworkBridge.stringInit(response.body, "utf-8");
                        Logger2.debug(logPrefix + "reissueReward respContent => " + respString);
                        JSONObject jsonObject = new JSONObject(respString);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        // Success depends only on the body's code; no data field is read or
                        // decrypted from this reply.
                        if (code == 200) {
                            if (callback != null) callback.onSuccess(reissueRewardIds);
                        } else {
                            if (callback != null) callback.onFailure(reissueRewardIds, code, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) callback.onFailure(reissueRewardIds, 203, "response data error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(reissueRewardIds, 203, "request failed");
        }
    }

    /**
     * Redeems a code for a user, sending the token saved by the last successful query; the
     * callback is told the code it was called with, whether it succeeds or fails.
     */
    public void activate(String userId, final String code, final ActivateCallback callback) {
        try {
            JSONObject content = new JSONObject();
            content.put("userId", userId);
            content.put("appKey", appKey);
            content.put("code", code);
            content.put("token", token);
            content.put("platform", StringUtils.isEmpty(platform) ? "all" : platform);
            content.put("channel", StringUtils.isEmpty(channel) ? "all" : channel);

            String requestContet = content.toString();
            Logger2.debug(logPrefix + "activate requestContet => " + requestContet);
            String encContent = Crypto.encrypt(requestContet);

            JSONObject data = new JSONObject();
            data.put("data", encContent);

            String requestUrl = ApiEndpoints.buildUrl(ApiEndpoints.Endpoint.ACTIVATE);

            HttpClient.post(requestUrl, data.toString(), new HttpCallback() {
                @Override
                public void onFailure(int errorCode, String message) {
                    String errorMessage = "activate gccode onFailure: errorCode=" + errorCode + ",errorMsg=" + message;
                    Logger2.debug(logPrefix + "query requestUrl onFailure => " + errorMessage);
                    if (callback != null) callback.onFailure(code, errorCode, errorMessage);
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        String respString = AppLovinNetworkBridge.stringInit(response.body, "utf-8");
                        JSONObject jsonObject = new JSONObject(respString);
                        // The reply's code is kept in respCode so it does not hide the code
                        // parameter that the callbacks echo back.
                        int respCode = jsonObject.optInt("code");
                        if (respCode == 200) {
                            if (callback != null) callback.onSuccess(code);
                        } else {
                            if (callback != null)
                                callback.onFailure(code, respCode, jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        // Both catches report 203; the message tells a reply parse failure from a
                        // request build failure.
                        e.printStackTrace();
                        if (callback != null) callback.onFailure(code, 203, "response data error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(code, 203, "request failed");
        }
    }
}
