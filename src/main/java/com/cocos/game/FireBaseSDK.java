/*
 * Sends analytics events to FirebaseAnalytics. initSDK must run first, because it creates
 * mFirebaseAnalytics from the stored activity and every logging method dereferences that field.
 * The event methods take a JSON string whose eventData object getBundleValues converts into a
 * Bundle.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseSDK  {

    private FirebaseAnalytics mFirebaseAnalytics = null;
    private static FireBaseSDK instance;
    public static FireBaseSDK getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FireBaseSDK();
        return instance;
    }

    private Activity context;
    /**
     * 初始化SDK
     */
    public void initSDK(Activity activity) {
        ChannelSDK.showResult("FireBaseSDK initSDK");
        this.context = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void recourdFrieBaseConstumEvent(String paramsJson) throws JSONException {

        JSONObject jsonObject = new JSONObject(paramsJson);
        // The event name comes from the eventName key and must be a JSON string for the cast to
        // succeed.
        String eventName = (String) jsonObject.get("eventName");
        Bundle bundle = getBundleValues(paramsJson);
        ChannelSDK.showResult("recourdFrieBaseConstumEvent eventName: " + eventName + " params: " + bundle);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void recourdFrieBaseRecommondEvent(String paramsJson) throws JSONException {

        Bundle bundle = getBundleValues(paramsJson);
        // Any eventName in paramsJson is ignored; the event is always logged as SELECT_CONTENT.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void firebaseSetUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId.toString());
    }

    public void firebaseCrashRecord(String message) throws JSONException {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void firebaseTest() {
        throw new RuntimeException("Test crash"); // Force a crash
    }

    private Bundle getBundleValues(String paramsJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(paramsJson);
        // A missing eventData throws JSONException, and a non-object one throws
        // ClassCastException.
        JSONObject eventData = (JSONObject) jsonObject.get("eventData");
        Bundle bundle = new Bundle();
        Iterator<String> iter = eventData.keys();
        while (iter.hasNext()) {
            String fieldName = iter.next();
            Object value = eventData.get(fieldName);
            ChannelSDK.showResult("Field Name: " + fieldName + " Value: " + value);
            // Only a numeric field named "value" is stored as a double; other numbers and all
            // other types become strings. Example: {"value":9.99,"level":3,"name":"a"} gives
            // putDouble value 9.99, putString level "3" and putString name "a".
            if (value instanceof Number) {
                if (fieldName.equals("value")) {
                    double doubleValue = ((Number) value).doubleValue();
                    bundle.putDouble(fieldName, doubleValue);
                } else {
                    String stringValue = value.toString();
                    bundle.putString(fieldName, stringValue);
                }
                
            } else {
                String stringValue = value.toString();
                bundle.putString(fieldName, stringValue);
            }
        }
        return bundle;
    }

    public void firebaseSetCustomKeys(String paramsJson) throws JSONException {
        JSONObject keys = new JSONObject(paramsJson);
        Iterator<String> iter = keys.keys();
        while (iter.hasNext()) {
            String name = iter.next();
            FirebaseCrashlytics.getInstance().setCustomKey(name, String.valueOf(keys.get(name)));
        }
    }
}
