package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's purchase: the product and the payload it was bought with.
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
