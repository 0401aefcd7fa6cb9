/*
 * Collects the price and purchase fields of a completed Google Play purchase and passes them, with
 * the caller's extras, to VerifyHelper.verifyPurchase. A single shared instance is set up through
 * chained setters for context, run mode and listener. verifyPurchase goes through
 * verifyPurchaseV5, which falls back to the SkuDetails path when BillingManager.useV5 is false.
 * When no cached details match the purchase and the path's details map is empty, both paths
 * request fresh inventory and post a delayed retry, gated by the shared retryPending flag.
 */
package com.zenratra.auth.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zenratra.auth.util.Logger2;
import com.zenratra.auth.util.TaskScheduler;

import java.util.List;
import java.util.Map;

public class PurchaseVerifier {
    /**
     * Fetched once in the constructor; every setter and verification call is forwarded to it.
     */
    private VerifyHelper reporter;

    private static final PurchaseVerifier instance = new PurchaseVerifier();

    private PurchaseVerifier() {
        reporter = VerifyHelper.getInstance();
    }

    /**
     * Shared by the V4 and V5 paths and by all purchases, so only one delayed retry is queued at a
     * time. It is set when a retry is posted and cleared when details are found or when the map is
     * non-empty but lacks the product.
     */
    boolean retryPending = false;

    private void log(String msg) {
        Logger2.info("SDK_Acme_VerifyPurchase", msg);
    }

    public static PurchaseVerifier getInstance() {
        return instance;
    }

    public void verifyPurchaseV4(final int purchaseCode, final Purchase purchase, final String extra, final Map extraMap) {
        log("[verifyPurchase v4] 开始内购验证 purchaseCode:" + purchaseCode + " " + purchase);
        SkuDetails skuDetails = null;
        // Stops at the first SKU that has cached details, so the remaining SKUs of a multi-SKU
        // purchase are never looked up.
        for (String skuId : purchase.getSkus()) {
            skuDetails = BillingManager.getInstance().getSkuDetails(skuId);
            if (skuDetails != null) {
                break;
            }
        }
        if (null == skuDetails) {
            // Details not loaded yet: refresh them and retry once after 3 seconds
            if (BillingManager.getInstance().skuDetailsMap == null || BillingManager.getInstance().skuDetailsMap.isEmpty()) {
                // Inventory is queried only when ensureConnected returns true, but the retry below
                // is still posted either way.
                if (BillingManager.getInstance().ensureConnected()) {
                    BillingManager.getInstance().queryInAppInventory();
                    BillingManager.getInstance().querySubsInventory();
                }
                log("[verifyPurchase v4] skuDetail is null, 3 seconds later will try verify of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getSkus().toString() + "] again");
                if (!retryPending) {
                    retryPending = true;
                    TaskScheduler.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Runs once with the same arguments. retryPending is still true at
                            // that point, so if details are still missing no further retry is
                            // posted until some call clears the flag.
                            verifyPurchaseV4(purchaseCode, purchase, extra, extraMap);
                        }
                    }, 3000L);
                }
            } else {
                retryPending = false;
                log("[verifyPurchase v4] can not find the skuDetail of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getSkus().toString() + "]");
            }
            return;
        }
        // Clearing the flag here lets a later purchase with missing details queue its own retry.
        retryPending = false;
        String productType = skuDetails.getType();
        String productId = skuDetails.getSku();
        String price = skuDetails.getPrice();
        // Price in micro-units: a price of 0.99 arrives as 990000.
        long priceAmountMicros = skuDetails.getPriceAmountMicros();
        String priceCurrencyCode = skuDetails.getPriceCurrencyCode();

        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        long purchaseTimeMillis = purchase.getPurchaseTime();
        String purchaseSignature = purchase.getSignature();
        reporter.verifyPurchase(purchaseCode, productType, productId, price, priceAmountMicros, priceCurrencyCode, orderId, purchaseToken, purchaseTimeMillis, purchaseSignature, extra, extraMap);
    }

    /**
     * Returns the singleton so that setup can chain as
     * getInstance().setContext(c).setMode(m).setListener(l).
     */
    public PurchaseVerifier setContext(Context context) {
        reporter.init(context);
        return instance;
    }

    public PurchaseVerifier setMode(int runmode) {
        // The run mode is stored statically in BillingConfig, not on this instance.
        BillingConfig.setRunMode(runmode);
        return instance;
    }

    public PurchaseVerifier setListener(VerifyListener notifier) {
        reporter.setListener(notifier);
        return instance;
    }

    public void verifyPurchase(int purchaseCode, Purchase purchase) {
        // The default entry point, which passes no extras; the V4 or V5 path is chosen inside.
        verifyPurchaseV5(purchaseCode, purchase, null, null);
    }

    public void verifyPurchaseV5(final int purchaseCode, final Purchase purchase, final String extra, final Map extraMap) {
        if (!BillingManager.useV5) {
            verifyPurchaseV4(purchaseCode, purchase, extra, extraMap);
            return;
        }
        log("[verifyPurchase v5] 开始内购验证 purchaseCode:" + purchaseCode + " " + purchase);
        com.android.billingclient.api.ProductDetails productDetails = null;
        // Uses getProducts, but the log lines below still print getSkus for the same purchase.
        for (String productId : purchase.getProducts()) {
            productDetails = BillingManager.getInstance().getProductDetails(productId);
            if (productDetails != null) {
                break;
            }
        }
        if (null == productDetails) {
            // Details not loaded yet: refresh them and retry once after 3 seconds
            if(BillingManager.getInstance().productDetailsMap == null || BillingManager.getInstance().productDetailsMap.isEmpty()){
                if (BillingManager.getInstance().ensureConnected()) {
                    BillingManager.getInstance().queryInAppInventory();
                    BillingManager.getInstance().querySubsInventory();
                }
                log("[send] skuDetail is null, 3 seconds later will try verify of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getSkus().toString() + "] again");
                if (!retryPending) {
                    retryPending = true;
                    TaskScheduler.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            verifyPurchaseV5(purchaseCode, purchase, extra, extraMap);
                        }
                    }, 3000L);
                }
            }else{
                retryPending = false;
                log("[verifyPurchase v5] can not find the skuDetail of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getSkus().toString() + "]");
            }
            return;
        }
        retryPending = false;
        String productType = productDetails.getProductType();
        String productId = productDetails.getProductId();
        // These keep null and 0 when the type is neither SUBS nor INAPP, and are reported that
        // way.
        String price = null;
        long priceAmountMicros = 0L;
        String priceCurrencyCode = null;

        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            log("[verifyPurchase v5] SUBS ProductDetails getSubscriptionOfferDetails size:" + subscriptionOfferDetailsList.size());
            // Only the first offer and its first pricing phase are read. The reported price is
            // that phase's values, so an offer whose first listed phase is introductory reports
            // that amount instead of the recurring one.
            com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(0);
            log("[verifyPurchase v5] SUBS ProductDetails getPricingPhases().getPricingPhaseList() size:" + subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size());
            price = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            priceAmountMicros = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            priceCurrencyCode = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        }
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            // One-time products have a single offer, so its formatted price, micros and currency
            // are used directly.
            price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }

        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        long purchaseTimeMillis = purchase.getPurchaseTime();
        String purchaseSignature = purchase.getSignature();
        // Same reporter call as the V4 path, so the listener receives identical fields whichever
        // API supplied the details.
        reporter.verifyPurchase(purchaseCode, productType, productId, price, priceAmountMicros, priceCurrencyCode, orderId, purchaseToken, purchaseTimeMillis, purchaseSignature, extra, extraMap);
    }

    /**
     * Lets callers register a callback without naming VerifyHelper; it adds no members of its own.
     */
    public interface VerifyListener extends VerifyHelper.PurchaseEventListener {}
}
