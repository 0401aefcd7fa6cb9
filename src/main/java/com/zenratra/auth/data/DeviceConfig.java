/*
 * The local store of bought items sent for the server check, one record per order key in the
 * app's preferences. A record counts as unverified until a check ends with server code 200;
 * OrderVerifier sends such records again.
 */
package com.zenratra.auth.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.auth.billing.OrderRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class DeviceConfig {
    private final SharedPreferences prefs;

    private DeviceConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("iap_orders", Context.MODE_PRIVATE);
    }

    public static DeviceConfig load(Context context) {
        return new DeviceConfig(context);
    }

    public boolean contains(String orderKey) {
        return prefs.contains(orderKey);
    }

    public boolean save(String orderKey, String payloadKey, OrderRecord order) throws JSONException {
        JSONObject purchase = new JSONObject();
        purchase.put("SkuType", order.type);
        purchase.put("ProductId", order.productId);
        purchase.put("Price", order.price);
        purchase.put("PriceAmountMicros", order.priceAmountMicros);
        purchase.put("PriceCurrencyCode", order.priceCurrencyCode);
        purchase.put("OrderId", order.orderId);
        purchase.put("PurchaseToken", order.purchaseToken);
        purchase.put("Notes", order.expandInfo);
        purchase.put("PurchaseTime", order.purchaseTime);
        purchase.put("MmpCondition", order.mmpCondition);
        purchase.put("Signature", order.extraInfo);
        JSONObject record = new JSONObject();
        record.put("__orderid", orderKey);
        record.put("__payload", payloadKey);
        record.put("__creattime", System.currentTimeMillis());
        record.put("__purchase", purchase.toString());
        record.put("__state", order.responseState);
        return prefs.edit().putString(orderKey, record.toString()).commit();
    }

    /** Keeps the server's answer for a stored order; false when the order is not stored. */
    public synchronized boolean update(String orderKey, OrderRecord order) throws JSONException {
        String text = prefs.getString(orderKey, null);
        if (text == null) {
            return false;
        }
        JSONObject record = new JSONObject(text);
        record.put("__state", order.responseState);
        return prefs.edit().putString(orderKey, record.toString()).commit();
    }

    /** The oldest stored order whose check has not ended with code 200, or null. */
    public JSONObject getUnverifiedOrder() throws JSONException {
        JSONObject oldest = null;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            JSONObject record = new JSONObject(String.valueOf(entry.getValue()));
            if (record.optInt("__state") != 200
                    && (oldest == null || record.optLong("__creattime") < oldest.optLong("__creattime"))) {
                oldest = record;
            }
        }
        return oldest;
    }
}
