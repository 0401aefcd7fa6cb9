/*
 * One bought item on its way through the server check (VerifyHelper, OrderVerifier): the
 * purchase and price facts sent to the server, and the state the server answered. purchaseState
 * stays -1 until the first final answer.
 */
package com.zenratra.auth.billing;

import android.text.TextUtils;

public class OrderRecord {
    public String type;
    public String productId;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String orderId;
    public String packageName;
    public long purchaseTime;
    public String purchaseToken;
    public String extraInfo;
    public String expandInfo;
    public String mmpCondition;
    public String localTime;
    public String requestToken;
    public int purchaseCode;
    public int responseState;
    public int purchaseState = -1;
    public int consumptionState;
    public int purchaseType;
    public long lastCheckTime;
    public long startTimeMillis;
    public long expiryTimeMillis;
    public long serverTimeMillis;
    public boolean autoRenewing;

    public void setRequestToken(String token) {
        requestToken = token;
    }

    public String getSignToken() {
        return requestToken;
    }

    /** The key of the stored record: the order id, or the purchase token when there is none. */
    public String getOrderKey() {
        return TextUtils.isEmpty(orderId) ? purchaseToken : orderId;
    }

    public String getPayloadKey() {
        return purchaseToken;
    }
}
