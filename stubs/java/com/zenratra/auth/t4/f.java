/*
 * Stand-in for the Easpro analytics SDK's static facade (the SDK is not here). It keeps the super
 * properties and the user properties, and logs each tracked event with them to logcat under the tag
 * Easpro, where the SDK would send it. w() answers with the current time in seconds.
 */
package com.zenratra.auth.t4;

import android.app.Activity;
import android.util.Log;

import com.zenratra.auth.v4.a;
import com.zenratra.auth.v4.b;
import com.zenratra.auth.v4.c;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class f {
    private static final String TAG = "Easpro";
    private static final Map<String, Object> superProps = new TreeMap<>();
    private static final Map<String, Object> userProps = new TreeMap<>();
    private static boolean started;
    private static String accountId = "";

    /** Starts the SDK for the app. */
    public static synchronized void x(Activity activity, b callback) {
        started = activity != null;
        if (started) {
            callback.onInitSuccess();
        } else {
            callback.a("no activity");
        }
    }

    /** Debug mode. */
    public static void F(boolean debug) {
        Log.i(TAG, "debug " + debug);
    }

    /** Test devices. */
    public static void L(List<String> deviceIds) {
        Log.i(TAG, "test devices " + deviceIds);
    }

    /** The current time in seconds, or a failure before the SDK has started. */
    public static void w(c callback) {
        if (started) {
            callback.onSuccess(String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            callback.a(-1, "not started");
        }
    }

    /** User properties: set (overwrite). */
    public static synchronized void W(HashMap props) {
        userProps.putAll(props);
        track("user_set", props);
    }

    /** User properties: set once (existing values stay). */
    public static synchronized void X(HashMap<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            userProps.putIfAbsent(e.getKey(), e.getValue());
        }
        track("user_setOnce", props);
    }

    /** User properties: add to the numbers. */
    public static synchronized void V(HashMap<String, Object> props) {
        for (Map.Entry<String, Object> e : props.entrySet()) {
            double old = Double.parseDouble(String.valueOf(userProps.getOrDefault(e.getKey(), "0")));
            userProps.put(e.getKey(), String.valueOf(old + Double.parseDouble(String.valueOf(e.getValue()))));
        }
        track("user_add", props);
    }

    /** Exit: the SDK flushes and answers. */
    public static void o(a callback) {
        t();
        callback.a();
    }

    /** Super properties, sent with every event. */
    public static synchronized void J(JSONObject props) {
        Iterator<String> keys = props.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            superProps.put(key, props.opt(key));
        }
    }

    /** Login: later events carry this account id. */
    public static synchronized void G(String account, String extra) {
        accountId = account;
        track("login", new HashMap<>());
    }

    /** Flush: events are logged at once, so there is nothing left to send. */
    public static void t() {
        Log.i(TAG, "flush");
    }

    /** Attribution, set once as user properties. */
    public static synchronized void O(String channel, String campaign) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("first_channel_name", channel);
        props.put("first_channel_campaign_name", campaign);
        X(props);
    }

    /** A tracked event. */
    public static synchronized void R(String eventName, HashMap props) {
        track(eventName, props);
    }

    private static void track(String eventName, Map<?, ?> props) {
        Log.i(TAG, "event " + eventName + " " + new TreeMap<>(props) + " account=" + accountId
                + " super=" + superProps + " user=" + userProps);
    }
}
