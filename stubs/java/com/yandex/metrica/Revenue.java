/*
 * Stand-in for the AppMetrica (Yandex Metrica) SDK, which no registry here serves. Its service
 * can't be reached, so activation and each report are written as one log line, tag "AppMetrica".
 */
package com.yandex.metrica;

import java.util.Currency;

public class Revenue {
    final long priceMicros;
    final Currency currency;
    final String productID;
    final Integer quantity;
    final String payload;

    private Revenue(Builder builder) {
        priceMicros = builder.mPriceMicros;
        currency = builder.mCurrency;
        productID = builder.mProductID;
        quantity = builder.mQuantity;
        payload = builder.mPayload;
    }

    public static Builder newBuilderWithMicros(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    public static class Builder {
        private final long mPriceMicros;
        private final Currency mCurrency;
        private String mProductID;
        private Integer mQuantity;
        private String mPayload;

        private Builder(long priceMicros, Currency currency) {
            mPriceMicros = priceMicros;
            mCurrency = currency;
        }

        public Builder withProductID(String productID) {
            mProductID = productID;
            return this;
        }

        public Builder withQuantity(Integer quantity) {
            mQuantity = quantity;
            return this;
        }

        public Builder withPayload(String payload) {
            mPayload = payload;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
