/*
 * Stand-in for Google Play Billing Library 3, which no registry here serves: a store on this device
 * that answers unpaid. It has no payment screen, so it never grants a purchase.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
