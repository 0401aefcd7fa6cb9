/* Stand-in for Play Billing (com.android.billingclient), which is not on Maven Central: only the members the app calls. */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Drops the id, which Play Billing keeps on the params.
         */
        public Builder setObfuscatedAccountId(String id) {
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            return this;
        }

        /**
         * Checks nothing, while Play Billing rejects params without product details.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            /**
             * Drops the offer token, which Play Billing keeps.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
