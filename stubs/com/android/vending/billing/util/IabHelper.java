/*
 * Answers every call at once, on the calling thread, from two static maps, unlike the library
 * helper, which binds to the billing service and reports setup, purchases and inventory later.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper. The billing service is not rebuilt here: its store
 * answers, but holds no product details and no purchase, so every purchase flow ends with nothing
 * bought. Only a test's own call (addTestProduct, addTestPurchase) puts anything into it.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static final Map<String, SkuDetails> testProducts = new HashMap<>();
    private static final Map<String, Purchase> testPurchases = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The context and key are ignored here.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: offers a product at a price.
     */
    public static void addTestProduct(String sku, String price) {
        testProducts.put(sku, new SkuDetails(price));
    }

    /**
     * For tests only: records a purchase as if it had been paid for.
     */
    public static void addTestPurchase(String sku, String developerPayload) {
        testPurchases.put(sku, new Purchase(sku, developerPayload));
    }

    /**
     * For tests only: empties the store again.
     */
    public static void clearTestStore() {
        testProducts.clear();
        testPurchases.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * No purchase flow is ever left open, so there is no activity result to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false in this stub; the library helper returns true for its own request code.
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase = testPurchases.get(sku);
        if (purchase == null) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(
                querySkuDetails ? new HashMap<>(testProducts) : new HashMap<String, SkuDetails>(),
                new HashMap<>(testPurchases));
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                inventory);
    }
}
