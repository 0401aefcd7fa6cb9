/* Stand-in for Play Billing (com.android.billingclient), which is not on Maven Central: only the members the app calls. */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** One product of the stand-in's catalogue (stubs/data/billing-catalogue.json). */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(JSONObject item) {
        productId = item.optString("productId");
        productType = item.optString("type");
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        oneTimePurchaseOfferDetails = subs ? null : new OneTimePurchaseOfferDetails(item);
        // Gives a subscription exactly one offer with one pricing phase, priced from the catalogue
        // entry, while Play Billing can list several offers and phases.
        subscriptionOfferDetails = subs ? Collections.singletonList(new SubscriptionOfferDetails(item)) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** Price of an offer or pricing phase. */
    static class Price {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        Price(JSONObject item) {
            formattedPrice = item.optString("price");
            priceAmountMicros = item.optLong("priceAmountMicros");
            priceCurrencyCode = item.optString("currency");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject item) {
            super(item);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject item) {
            super(item);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(JSONObject item) {
            pricingPhaseList = Collections.singletonList(new PricingPhase(item));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject item) {
            // Builds the token from the product id, while Play Billing hands out its own token.
            offerToken = "offer-" + item.optString("productId");
            pricingPhases = new PricingPhases(item);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
