package com.android.vending.billing.util;

import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the store's product details and purchases.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuDetails;
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, SkuDetails> skuDetails, Map<String, Purchase> purchases) {
        this.skuDetails = skuDetails;
        this.purchases = purchases;
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
