/*
 * Exercises the app's use of its UI and billing libraries: the topic strip's touch handling, the
 * Play tab's pie rings, the ad bar and the video unlock, and the in-app store. The store tests
 * fill IabHelper's static maps with addTestProduct and addTestPurchase before the app calls that
 * read them. A purchase is keyed by SKU, so adding one twice replaces the first.
 */
package com.dalvarel.geoarena;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.ui.widgets.TopicListView;
import com.echo.holographlibrary.PieGraph;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app on the stand-ins for the libraries no registry serves (issue 4).
 */
public class StandInsTest extends AppTestCase {

    @Test
    public void theTopicStripScrollsAndSelectsTopics() {
        this.launch();
        final TopicListView strip = this.view(R.id.topicSelector_topicsListView);
        // Touches go to the strip's vertical middle; x is in the strip's own pixels.
        final float y = strip.getHeight() / 2f;

        // A tap on the second topic selects it and brings it to the front.
        this.touch(strip, MotionEvent.ACTION_DOWN, 120, y);
        this.touch(strip, MotionEvent.ACTION_UP, 120, y);
        assertEquals("Europe", this.text(R.id.topicSelector_topicTitleTextView));
        // The tapped topic becomes the first visible one, at index 1, and the category list
        // follows it.
        assertEquals(1, strip.getFirstVisiblePosition());
        assertEquals("Countries of Europe",
                ((Category) ((android.widget.ListView) this.view(R.id.playTab_categoriesListView)).getItemAtPosition(0)).getTitle());

        // Dragged a topic's width to the left, the strip settles on the next one.
        this.touch(strip, MotionEvent.ACTION_DOWN, 200, y);
        for (float x = 180; x >= 120; x -= 20) {
            this.touch(strip, MotionEvent.ACTION_MOVE, x, y);
        }
        this.touch(strip, MotionEvent.ACTION_UP, 120, y);
        assertEquals(2, strip.getFirstVisiblePosition());
        assertEquals("World", this.text(R.id.topicSelector_topicTitleTextView));
        assertEquals("States of the USA",
                ((Category) ((android.widget.ListView) this.view(R.id.playTab_categoriesListView)).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void thePlayTabsRingsAnimateToTheCategorysStatistics() {
        this.launch();
        final Database database = ApplicationManager.getInstance().getDatabase();
        final Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        final CategoryUserData userData = database.categoryUserData.getUserData(account, this.category("cat-us-states"));
        // Two rounds of 3 points in 10 s and 1 point in 20 s give averages of 2.0 points and 15 s.
        userData.addRoundData(3, 10000);
        userData.addRoundData(1, 20000);
        userData.save(database);
        account.addRoundData(10000);
        account.addRoundData(20000);
        account.save(database);

        this.selectCategory(R.id.playTab_categoriesListView, "States of the USA");
        this.idle(500);
        final PieGraph averageScore = this.view(R.id.playTab_averageScoreGraph);
        final PieGraph averageTime = this.view(R.id.playTab_averageTimeGraph);
        assertEquals("2.0", this.text(R.id.playTab_averageScoreTextView));
        // Score ring: 2 filled out of a 3-point maximum, 1 left, and 0 in the third slice.
        assertEquals(2f, averageScore.getSlice(0).getValue(), 0.001f);
        assertEquals(1f, averageScore.getSlice(1).getValue(), 0.001f);
        assertEquals(0f, averageScore.getSlice(2).getValue(), 0.001f);
        // 15 s on average, on a ring of 22 s.
        assertEquals(15f, averageTime.getSlice(0).getValue(), 0.001f);
        // The time ring's remainder is 22 - 15 = 7.
        assertEquals(7f, averageTime.getSlice(1).getValue(), 0.001f);
    }

    @Test
    public void theBottomBarShowsNoAdAndNoVideoIsAvailable() {
        this.launch();
        assertTrue(this.view(R.id.mainLayout_bottomBar).isShown());
        assertEquals(View.GONE, this.view(R.id.bottomBar_otherAds).getVisibility());

        this.tap(R.id.mainMenu_learnContainer);
        // No video can be served, so the alert shows and Learn stays locked.
        this.tap(R.id.unlockTab_watchVideoContainer);
        this.idle(400);
        assertEquals(this.activity.getString(R.string.no_video_available_alert), this.text(R.id.notificationsView_message));
        assertFalse(ApplicationManager.getInstance().getPremiumModeManager().isLearnModeUnlocked());
    }

    @Test
    public void theStoreShowsNoPricesAndBuyingOrRestoringEndsWithNothingBought() {
        this.launch();
        this.tap(R.id.bottomBar_premiumModeButton);
        this.idle(600);
        for (int id : new int[]{R.id.premiumModeMenu_multiplayerPriceTextView, R.id.premiumModeMenu_learnPriceTextView,
                R.id.premiumModeMenu_adFreePriceTextView, R.id.premiumModeMenu_fullPriceTextView}) {
            // The store holds no product details, so every price shows "-".
            assertEquals("-", this.text(id));
        }

        this.tap(R.id.premiumModeMenu_buyMultiplayerView);
        this.idle(600);
        // With no stored purchase, the flow ends at once as item-unavailable, so the syncing
        // indicator is gone again.
        assertEquals(View.GONE, this.view(R.id.mainLayout_syncingIndicator).getVisibility());
        this.tap(R.id.premiumModeMenu_restorePurchasesButton);
        this.idle(600);
        assertEquals(View.GONE, this.view(R.id.mainLayout_syncingIndicator).getVisibility());
        assertFalse(ApplicationManager.getInstance().getPremiumModeManager().isMultiplayerUnlocked());
        assertEquals("-", this.text(R.id.premiumModeMenu_multiplayerPriceTextView));
    }

    @Test
    public void aProductTheStoreHasShowsItsPrice() {
        // Added before launch, so the product is already in the store when the app first queries
        // it.
        IabHelper.addTestProduct(PremiumModeManager.Product.Full.productId(), "4.99");
        this.launch();
        this.tap(R.id.bottomBar_premiumModeButton);
        this.idle(600);
        assertEquals("4.99", this.text(R.id.premiumModeMenu_fullPriceTextView));
        assertEquals("-", this.text(R.id.premiumModeMenu_learnPriceTextView));
    }

    @Test
    public void restoringATestsPurchaseOpensItsTab() {
        this.launch();
        // The payload is this device's UUID, so the restore accepts the purchase and confirms it.
        IabHelper.addTestPurchase(PremiumModeManager.Product.Multiplayer.productId(),
                ApplicationManager.getInstance().getRestClient().getDeviceUUID());
        this.tap(R.id.mainMenu_settingsButton);
        this.idle(600);
        this.tap(R.id.settingsMenu_restorePurchasesButton);
        this.idle(600);
        assertEquals(this.activity.getString(R.string.in_app_confirm_alert), this.text(R.id.notificationsView_message));

        this.tap(R.id.menuOverlay_backButton);
        this.idle(600);
        this.tap(R.id.mainMenu_multiplayerContainer);
        assertTrue(this.view(R.id.multiplayerTab_unlockedContainer).isShown());
    }

    @Test
    public void aPurchaseUnlocksOnlyWhenItWasMadeOnThisDevice() {
        this.launch();
        final PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();
        final String learnSku = PremiumModeManager.Product.LearnMode.productId();
        this.tap(R.id.mainMenu_learnContainer);

        // A payload naming another device does not unlock; the second call replaces it under the
        // same SKU with this device's UUID.
        IabHelper.addTestPurchase(learnSku, "another-device");
        this.tap(R.id.unlockTab_buyContainer);
        assertFalse(premiumModeManager.isLearnModeUnlocked());

        IabHelper.addTestPurchase(learnSku, ApplicationManager.getInstance().getRestClient().getDeviceUUID());
        this.tap(R.id.unlockTab_buyContainer);
        assertTrue(premiumModeManager.isLearnModeUnlocked());
        assertTrue(this.view(R.id.learnTab_unlockedContainer).isShown());
    }

    private void touch(View view, int action, float x, float y) {
        final long time = SystemClock.uptimeMillis();
        // Each event is dispatched straight to the view with the current uptime, then a short idle
        // lets the strip react before the next one.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        this.idle(50);
    }
}
