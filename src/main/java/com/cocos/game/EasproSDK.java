/*
 * Bridges game calls to the classes f and o and to ChannelSDK. initSDK stores the activity and
 * calls f.x, and later calls read that stored activity to get the device id. Each tracking method
 * takes a JSON string, turns its eventData object into a HashMap of string values through
 * getMapValues, logs it and hands it to an f method. getEasTime answers asynchronously by sending
 * a small JSON result to ChannelSDK.CallBackOnGl under the caller's callback id.
 */
package com.cocos.game;

import android.app.Activity;

import com.zenratra.auth.t4.f;
import com.zenratra.auth.v4.a;
import com.zenratra.auth.v4.b;
import com.zenratra.auth.v4.c;
import com.zenratra.auth.x4.o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EasproSDK {
    /**
     * Created on the first getInstance call and returned unchanged afterwards, so every later
     * caller sees the activity that initSDK stored.
     */
    private static EasproSDK instance;
    public static EasproSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new EasproSDK();
        return instance;
    }
    private Activity context;
    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("EasproSDK initSDK");
        this.context = activity;
        // Both handlers only log, and nothing here records which one ran.
        f.x(activity, new b() {
            @Override
            public void onInitSuccess() {
                ChannelSDK.showResult(">>> MyMainActivity_onInitSuccess");
            }
            @Override
            public void a(String s) {
                ChannelSDK.showResult(">>> MyMainActivity_onInitFailed");
            }
        });
        if (ChannelSDK.getInstance().isTestMode){
            f.F(true);
        }
    }
    public void setTestDevice() {
        String androidId = DeviceIdUtil.getAndroidId(context);
        List<String> AAIDList = new ArrayList<>();
        // The one-element list is built and passed to f.L only when o.c(androidId) is true;
        // otherwise nothing is sent.
        if (o.c(androidId)){
            AAIDList.add(androidId);
            f.L(AAIDList);
        }
    }

    /**
     * Success and failure both send {"success":...,"time":s} to CallBackOnGl with the same
     * callBackID. On failure "time" holds the failure text s, and the numeric code i goes only to
     * the log.
     */
    public void getEasTime (int callBackID){
       f.w(new c() {
            @Override
            public void a(int i, String s) {
                ChannelSDK.showResult("EasproSDK getEasTime onFail, code: " + i + " " + s);
                JSONObject result = new JSONObject();
                try {
                    result.put("success", false);
                    result.put("time", s);
                } catch (JSONException e) {
                    // put throws only for a null key, so with these literal keys this branch is
                    // not reached.
                    throw new RuntimeException(e);
                }
                ChannelSDK.CallBackOnGl(callBackID, result.toString());
            }

            @Override
            public void onSuccess(final String s) {
                ChannelSDK.showResult("EasproSDK getEasTime onSuccess, time: " + s);
                JSONObject result = new JSONObject();
                try {
                    result.put("success", true);
                    result.put("time", s);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                ChannelSDK.CallBackOnGl(callBackID, result.toString());
            }
        });
    }

    /**
     * Needs initSDK first, because getAndroidId reads the stored activity. It returns
     * {"DeviceID":...,"AdjustID":...}, with the Adjust value read from AdjustSDK at call time.
     */
    public String getEaspDeviceInfor() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("DeviceID", DeviceIdUtil.getAndroidId(context));
        jsonObject.put("AdjustID", AdjustSDK.getInstance().getAdjustid());
        return jsonObject.toString();
    }

    public void GTrackUserSet(String paramsJson) throws JSONException {
        HashMap eventData = getMapValues(paramsJson);
        ChannelSDK.showResult("GTrackUserSet = " + paramsJson);
        f.W(eventData);
    }

    public void GTrackUserSetOnce(String paramsJson) throws JSONException {
        HashMap eventData = getMapValues(paramsJson);
        ChannelSDK.showResult("GTrackUserSetOnce = " + paramsJson);
        f.X(eventData);
    }

    public void GTrackUserAdd(String paramsJson) throws JSONException {
        HashMap eventData = getMapValues(paramsJson);
        ChannelSDK.showResult("GTrackUserAdd = " + paramsJson);
        f.V(eventData);
    }

    public void ExitApp(){
        f.o(new a() {
            @Override
            public void a() {
                ChannelSDK.showResult("退出游戏");
            }
        });
    }

    public void GSetSuperProps(String paramsJson) {
        try {
            // Unlike the GTrack methods, this passes the parsed JSONObject whole, keeping its
            // original value types; invalid JSON is only printed.
            JSONObject eventData = new JSONObject(paramsJson);
            ChannelSDK.showResult("GSetSuperProps = " + paramsJson);
            f.J(eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GTrackLogin(String paramsJson) {
        try {
            JSONObject eventData = new JSONObject(paramsJson);
            ChannelSDK.showResult("GTrackLogin = " + paramsJson);
            // A missing "bid" throws JSONException, which is caught and printed, so f.G is not
            // called; the second argument is always empty.
            f.G(eventData.getString("bid"),"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GTFlushData() {
        f.t();
    }

    public void GTrackAttributionUserOnce(String first_channel_name, String first_channel_campaign_name){
        f.O(first_channel_name,first_channel_campaign_name);
    }
    public void GMapTrackEvents(String paramsJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(paramsJson);
        // The cast needs eventName to be a JSON string; a number there throws ClassCastException.
        // paramsJson is parsed again inside getMapValues.
        String eventName = (String) jsonObject.get("eventName");
        HashMap eventData = getMapValues(paramsJson);
    
        ChannelSDK.showResult("GMapTrackEvents = " + paramsJson);
        f.R(eventName,eventData);
    }

    /**
     * Expects paramsJson like {"eventData":{"level":5,"vip":true}} and returns {level="5", vip="true"},
     * because every value, nested objects included, becomes its string form through value + "". A
     * missing eventData throws JSONException, a non-object one throws ClassCastException, and an
     * empty object gives an empty map.
     */
    private HashMap getMapValues(String paramsJson) throws JSONException {
        JSONObject root = new JSONObject(paramsJson);
        HashMap<String, Object> map = new HashMap<>();
        JSONObject eventData = (JSONObject) root.get("eventData");
        Iterator<String> iter = eventData.keys();
        while (iter.hasNext()) {
            String fieldName = iter.next();
            Object value = eventData.get(fieldName);
            String valueString = value + "";
            map.put(fieldName,valueString);
            ChannelSDK.showResult("Field Name: " + fieldName + " Value: " + valueString);
        }
        return map;
    }

}
