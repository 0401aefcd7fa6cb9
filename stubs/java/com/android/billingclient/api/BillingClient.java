/*
 * Stand-in for Play Billing's client (com.android.billingclient), which is not on Maven Central: only the members
 * the app calls. It connects at once, answers product details for the requested ids from a small catalogue
 * (stubs/data/billing-catalogue.json), and has no payment: the purchase screen is left unpaid, so a purchase flow
 * ends as USER_CANCELED and nothing is owned. Only tests put another purchaseScreen in place. What it sold is
 * kept, so that the purchase-check stand-in (standin.BillingEndpoints) confirms only those purchase tokens.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    /** Who answers the purchase screen: the purchase made, or null when the user leaves without paying. */
    public interface PurchaseScreen {
        Purchase answer(Activity activity, String productId, String productType);
    }

    public static PurchaseScreen purchaseScreen = (activity, productId, productType) -> null;

    private static final Set<String> SOLD = ConcurrentHashMap.newKeySet();

    private final PurchasesUpdatedListener listener;
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context; the client it builds talks to no Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Connects at once and calls onBillingSetupFinished with OK before returning, while Play
     * Billing binds its service, answers later and can also disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /**
     * Shows no purchase screen: purchaseScreen answers, and the listener hears the outcome before
     * this returns OK, while Play Billing reports it after the user leaves its screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId;
        String productType;
        if (params.skuDetails != null) {
            productId = params.skuDetails.getSku();
            productType = params.skuDetails.getType();
        } else {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.getProductType();
        }
        Purchase purchase = purchaseScreen.answer(activity, productId, productType);
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
        } else {
            SOLD.add(purchase.getPurchaseToken());
            synchronized (this) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * Decides from this client's own purchases only, giving ITEM_NOT_OWNED for any other token,
     * while Play Billing acknowledges through Google Play.
     */
    public synchronized void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        l.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public synchronized void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = owned.remove(params.purchaseToken);
        l.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken);
    }

    /**
     * Answers from the bundled catalogue rather than from Google Play.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            JSONObject item = find(product.productId, product.productType);
            if (item != null) {
                details.add(new ProductDetails(item));
            }
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            JSONObject item = find(sku, params.type);
            if (item != null) {
                details.add(new SkuDetails(item));
            }
        }
        l.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    /**
     * Lists only purchases made through this client object, while Play Billing lists those the
     * account owns.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (this) {
            for (Purchase purchase : owned.values()) {
                if (find(purchase.getProducts().get(0), productType) != null) {
                    purchases.add(purchase);
                }
            }
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    /** Whether a purchase screen sold the purchase of that token. */
    public static boolean sold(String purchaseToken) {
        return SOLD.contains(purchaseToken);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    /** The catalogue entry of that id and type, or null. */
    private static JSONObject find(String productId, String productType) {
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-catalogue.json")) {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optString("productId").equals(productId) && item.optString("type").equals(productType)) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
