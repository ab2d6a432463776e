package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's product details; the app reads only the price.
 */
public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
