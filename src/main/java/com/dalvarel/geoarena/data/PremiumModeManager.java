/*
 * Tracks which paid features the current account has, using Play in-app billing through IabHelper
 * plus one-hour timed unlocks kept in PersistentSettings. Construction starts billing setup
 * asynchronously, and only after it succeeds does isPlayStoreAvailable turn true. An initial
 * refresh then queries the inventory and writes its purchases onto the current Account, which is
 * saved. buyProduct and fetchInventory share the isIabHelperBusy flag, so only one IabHelper
 * operation runs at a time. Registered PurchaseListeners are held weakly and are told when a store
 * connection starts, ends or fails, and about each product that becomes unlocked or whose timed
 * unlock expires.
 */
package com.dalvarel.geoarena.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.PersistentSettings;
import com.galtatro.commons.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Class to manage product purchases and unlocking.
 */
public class PremiumModeManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Length of a timed unlock: 3,600,000 ms is 60 × 60 × 1000, one hour.
     */
    private static final long LIMITED_UNLOCK_TIME_IN_MILLIS = 3600000;
    /**
     * Keys under which the Date a timed unlock started is stored; the entry is deleted once its
     * hour has passed.
     */
    private static final String PERSISTENT_SETTINGS_KEY_UNLOCK_LEARN_MODE_TIME = "UnlockLearnModeTime";
    private static final String PERSISTENT_SETTINGS_KEY_UNLOCK_MULTIPLAYER_MODE_TIME = "UnlockMultiplayerTime";

    private static final String BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART1 =
            "YOUR_PLAY_LICENSING_KEY_PART1";
    private static final String BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART2 =
            "YOUR_PLAY_LICENSING_KEY_PART2";
    private static final String BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART3 =
            "YOUR_PLAY_LICENSING_KEY_PART3";
    private static final String BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART4 =
            "YOUR_PLAY_LICENSING_KEY_PART4";

    /**
     * Store SKUs used to launch purchases and to look up owned purchases and prices in the
     * Inventory.
     */
    private static final String SKU_MULTIPLAYER_MODE = "com.dalvarel.geoarena.unlock_multiplayer";
    private static final String SKU_LEARN_MODE = "com.dalvarel.geoarena.unlock_learn";
    private static final String SKU_ADS_FREE = "com.dalvarel.geoarena.unlock_ads";
    private static final String SKU_FULL = "com.dalvarel.geoarena.unlock_full";

    /**
     * Weak references let listeners be collected without unregistering; cleared entries are pruned
     * on each notification or removal.
     */
    private final List<WeakReference<PurchaseListener>> purchaseListeners = new ArrayList<>();
    private final IabHelper iabHelper;
    /**
     * Stays false until asynchronous billing setup reports success, so purchases and inventory
     * queries made before then are refused.
     */
    private boolean isPlayStoreAvailable = false;
    /**
     * Last successfully fetched inventory; it is null until the first refresh succeeds, which
     * makes priceForProduct return "-".
     */
    private Inventory inventory = null;
    /**
     * Set before starting an IabHelper purchase or query and cleared in its callback, so a second
     * request while one is pending is skipped.
     */
    private boolean isIabHelperBusy = false;

    /**
     * Joins the four key parts in order PART1 to PART4 into the public key that is passed to
     * IabHelper.
     */
    private static String getBase64EncodedPublicPlayLicensingKey() {
        String base64EncodedPublicPlayLicensingKey = BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART1;
        base64EncodedPublicPlayLicensingKey += BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART2;
        base64EncodedPublicPlayLicensingKey += BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART3;
        base64EncodedPublicPlayLicensingKey += BASE_64_ENCODED_PUBLIC_PLAY_LICENSING_KEY_PART4;

        return base64EncodedPublicPlayLicensingKey;
    }

    /**
     * Initializes the product manager. Also sets up in-app billing and the observation for the Activity lifecycle.
     */
    public PremiumModeManager() {
        this.iabHelper = new IabHelper(Android.getApplication().getApplicationContext(), getBase64EncodedPublicPlayLicensingKey());

        // Listeners hear that a connection started before setup begins, and hear that it ended
        // when setup finishes, whatever the outcome.
        notifyDidStartStoreConnection();

        this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                notifyDidEndStoreConnection();

                if (!result.isSuccess()) {
                    Log.error("Couldn't setup in-app billing: " + result);
                    isPlayStoreAvailable = false;
                } else {
                    Log.info("In-App billing is fully setup");
                    isPlayStoreAvailable = true;
                    // A successful setup loads the inventory right away, so products bought
                    // earlier are unlocked without user action; no completion is needed.
                    PremiumModeManager.this.refresh(null);
                }
            }
        });

        // The lifecycle callbacks below only log, and the registration is removed again in
        // finalize.
        Android.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void finalize() throws Throwable {
        Android.getApplication().unregisterActivityLifecycleCallbacks(this);

        super.finalize();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.verbose("onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.verbose("onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.verbose("onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.verbose("onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.verbose("onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.verbose("onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.verbose("onActivityDestroyed");
    }

    /**
     * Redirects a purchase callback to the iabHelper component.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase listener passed in buyProduct fires only after the hosting activity
        // forwards its activity result here.
        this.iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes the local inventory with the current store state.
     */
    public void refresh(final StoreCompletionHandler completion) {
        // On success the new inventory replaces the cached one before its purchases are applied to
        // the account, and only then is completion told true; a failed query keeps the previous
        // inventory.
        fetchInventory(new FetchInventoryCompletionHandler() {
            @Override
            public void run(IabResult result, Inventory inventory) {
                if (!result.isSuccess()) {
                    Log.error("Error fetching inventory: " + result);
                    if (completion != null)
                        completion.run(false);
                    return;
                }

                PremiumModeManager.this.inventory = inventory;
                Log.debug("Inventory was updated");

                PremiumModeManager.this.parseInventoryForPurchases(inventory);

                if (completion != null)
                    completion.run(true);
            }
        });
    }

    /**
     * Restores purchases after a reinstall of the application.
     */
    public void restorePurchases(final StoreCompletionHandler completion) {
        // Wraps refresh in start and end notifications, and also signals storeConnectionDidFail
        // when the refresh reports false.
        notifyDidStartStoreConnection();

        refresh(new StoreCompletionHandler() {
            @Override
            public void run(boolean result) {
                notifyDidEndStoreConnection();

                if (!result)
                    notifyStoreConnectionDidFail();

                if (completion != null)
                    completion.run(result);
            }
        });
    }

    public boolean hasInventory() {
        return this.inventory != null;
    }

    /**
     * @return The price of the given Product as a string.
     */
    public String priceForProduct(Product product) {
        // Falls back to "-" when no inventory has been fetched or the inventory has no details for
        // that SKU.
        return hasInventory() && this.inventory.hasDetails(product.productId()) ?
                this.inventory.getSkuDetails(product.productId()).getPrice() :
                "-";
    }

    /**
     * Buys the given Product using the PlayStore.
     */
    public void buyProduct(final Product product, Activity activity, final StoreCompletionHandler completion) {
        // Without billing the caller gets storeConnectionDidFail and a false completion
        // immediately.
        if (!this.isPlayStoreAvailable) {
            Log.warning("Play Store is not available.");
            notifyStoreConnectionDidFail();

            if (completion != null)
                completion.run(false);

            return;
        }

        // The device UUID is sent as the developer payload and compared on return, so a purchase
        // carrying a different payload is not unlocked.
        final String deviceUUID = ApplicationManager.getInstance().getRestClient().getDeviceUUID();

        // If another IabHelper call is pending, the method returns without notifying listeners or
        // calling completion.
        if (!this.isIabHelperBusy) {
            this.isIabHelperBusy = true;

            notifyDidStartStoreConnection();

            // 100001 is the request code IabHelper uses to match the activity result forwarded
            // through handleActivityResult.
            this.iabHelper.launchPurchaseFlow(activity, product.productId(), 100001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            PremiumModeManager.this.isIabHelperBusy = false;

                            notifyDidEndStoreConnection();

                            if (!result.isSuccess()) {
                                Log.error("Error purchasing in-app: " + result);

                                if (completion != null)
                                    completion.run(false);

                                return;
                            }

                            if (!info.getDeveloperPayload().equals(deviceUUID)) {
                                Log.error("Developer payload doesn't match purchase");

                                if (completion != null)
                                    completion.run(false);

                                return;
                            }

                            // Only a purchase for the requested SKU unlocks the product and
                            // reports success.
                            if (info.getSku().equals(product.productId())) {
                                unlockProduct(product);

                                if (completion != null)
                                    completion.run(true);
                            }
                        }
                    },
                    deviceUUID
            );
        }
    }

    /**
     * Each call reads the current account from settings and the database. The timed check can
     * delete an expired unlock and notify listeners, so these queries have side effects. A full
     * unlock also counts as a multiplayer unlock.
     */
    public boolean isMultiplayerUnlocked() {
        return getAccount().isUnlockMultiplayer() || getAccount().isUnlockFull() || isMultiplayerTimeUnlocked();
    }

    public boolean isLearnModeUnlocked() {
        return getAccount().isUnlockLearn() || getAccount().isUnlockFull() || isLearnModeTimeUnlocked();
    }

    /**
     * Ads-free has no timed unlock; only the permanent ads or full flag counts.
     */
    public boolean isAdsFreeUnlocked() {
        return getAccount().isUnlockAds() || getAccount().isUnlockFull();
    }

    public boolean isFullUnlocked() {
        return getAccount().isUnlockFull();
    }

    /**
     * @return Whether or not the given Product is unlocked already.
     */
    public boolean isProductUnlocked(Product product) {
        // Each product maps to its own check; a null product matches none and yields false.
        if (product == Product.LearnMode)
            return isLearnModeUnlocked();
        else if (product == Product.Multiplayer)
            return isMultiplayerUnlocked();
        else if (product == Product.AdsFree)
            return isAdsFreeUnlocked();
        else if (product == Product.Full)
            return isFullUnlocked();

        return false;
    }

    public synchronized void addPurchaseListener(PurchaseListener purchaseListener) {
        WeakReference<PurchaseListener> weakListener = new WeakReference<>(purchaseListener);
        this.purchaseListeners.add(weakListener);
    }

    public synchronized void removePurchaseListener(PurchaseListener purchaseListener) {
        // Iterating a copy lets entries be removed from the real list inside the loop. The given
        // listener is dropped, along with every duplicate of it and any cleared references.
        List<WeakReference<PurchaseListener>> listeners = new ArrayList<>(this.purchaseListeners);

        for (WeakReference<PurchaseListener> listener : listeners) {
            if (listener.get() == purchaseListener || listener.get() == null) {
                if (listener.get() == null)
                    Log.debug("Listener is null and has been removed automatically.");

                this.purchaseListeners.remove(listener);
            }
        }
    }

    /**
     * Stores the current time as the start of the unlock and notifies listeners; only LearnMode
     * and Multiplayer support timed unlocks, and other products are only logged.
     */
    public void unlockProductFor1h(Product product) {
        if (product == Product.LearnMode) {
            PersistentSettings.getInstance()
                              .setObject(PERSISTENT_SETTINGS_KEY_UNLOCK_LEARN_MODE_TIME, new Date());
            Log.info("Learn mode has been unlocked for 1h.");
            notifyDidPurchaseProduct(product);
        } else if (product == Product.Multiplayer) {
            PersistentSettings.getInstance()
                              .setObject(PERSISTENT_SETTINGS_KEY_UNLOCK_MULTIPLAYER_MODE_TIME, new Date());
            Log.info("Multiplayer has been unlocked for 1h.");
            notifyDidPurchaseProduct(product);
        } else {
            Log.error("Unsupported product for 1h unlocking: " + product.productId());
        }
    }

    public long timeLeftForProduct(Product product) {
        String unlockKey = null;

        if (product == Product.LearnMode) {
            unlockKey = PERSISTENT_SETTINGS_KEY_UNLOCK_LEARN_MODE_TIME;
        } else if (product == Product.Multiplayer) {
            unlockKey = PERSISTENT_SETTINGS_KEY_UNLOCK_MULTIPLAYER_MODE_TIME;
        }

        Date unlockTime = null;
        if (unlockKey != null && PersistentSettings.getInstance().hasKey(unlockKey))
            unlockTime = (Date) PersistentSettings.getInstance().getObject(unlockKey, Date.class);

        // Zero is returned when no timed unlock was stored, which includes AdsFree and Full.
        long timeLeft = 0;
        // Time left is the start plus one hour minus now. Unlocked at 1,000,000 ms and checked at
        // 1,600,000 ms, this gives 1,000,000 + 3,600,000 − 1,600,000 = 3,000,000 ms; a negative
        // value means the unlock has expired.
        if (unlockTime != null)
            timeLeft = -(new Date().getTime() - (unlockTime.getTime() + LIMITED_UNLOCK_TIME_IN_MILLIS));

        // An expired time unlock is removed and listeners are told about the change.
        if (timeLeft <= 0 && PersistentSettings.getInstance().hasKey(unlockKey)) {
            PersistentSettings.getInstance().removeItemForKey(unlockKey);
            notifyDidPurchaseProduct(product);
        }

        return timeLeft;
    }

    private boolean isMultiplayerTimeUnlocked() {
        return timeLeftForProduct(Product.Multiplayer) > 0;
    }

    private boolean isLearnModeTimeUnlocked() {
        return timeLeftForProduct(Product.LearnMode) > 0;
    }

    /**
     * When the store is unavailable or another query is pending, the method returns without
     * calling completion.
     */
    private void fetchInventory(final FetchInventoryCompletionHandler completion) {
        if (!this.isPlayStoreAvailable) {
            Log.warning("Play Store is not available.");
            return;
        }

        // Every product SKU is requested, so the inventory carries price details for all of them
        // and not only for owned ones.
        List<String> additionalSkuList = new ArrayList<>();
        for (Product product : Product.getAll())
            additionalSkuList.add(product.productId());

        if (!this.isIabHelperBusy) {
            this.isIabHelperBusy = true;

            // Passing true asks IabHelper to query SKU details as well, which priceForProduct
            // relies on.
            this.iabHelper.queryInventoryAsync(true, additionalSkuList,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            PremiumModeManager.this.isIabHelperBusy = false;

                            parseInventoryForPurchases(PremiumModeManager.this.inventory);

                            if (completion != null)
                                completion.run(result, inventory);
                        }
                    });
        }
    }

    /**
     * Tolerates a null inventory; each owned SKU goes to unlockProduct, which ignores products
     * that are already unlocked.
     */
    private void parseInventoryForPurchases(Inventory inventory) {
        if (inventory == null)
            return;

        for (Product product : Product.getAll()) {
            if (inventory.hasPurchase(product.productId()))
                unlockProduct(product);
        }
    }

    /**
     * A flag is set only when the product is not unlocked yet, so repeated inventory parses
     * neither resave the account nor renotify listeners.
     */
    private void unlockProduct(Product product) {
        Database database = ApplicationManager.getInstance().getDatabase();

        boolean didUnlock = false;

        if (product == Product.Multiplayer && !isMultiplayerUnlocked()) {
            getAccount().setUnlockMultiplayer(true);
            didUnlock = true;
        } else if (product == Product.LearnMode && !isLearnModeUnlocked()) {
            getAccount().setUnlockLearn(true);
            didUnlock = true;
        } else if (product == Product.AdsFree && !isAdsFreeUnlocked()) {
            getAccount().setUnlockAds(true);
            didUnlock = true;
        } else if (product == Product.Full && !isFullUnlocked()) {
            getAccount().setUnlockFull(true);
            didUnlock = true;
        }

        if (didUnlock) {
            Log.info("Product unlocked: " + product.productId());
            // The account flag is changed in memory first and persisted here, once, before any
            // listener is told.
            getAccount().save(database);

            // A full unlock covers the other three products, so listeners get an event for each of
            // them before the one for Full.
            if (product == Product.Full) {
                notifyDidPurchaseProduct(Product.LearnMode);
                notifyDidPurchaseProduct(Product.Multiplayer);
                notifyDidPurchaseProduct(Product.AdsFree);
            }
            notifyDidPurchaseProduct(product);
        } else {
            Log.debug("Product already unlocked: " + product.productId());
        }
    }

    /**
     * Each notifier iterates a snapshot, so removing dead references during the loop is allowed. A
     * listener that unregisters itself inside its callback also leaves the loop undisturbed.
     */
    private void notifyDidPurchaseProduct(Product product) {
        List<WeakReference<PurchaseListener>> listeners = new ArrayList<>(this.purchaseListeners);

        for (WeakReference<PurchaseListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().didPurchaseProduct(product);
            else
                this.purchaseListeners.remove(listener);
        }
    }

    private void notifyDidStartStoreConnection() {
        List<WeakReference<PurchaseListener>> listeners = new ArrayList<>(this.purchaseListeners);

        for (WeakReference<PurchaseListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().didStartStoreConnection();
            else
                this.purchaseListeners.remove(listener);
        }
    }

    private void notifyDidEndStoreConnection() {
        List<WeakReference<PurchaseListener>> listeners = new ArrayList<>(this.purchaseListeners);

        for (WeakReference<PurchaseListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().didEndStoreConnection();
            else
                this.purchaseListeners.remove(listener);
        }
    }

    private void notifyStoreConnectionDidFail() {
        List<WeakReference<PurchaseListener>> listeners = new ArrayList<>(this.purchaseListeners);

        for (WeakReference<PurchaseListener> listener : listeners) {
            if (listener.get() != null)
                listener.get().storeConnectionDidFail();
            else
                this.purchaseListeners.remove(listener);
        }
    }

    /**
     * Resolved on every call, so an account switch in GameSettings takes effect at once; a null
     * current account makes the unlock checks throw NullPointerException.
     */
    private Account getAccount() {
        return ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
    }

    /**
     * Possible products to be sold in the app.
     */
    public enum Product {
        Multiplayer(SKU_MULTIPLAYER_MODE),
        LearnMode(SKU_LEARN_MODE),
        AdsFree(SKU_ADS_FREE),
        Full(SKU_FULL);

        private final String productId;

        /**
         * Linear lookup by SKU; an unknown id throws IllegalArgumentException.
         */
        public static Product productWithId(String productId) {
            for (Product type : Product.values()) {
                if (type.productId().equals(productId))
                    return type;
            }

            throw new IllegalArgumentException("Invalid id");
        }

        public static List<Product> getAll() {
            // Fixed-size list in declaration order, which sets the order in which owned products
            // are unlocked during an inventory parse.
            List<Product> products = Arrays.asList(Multiplayer, LearnMode, AdsFree, Full);

            return products;
        }

        Product(String productId) {
            this.productId = productId;
        }

        public String productId() {
            return this.productId;
        }
    }

    /**
     * Implementations are held only weakly, so the registering object must keep its own strong
     * reference or it stops receiving events.
     */
    public interface PurchaseListener {
        /**
         * Gets called when the given Product has been purchased and setup.
         */
        void didPurchaseProduct(Product product);

        /**
         * Gets called when the store starts connecting.
         */
        void didStartStoreConnection();

        /**
         * Gets called when the store finished connecting.
         */
        void didEndStoreConnection();

        /**
         * Gets called when the store fails connecting.
         */
        void storeConnectionDidFail();
    }

    /**
     * Receives true only when the store operation succeeded, and false for any failure reported
     * through this handler.
     */
    public static abstract class StoreCompletionHandler {
        /**
         * Gets called when the store completed connecting to the PlayStore.
         */
        abstract public void run(boolean result);
    }

    private static abstract class FetchInventoryCompletionHandler {
        /**
         * Gets called when the store completed fetching the inventory.
         */
        abstract public void run(IabResult result, Inventory inventory);
    }
}
