// Stand-in for Google Pay's TransactionInfo (play-services-wallet is not served): price and currency.
package com.google.android.gms.wallet;

/**
 * In this stub each builder fills one shared instance, and build() returns it unchecked, so an
 * unset price or currency stays null and an unset status stays 0.
 */
public final class TransactionInfo {
    private String totalPrice;
    private String currencyCode;
    private int totalPriceStatus;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public final class Builder {
        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
