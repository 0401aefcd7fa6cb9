/* Stand-in for Play Billing (com.android.billingclient), which is not on Maven Central: only the members the app calls. */
package com.android.billingclient.api;

import org.json.JSONObject;

/** One product of the stand-in's catalogue, in the older form. */
public final class SkuDetails {
    private final JSONObject item;

    SkuDetails(JSONObject item) {
        this.item = item;
    }

    public String getSku() {
        return item.optString("productId");
    }

    public String getType() {
        return item.optString("type");
    }

    public String getPrice() {
        return item.optString("price");
    }

    public long getPriceAmountMicros() {
        return item.optLong("priceAmountMicros");
    }

    public String getPriceCurrencyCode() {
        return item.optString("currency");
    }
}
