/* Stand-in for Play Billing (com.android.billingclient), which is not on Maven Central: only the members the app calls. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase, read from its JSON (orderId, purchaseToken, productIds, purchaseTime, purchaseState, acknowledged). */
public class Purchase {
    private final JSONObject json;
    private final String signature;
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * Reads only the productIds array, unlike Play Billing, which also takes a single productId.
     */
    public List<String> getProducts() {
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(getProducts());
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
