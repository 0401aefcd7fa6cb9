/*
 * The price facts of one product as BillingManager reports them to its QueryInventoryCallback,
 * from either a ProductDetails (v5) or a SkuDetails (v4) answer.
 */
package com.zenratra.auth.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * Flattens either Billing Library product answer into four public string fields. Each from method
 * overwrites only the fields it assigns.
 */
public class ProductInfo {
    public String productId;
    public String priceCurrencyCode;
    public String formattedPrice;
    public String purchaseType;

    public void fromProductDetails(ProductDetails details) {
        productId = details.getProductId();
        purchaseType = details.getProductType();
        // A one-time product carries its price directly, and this branch wins even when
        // subscription offers are also present. When neither kind of offer is present,
        // formattedPrice and priceCurrencyCode keep whatever they held before.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            formattedPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
            priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        } else if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
            // For a subscription, the price comes from the first pricing phase of the first offer.
            // That phase may be a free or introductory one rather than the recurring price.
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0);
            formattedPrice = phase.getFormattedPrice();
            priceCurrencyCode = phase.getPriceCurrencyCode();
        }
    }

    public void fromSkuDetails(SkuDetails details) {
        productId = details.getSku();
        purchaseType = details.getType();
        formattedPrice = details.getPrice();
        priceCurrencyCode = details.getPriceCurrencyCode();
    }
}
