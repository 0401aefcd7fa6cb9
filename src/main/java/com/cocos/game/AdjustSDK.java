/*
 * Attribution through Adjust. initSDK starts Adjust for the app; until it has, the id is the
 * placeholder "xx", which AuthAgentSDK treats as missing; getAdjustidKey reads the id from Adjust
 * again and logs it. onAdjustPushEvent tracks the event whose token the script sends,
 * addAdjustGranularOption sends one third-party sharing option given as
 * {"partnerName","key","value"}, and trackAttributionData hands the install's network and campaign
 * to Easpro once.
 */
package com.cocos.game;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustSDK {
    private static AdjustSDK instance;
    public static AdjustSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AdjustSDK();
        return instance;
    }

    private static final String APP_TOKEN = "adjustapptoken";
    private String adjustId = "xx";

    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("AdjustSDK initSDK");
        String environment = ChannelSDK.getInstance().isTestMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.onCreate(new AdjustConfig(activity, APP_TOKEN, environment));
        readAdjustid();
    }

    /** Keeps Adjust's id for getAdjustid once Adjust has one. */
    private void readAdjustid() {
        if (Adjust.getAdid() != null) {
            adjustId = Adjust.getAdid();
        }
    }

    public String getAdjustid() {
        return adjustId;
    }

    public void getAdjustidKey() {
        readAdjustid();
        ChannelSDK.showResult("AdjustSDK adid: " + adjustId);
    }

    public void onAdjustPushEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    public void addAdjustGranularOption(String val) throws JSONException {
        JSONObject option = new JSONObject(val);
        AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);
        sharing.addGranularOption(option.getString("partnerName"), option.getString("key"), option.getString("value"));
        Adjust.trackThirdPartySharing(sharing);
    }

    public void trackAttributionData() {
        AdjustAttribution attribution = Adjust.getAttribution();
        EasproSDK.getInstance().GTrackAttributionUserOnce(attribution.network, attribution.campaign);
    }
}
