/*
 * Runs the app's single screen, layering a menu overlay, a single-screen overlay, a game fragment,
 * a sliding bottom bar, alerts and a syncing indicator over one content layout. Lifecycle
 * callbacks register a RestClient syncing listener and a purchase listener only between onStart
 * and onStop, and that same window gates every ad preload. A game starts through syncAndStartGame,
 * which fetches locations if needed, then startGame pops the menu, fades the static map out and
 * starts play. The game fragment's delegate brings the menu back when play stops and shows an
 * interstitial when a game finishes. Video ads grant one-hour unlocks, and the flag isDisplayingAd
 * keeps the bottom bar's WebView timers running while an ad screen covers this one.
 */
package com.dalvarel.geoarena.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.ReleaseConfiguration;
import com.dalvarel.geoarena.audio.AudioPlayer;
import com.dalvarel.geoarena.audio.MusicStreams;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.game.GameSession;
import com.dalvarel.geoarena.ui.game.GameFragment;
import com.dalvarel.geoarena.ui.menus.MainMenu;
import com.dalvarel.geoarena.ui.menus.MenuOverlayFragment;
import com.dalvarel.geoarena.ui.menus.PremiumModeMenu;
import com.dalvarel.geoarena.ui.widgets.FullscreenLoadingView;
import com.dalvarel.geoarena.ui.widgets.NotificationsView;
import com.dalvarel.geoarena.ui.widgets.SyncingIndicator;
import com.dalvarel.geoarena.ui.widgets.UnlockTabView;
import com.galtatro.android.mkcommons.SystemUtil;
import com.galtatro.android.mkcommons.animation.AnimationCompletionListener;
import com.galtatro.android.mkcommons.animation.SlidingAnimator;
import com.galtatro.commons.ListUtil;
import com.galtatro.commons.Log;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurationFiles;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Also receives purchase and store-connection events from PremiumModeManager, which it turns into
 * alerts, syncing-indicator slides and bottom-bar updates.
 */
public class MainActivity extends Activity implements PremiumModeManager.PurchaseListener {

    private static final int BOTTOM_BAR_ANIMATION_DURATION_IN_MILLIS = 250;
    private static final int NOTIFICATION_TIME_IN_MILLIS = 2000;
    private static final int NOTIFICATION_ANIMATION_IN_MILLIS = 300;
    private static final int SHOW_MENU_DELAY_ON_START = 500;
    private static final int STATIC_MAP_FADE_DURATION = 1000;
    private static final int SYNCING_INDICATOR_ANIMATION_TIME = 300;
    /**
     * Request codes passed to startActivityForResult; onActivityResult checks only the video code
     * for a reward, and an interstitial's result just clears isDisplayingAd.
     */
    private static final int INTERSTITIAL_AD_ACTIVITY_REQUEST_CODE = 1000098;
    private static final int VIDEO_AD_ACTIVITY_REQUEST_CODE = 1000099;
    private static final String GAME_FRAGMENT_TAG = "gameFragment";

    /**
     * Handed to SPMediationConfigurationFiles right before SponsorPay.start in onResume.
     */
    private static final String SPONSORPAY_ADAPTERS_INFO = "/assets/adapters.info";
    /**
     * Wait before asking the ad SDK again after it reports no ad or an error; the retry loop stops
     * once the activity is stopped, because the preload methods then skip the request.
     */
    private static final int AD_RETRY_DELAY_MILLIS = 30 * 1000;

    private final ViewHolder viewHolder = new ViewHolder();
    private RestClientSyncingListener syncingListener;
    private MenuOverlayFragment mainMenuOverlayFragment = null;
    private MenuOverlayFragment singleScreenOverlayFragment = null;
    private GameFragment gameFragment = null;

    /**
     * Non-null means a video ad is ready to play; playPreloadedVideoAd sets it back to null after
     * launching it, so each intent is used once.
     */
    private Intent spVideoAdIntent = null;
    /**
     * Same one-shot rule as spVideoAdIntent, consumed by showPreloadedInterstitialAd.
     */
    private Intent spInterstitialAdIntent = null;
    /**
     * Fallback interstitial, created lazily on the first preloadInterstitialAd call and then
     * reused.
     */
    private InterstitialAd adMobInterstitial = null;
    /**
     * Remembered when a video ad is launched, because the reward is granted later in
     * onActivityResult, which reads it to pick the product.
     */
    private UnlockTabView.BuyMode videoAdBuyMode = UnlockTabView.BuyMode.Learn;
    /**
     * True only between onStart and onStop; both preload methods send no SDK request while it is
     * false.
     */
    private boolean isActivityStarted = false;
    /**
     * Set when an ad is shown so onStop leaves WebView timers running; cleared in onStart and
     * onActivityResult.
     */
    private boolean isDisplayingAd = false;
    /**
     * Counts play requests that found no video since the last reset. Once it reaches 1, the next
     * request may show an interstitial and grant the reward instead.
     */
    private int failedVideoRewardCounter = 0;
    /**
     * The shown alert's pending slide-out, dropped when a newer alert comes so that it can't
     * hide that one early.
     */
    private Runnable alertSlideOut = null;

    /**
     * The layout must be set before configureUI looks up its views. The syncing listener has to
     * exist before onStart registers it. The first menu push waits SHOW_MENU_DELAY_ON_START, 500
     * ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.verbose("onCreate");
        this.configureBackgroundMusic();
        this.configureUI();
        this.syncingListener = new RestClientSyncingListener();
        this.showMainMenu(SHOW_MENU_DELAY_ON_START);
    }

    /**
     * Mirrors onStop: it clears ad state, resumes bottom-bar WebView timers and registers both
     * listeners.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.verbose("onStart");
        // Returning from an ad screen calls onStart, and the AdMob fallback never produces an
        // activity result, so the flag is cleared here too.
        this.isDisplayingAd = false;
        this.resumeWebView(viewHolder.bottomBar);
        this.isActivityStarted = true;
        this.failedVideoRewardCounter = 0;
        final RestClient restClient = ApplicationManager.getInstance().getRestClient();
        restClient.addSyncingListener(this.syncingListener);
        // A sync that began before registration sent its start event to nobody, so the start is
        // replayed here to show the indicator.
        if (restClient.isSyncing()) {
            this.syncingListener.syncingMainDidStart();
            // If there was an error or app is offline it might have finished already.
            if (!restClient.isSyncing()) {
                this.syncingListener.syncingMainDidEnd(null);
            }
        }
        // Purchase callbacks arrive only while started, because onStop removes this listener.
        ApplicationManager.getInstance().getPremiumModeManager().addPurchaseListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.verbose("onResume");
        ReleaseConfiguration.isReadyForRelease(this);

        // Start syncing the data with our server.
        this.viewHolder.contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RestClient restClient = ApplicationManager.getInstance().getRestClient();
                if (!restClient.hasSyncedBefore() && !restClient.isSyncing()) {
                    restClient.syncMain(null);
                }

                try {
                    String deviceUUID = ApplicationManager.getInstance().getRestClient().getDeviceUUID();
                    SPMediationConfigurationFiles.setAdaptersInfoLocation(SPONSORPAY_ADAPTERS_INFO);
                    SponsorPay.start("YOUR_SPONSORPAY_APP_ID", deviceUUID, "YOUR_SPONSORPAY_SECURITY_TOKEN", MainActivity.this);
                } catch (RuntimeException e) {
                    Log.error("Sponsorpay: " + e.getLocalizedMessage());
                }
            }
        }, 100);

        // Give UI some time to catch up and preload next video ad
        this.viewHolder.contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadVideoAd(null);
                preloadInterstitialAd(null);
            }
        }, 5000);
    }

    /**
     * Unregisters before forcing the end event, so the indicator slides out even if a sync keeps
     * running; the null error means no alert is shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.verbose("onStop");
        ApplicationManager.getInstance().getRestClient().removeSyncingListener(this.syncingListener);
        this.syncingListener.syncingMainDidEnd(null);
        ApplicationManager.getInstance().getPremiumModeManager().removePurchaseListener(this);
        this.isActivityStarted = false;
        // WebView.pauseTimers acts on every WebView in the process, so pausing while an ad screen
        // is showing would also stall that ad's web content.
        if (!this.isDisplayingAd) {
            this.pauseWebView(viewHolder.bottomBar);
        }
    }

    /**
     * While a game is active, the game fragment handles Back instead of the activity finishing.
     */
    @Override
    public void onBackPressed() {
        if (this.gameFragment != null && this.gameFragment.isGameActive()) {
            this.gameFragment.backButtonTapped();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity clears the flag, not only the ad activities.
        this.isDisplayingAd = false;
        // PremiumModeManager sees every result first, whatever the request code.
        ApplicationManager.getInstance().getPremiumModeManager().handleActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
            && (requestCode == VIDEO_AD_ACTIVITY_REQUEST_CODE)) {
            String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
            // Only the "CLOSE_FINISHED" status earns a reward. A missing or different status
            // grants nothing, but both ads are still preloaded again below.
            if ((engagementResult != null)
                && engagementResult.equals("CLOSE_FINISHED")) {
                // Learn unlocks LearnMode, and any other buy mode unlocks Multiplayer.
                if (this.videoAdBuyMode == UnlockTabView.BuyMode.Learn) {
                    ApplicationManager.getInstance().getPremiumModeManager().unlockProductFor1h(PremiumModeManager.Product.LearnMode);
                } else {
                    ApplicationManager.getInstance().getPremiumModeManager().unlockProductFor1h(PremiumModeManager.Product.Multiplayer);
                }
            }
            // The video intent was consumed on launch, so a fresh one is requested now.
            this.preloadInterstitialAd(null);
            this.preloadVideoAd(null);
        }
    }

    /**
     * Needs configureUI to have run. The cached locations are used only if they were synced after
     * their last modification and number at least the round count. For example, 10 rounds with 8
     * stored locations takes the sync path even when the sync is newer. The game screen stays
     * INVISIBLE until startGame shows it.
     */
    public void syncAndStartGame(final GameSession gameSession) {
        this.gameFragment.getContentLayout().setVisibility(View.INVISIBLE);

        RestClient restClient = ApplicationManager.getInstance().getRestClient();
        final Category category = gameSession.getCategory();
        if (category.getLastLocationsSync().after(category.getLastLocationsModification())
            && gameSession.getNumberOfRounds() <= category.getLocations(false).size()) {
            Log.debug("Locations are up to date. Starting game...");
            this.startGame(gameSession);
        } else {
            Log.debug("Game is waiting for locations...");
            this.viewHolder.fullscreenLoadingView.setVisibility(View.VISIBLE);
            restClient.syncLocationsForCategory(category, new RestClient.SyncCompletionHandler() {
                @Override
                public void run(Throwable error) {
                    viewHolder.fullscreenLoadingView.setVisibility(View.GONE);
                    // The sync error itself is not checked: if enough locations exist afterwards,
                    // for instance from an earlier sync, the game starts anyway.
                    if (category.getLocations(false).size() < gameSession.getNumberOfRounds()) {
                        Log.error("Couldn't start game as not enough locations available "
                            + "(locations: " + category.getLocations(false)
                            + ", rounds: " + gameSession.getNumberOfRounds());
                        showAlert(getString(R.string.some_wrong_with_server_alert));
                        // The menu was never popped for this game, so it stays; only the game's
                        // hidden screen goes.
                        MainActivity.this.gameFragment.getContentLayout().setVisibility(View.GONE);
                    } else {
                        Log.debug("Starting game with new locations...");
                        MainActivity.this.startGame(gameSession);
                    }
                }
            });
        }
    }

    // Misc.

    public void showAlert(String alertMessage) {
        // Cancels any running animation and pending slide-out, then slides the bar in from the top
        // over 300 ms. Once it arrives, a slide-out is scheduled 2000 ms later, so each alert is
        // on screen for about 2.6 s. A new alert restarts this whole cycle.
        this.viewHolder.notificationsView.clearAnimation();
        this.viewHolder.contentLayout.removeCallbacks(this.alertSlideOut);
        SlidingAnimator.resetTo(this.viewHolder.notificationsView,
            SlidingAnimator.ViewLocation.TOP, this.viewHolder.contentLayout);
        this.viewHolder.notificationsView.setVisibility(View.VISIBLE);
        this.viewHolder.notificationsView.setMessage(alertMessage);
        SlidingAnimator.slide(this.viewHolder.notificationsView,
            SlidingAnimator.ViewLocation.ORIGIN, this.viewHolder.contentLayout,
            NOTIFICATION_ANIMATION_IN_MILLIS, new Runnable() {
                @Override
                public void run() {
                    // Stored in the field so that the cancel step at the top of a later showAlert
                    // call can find and drop it.
                    MainActivity.this.alertSlideOut = new Runnable() {
                        @Override
                        public void run() {
                            SlidingAnimator.slide(viewHolder.notificationsView,
                                SlidingAnimator.ViewLocation.TOP, viewHolder.contentLayout,
                                NOTIFICATION_ANIMATION_IN_MILLIS, null);
                        }
                    };
                    viewHolder.contentLayout.postDelayed(MainActivity.this.alertSlideOut, NOTIFICATION_TIME_IN_MILLIS);
                }
            });
    }

    /**
     * BottomBarDelegate reads the fragment through this getter to push the premium menu.
     */
    public MenuOverlayFragment getSingleScreenOverlayFragment() {
        return this.singleScreenOverlayFragment;
    }

    // IAP delegation methods

    @Override
    public void didPurchaseProduct(PremiumModeManager.Product product) {
        // The confirmation alert shows only when the product reports as unlocked and
        // timeLeftForProduct is zero or less. In every case, the bottom bar is re-evaluated
        // afterwards.
        final PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();
        if (premiumModeManager.isProductUnlocked(product)
            && premiumModeManager.timeLeftForProduct(product) <= 0) {
            this.showAlert(getString(R.string.in_app_confirm_alert));
        }
        this.updatePaidStatus();
    }

    @Override
    public void didStartStoreConnection() {
        // A store connection reuses the syncing indicator; didEndStoreConnection slides it back
        // out.
        this.showAlert(getString(R.string.play_store_connecting));
        this.syncingListener.syncingMainDidStart();
    }

    @Override
    public void didEndStoreConnection() {
        this.syncingListener.syncingMainDidEnd(null);
    }

    @Override
    public void storeConnectionDidFail() {
        this.showAlert(getString(R.string.play_store_connection_failed));
    }

    // Private helper methods

    private void configureBackgroundMusic() {
        // A random track is set each time the activity is created, but it plays only if music is
        // enabled in the game settings.
        final AudioPlayer audioPlayer = ApplicationManager.getInstance().getAudioPlayer();
        audioPlayer.setMusic(MusicStreams.randomMusic());
        if (ApplicationManager.getInstance().getGameSettings().isMusicEnabled()) {
            audioPlayer.startMusic();
        }
    }

    /**
     * The bottom bar starts INVISIBLE; updatePaidStatus, called after the first menu push, decides
     * whether it slides in or goes away.
     */
    private void configureUI() {
        this.viewHolder.contentLayout = (ViewGroup) findViewById(R.id.mainLayout);
        this.viewHolder.bottomBar = (BottomBar) findViewById(R.id.mainLayout_bottomBar);
        this.viewHolder.staticMapImageView = (ImageView) findViewById(R.id.main_staticMapImageView);
        this.viewHolder.syncingIndicator = (SyncingIndicator) findViewById(R.id.mainLayout_syncingIndicator);
        this.viewHolder.notificationsView = (NotificationsView) findViewById(R.id.mainLayout_notificationsView);
        this.viewHolder.fullscreenLoadingView = (FullscreenLoadingView) findViewById(R.id.mainLayout_fullscreenLoadingView);
        this.configureMenuFragments();

        this.initializeGameFragment();
        this.viewHolder.bottomBar.setVisibility(View.INVISIBLE);
        this.viewHolder.bottomBar.setDelegate(new BottomBarDelegate());
    }

    /**
     * Both overlays are declared in the layout and found by id. The single-screen one is told to
     * always show its back button.
     */
    private void configureMenuFragments() {
        final FragmentManager fragmentManager = getFragmentManager();
        this.mainMenuOverlayFragment =
            (MenuOverlayFragment) fragmentManager.findFragmentById(R.id.main_menuOverlayFragment);
        this.singleScreenOverlayFragment =
            (MenuOverlayFragment) fragmentManager.findFragmentById(R.id.main_singleScreenOverlayFragment);
        this.getSingleScreenOverlayFragment().setShouldAlwaysShowBackButton(true);
    }

    private void showMainMenu(long delayInMillis) {
        // If the menu stack already has entries, nothing is scheduled, so the main menu is never
        // pushed twice. Otherwise the push happens after the delay, and updatePaidStatus then
        // reveals or hides the bottom bar for the first time.
        if (this.mainMenuOverlayFragment.getMenuStack().size() <= 0) {
            this.viewHolder.contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final MainMenu mainMenu = new MainMenu(mainMenuOverlayFragment);
                    mainMenuOverlayFragment.pushMenu(mainMenu, null);
                    updatePaidStatus();
                }
            }, delayInMillis);
        }
    }

    private void updatePaidStatus() {
        // When ads-free, the bar slides off the bottom, and only after that are ads disabled and
        // the bar made GONE. Otherwise the bar is snapped below the screen, made visible and slid
        // up, with ads enabled once it arrives. Each call in this case restarts the slide-in from
        // the bottom.
        final PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();
        if (premiumModeManager.isAdsFreeUnlocked()) {
            SlidingAnimator.slide(this.viewHolder.bottomBar,
                SlidingAnimator.ViewLocation.BOTTOM, this.viewHolder.contentLayout,
                BOTTOM_BAR_ANIMATION_DURATION_IN_MILLIS, new Runnable() {
                    @Override
                    public void run() {

                        viewHolder.bottomBar.setAdsEnabled(false);
                        viewHolder.bottomBar.setVisibility(View.GONE);
                    }
                }
            );
        } else {
            // Slide in menu bar.
            SlidingAnimator.resetTo(this.viewHolder.bottomBar,
                SlidingAnimator.ViewLocation.BOTTOM, this.viewHolder.contentLayout);
            this.viewHolder.bottomBar.setVisibility(View.VISIBLE);
            SlidingAnimator.slide(this.viewHolder.bottomBar,
                SlidingAnimator.ViewLocation.ORIGIN, this.viewHolder.contentLayout,
                BOTTOM_BAR_ANIMATION_DURATION_IN_MILLIS, new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.bottomBar.setAdsEnabled(true);
                    }
                }
            );
        }
    }

    /**
     * Hides both overlays once a game has started; gameDidStopNotification makes them visible
     * again.
     */
    private void detachMenuFragments() {
        this.mainMenuOverlayFragment.getContentLayout().setVisibility(View.GONE);
        this.singleScreenOverlayFragment.getContentLayout().setVisibility(View.GONE);
    }

    /**
     * The game fragment starts GONE. Its delegate forwards stop and finish events to the two
     * private handlers below.
     */
    private void initializeGameFragment() {
        this.gameFragment = (GameFragment)
            getFragmentManager().findFragmentById(R.id.main_gameFragment);
        this.gameFragment.getContentLayout().setVisibility(View.GONE);
        this.gameFragment.setDelegate(new GameFragment.GameFragmentDelegate() {

            @Override
            public void gameDidStop() {
                gameDidStopNotification();
            }

            @Override
            public void gameDidFinish() {
                gameDidFinishNotification();
            }
        });
    }

    private void startGame(final GameSession gameSession) {
        // The count is checked again because startGame may be reached without a fresh sync. For
        // example, with 5 locations and 10 rounds it only logs, and the game screen stays as
        // syncAndStartGame left it.
        int numberOfLocationsAvailable = gameSession.getCategory().getLocations(false).size();
        int numberOfRoundsRequired = gameSession.getNumberOfRounds();
        if (numberOfLocationsAvailable < numberOfRoundsRequired) {
            Log.error("Not enough locations. " + numberOfLocationsAvailable + " found, "
                + "but " + numberOfRoundsRequired + " required.");
        } else {
            // Clear database caches before starting a new game session.
            ApplicationManager.getInstance().getDatabase().clearCaches();

            // Shown before the pop starts; syncAndStartGame had left it INVISIBLE.
            this.gameFragment.getContentLayout().setVisibility(View.VISIBLE);

            this.mainMenuOverlayFragment.popMenu(new Runnable() {
                @Override
                public void run() {
                    // Runs once the pop finishes. The overlays are hidden and play begins only
                    // after STATIC_MAP_FADE_DURATION, 1000 ms, matching the static-map fade-out
                    // that starts below at the same time as the pop.
                    MainActivity.this.gameFragment.prepareNewGame(gameSession, false);

                    MainActivity.this.viewHolder.contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.detachMenuFragments();
                            MainActivity.this.gameFragment.startGame();
                        }
                    }, MainActivity.STATIC_MAP_FADE_DURATION);
                }
            });
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOutAnimation.setDuration(STATIC_MAP_FADE_DURATION);
            this.viewHolder.staticMapImageView.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Shows both overlays right away and pushes a fresh MainMenu 500 ms later. Unlike
     * showMainMenu, it does not check whether the stack is empty. The static map fades in over
     * 1000 ms, and only when that fade ends are the game's caches cleared and its screen hidden.
     */
    private void gameDidStopNotification() {
        MainActivity.this.mainMenuOverlayFragment.getContentLayout().setVisibility(View.VISIBLE);
        MainActivity.this.singleScreenOverlayFragment.getContentLayout().setVisibility(View.VISIBLE);
        this.viewHolder.contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final MainMenu mainMenu = new MainMenu(MainActivity.this.mainMenuOverlayFragment);
                MainActivity.this.mainMenuOverlayFragment.pushMenu(mainMenu, null);
            }
        }, 500);

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.setDuration(STATIC_MAP_FADE_DURATION);
        fadeInAnimation.setAnimationListener(new AnimationCompletionListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.gameFragment.clearCaches();
                MainActivity.this.gameFragment.getContentLayout().setVisibility(View.GONE);
            }
        });
        this.viewHolder.staticMapImageView.startAnimation(fadeInAnimation);
    }

    private void gameDidFinishNotification() {
        // An interstitial shows only for users without ads-free and only if one is ready. If none
        // is ready, nothing happens here and no new preload is started.
        final PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();
        if (!premiumModeManager.isAdsFreeUnlocked() && this.hasPreloadedInterstitialAd()) {
            this.showPreloadedInterstitialAd();
        }
    }

    /**
     * If an intent is already held, or the activity is not started, no request is made and the
     * completion runs at once, even though no ad may be ready. On "not available" or on error, it
     * retries after 30 s with the same completion, and the completion runs only when an intent
     * finally arrives.
     */
    private void preloadVideoAd(final Runnable completion) {
        if (this.spVideoAdIntent == null && isActivityStarted) {
            Log.debug("Preloading video ad...");
            // Turns off the SDK's own notification after a successful coin request, before asking
            // for video offers.
            SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
            SponsorPayPublisher.getIntentForMBEActivity(this, new SPBrandEngageRequestListener() {
                @Override
                public void onSPBrandEngageOffersAvailable(Intent intent) {
                    Log.debug("Finished preloading video ad.");
                    MainActivity.this.spVideoAdIntent = intent;
                    if (completion != null) {
                        completion.run();
                    }
                }

                @Override
                public void onSPBrandEngageOffersNotAvailable() {
                    Log.debug("No video ad available");
                    viewHolder.contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.preloadVideoAd(completion);
                        }
                    }, AD_RETRY_DELAY_MILLIS);
                }

                @Override
                public void onSPBrandEngageError(String errorMessage) {
                    Log.error("Video ad error: " + errorMessage);
                    viewHolder.contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.preloadVideoAd(completion);
                        }
                    }, AD_RETRY_DELAY_MILLIS);
                }
            });
        } else if (completion != null) {
            completion.run();
        }
    }

    /**
     * There are three paths. A ready video launches, with the reward granted later in
     * onActivityResult. If no video is ready and at least one earlier request failed, a ready
     * interstitial shows and the unlock is granted at once. Otherwise the counter rises, an alert
     * shows and a preload starts. For example, the first tap with no video sets the counter to 1,
     * and a second tap with an interstitial ready unlocks and resets it to 0.
     */
    public void playPreloadedVideoAd(UnlockTabView.BuyMode buyMode) {
        if (this.spVideoAdIntent != null) {
            isDisplayingAd = true;
            this.videoAdBuyMode = buyMode;
            startActivityForResult(this.spVideoAdIntent, VIDEO_AD_ACTIVITY_REQUEST_CODE);
            this.spVideoAdIntent = null;
        }
        else if (this.failedVideoRewardCounter >= 1 && this.hasPreloadedInterstitialAd()) {
            this.isDisplayingAd = true;
            this.showPreloadedInterstitialAd();

            final PremiumModeManager premiumModeManager = ApplicationManager.getInstance().getPremiumModeManager();
            // Unlike onActivityResult, only these two named modes unlock something; any other buy
            // mode gets no product here.
            if (buyMode == UnlockTabView.BuyMode.Learn) {
                premiumModeManager.unlockProductFor1h(PremiumModeManager.Product.LearnMode);
            } else if (buyMode == UnlockTabView.BuyMode.Multiplayer) {
                premiumModeManager.unlockProductFor1h(PremiumModeManager.Product.Multiplayer);
            }
            this.failedVideoRewardCounter = 0;
        } else {  // no video ad available.
            this.failedVideoRewardCounter++;
            Log.error("No preloaded video ad available");
            this.showAlert(this.getString(R.string.no_video_available_alert));

            // Try next time...
            this.preloadVideoAd(null);
        }
    }

    /**
     * Counts only the video intent; the interstitial fallback is not considered.
     */
    public boolean hasPreloadedVideoAd() {
        return this.spVideoAdIntent != null;
    }

    private void preloadInterstitialAd(final Runnable completion) {
        // Same guard and 30 s retry rules as preloadVideoAd, applied to the interstitial intent.
        if (this.spInterstitialAdIntent == null && isActivityStarted) {
            Log.debug("Preloading interstitial ad...");
            SponsorPayPublisher.getIntentForInterstitialActivity(this, new SPInterstitialRequestListener() {
                @Override
                public void onSPInterstitialAdAvailable(Intent intent) {
                    Log.debug("Finished preloading interstitial ad.");
                    MainActivity.this.spInterstitialAdIntent = intent;
                    if (completion != null) {
                        completion.run();
                    }
                }

                @Override
                public void onSPInterstitialAdNotAvailable() {
                    Log.debug("No interstitial ad available");
                    viewHolder.contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.preloadInterstitialAd(completion);
                        }
                    }, AD_RETRY_DELAY_MILLIS);
                }

                @Override
                public void onSPInterstitialAdError(String errorMessage) {
                    Log.error("Interstitial ad error: " + errorMessage);
                    viewHolder.contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.preloadInterstitialAd(completion);
                        }
                    }, AD_RETRY_DELAY_MILLIS);
                }
            });
        } else if (completion != null) {
            completion.run();
        }

        // As fallback, also preload something from Google
        if (this.adMobInterstitial == null) {
            this.adMobInterstitial = new InterstitialAd(this);
            this.adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        }
        if (!this.adMobInterstitial.isLoaded()) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            this.adMobInterstitial.loadAd(adRequest);
        }
    }

    private void showPreloadedInterstitialAd() {
        // Tries the SDK interstitial first, then the AdMob fallback. If neither is ready, it only
        // logs and preloads for the next game.
        if (this.spInterstitialAdIntent != null) {
            this.isDisplayingAd = true;
            startActivityForResult(this.spInterstitialAdIntent, INTERSTITIAL_AD_ACTIVITY_REQUEST_CODE);
            this.spInterstitialAdIntent = null;
        } else if (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded()) {
            // The fallback is not started through startActivityForResult, so onActivityResult
            // never clears the flag for it; the next onStart does.
            this.isDisplayingAd = true;
            Log.warning("Using Admob interstitial as fallback");
            this.adMobInterstitial.show();
        } else {
            Log.error("No preloaded interstitial ad available");
            // Try next game...
            this.preloadInterstitialAd(null);
        }
    }

    private boolean hasPreloadedInterstitialAd() {
        // True when either source can be shown, using the same two checks as
        // showPreloadedInterstitialAd.
        return this.spInterstitialAdIntent != null
            || (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded());
    }

    // Workaround for high CPU usage of ad WebViews: pause/resume timers of all nested WebViews
    private void resumeWebView(ViewGroup v) {
        // Walks the view tree depth-first. A child that is not a ViewGroup throws
        // ClassCastException on the cast, which is caught and printed, so the loop moves on to the
        // next sibling. The warning is logged once for every group visited.
        Log.warning("Workaround for Admob CPU Bug. ALL WebViews now: RESUMED");
        for (int i = 0; i < v.getChildCount(); i++) {
            final View child = v.getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).resumeTimers();
            }
            try {
                resumeWebView((ViewGroup) child);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pauseWebView(ViewGroup v) {
        // Same walk as resumeWebView; onStop calls it only when no ad is being shown.
        Log.warning("Workaround for Admob CPU Bug. ALL WebViews now: PAUSED");
        for (int i = 0; i < v.getChildCount(); i++) {
            final View child = v.getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).pauseTimers();
            }
            try {
                pauseWebView((ViewGroup) child);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // BottomBarDelegate

    private class BottomBarDelegate implements BottomBar.BottomBarDelegate {
        /**
         * Pushes PremiumModeMenu onto the single-screen overlay unless it is already on top, so
         * repeated taps do not stack copies. The click sound plays only when a push happens.
         */
        @Override
        public void premiumButtonWasTapped() {
            MenuOverlayFragment singleFragment = getSingleScreenOverlayFragment();
            if (!(ListUtil.getLastItem(singleFragment.getMenuStack()) instanceof PremiumModeMenu)) {
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.MENU_CLICK);
                PremiumModeMenu premiumModeMenu = new PremiumModeMenu(singleFragment);
                singleFragment.setShouldAlwaysShowBackButton(true);
                singleFragment.pushMenu(premiumModeMenu);
            }
        }
    }

    // RestClientSyncingListener

    private class RestClientSyncingListener implements RestClient.SyncingListener {

        @Override
        public void syncingMainDidStart() {
            // The visibility check makes repeated start events harmless: while the indicator is
            // visible, nothing is done.
            if (viewHolder.syncingIndicator.getVisibility() != View.VISIBLE) {
                viewHolder.syncingIndicator.clearAnimation();
                SlidingAnimator.resetTo(viewHolder.syncingIndicator,
                    SlidingAnimator.ViewLocation.TOP_RIGHT, viewHolder.contentLayout);
                viewHolder.syncingIndicator.setVisibility(View.VISIBLE);
                SlidingAnimator.slide(viewHolder.syncingIndicator,
                    SlidingAnimator.ViewLocation.ORIGIN, viewHolder.contentLayout,
                    SYNCING_INDICATOR_ANIMATION_TIME, null);
            }
        }

        @Override
        public void syncingMainDidEnd(Throwable error) {
            // GONE is set only after the slide-out completes. A second end event during the slide
            // therefore cancels it and starts a new one.
            if (viewHolder.syncingIndicator.getVisibility() != View.GONE) {
                viewHolder.syncingIndicator.clearAnimation();
                SlidingAnimator.slide(viewHolder.syncingIndicator,
                    SlidingAnimator.ViewLocation.TOP_RIGHT, viewHolder.contentLayout,
                    SYNCING_INDICATOR_ANIMATION_TIME, new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.syncingIndicator.setVisibility(View.GONE);
                        }
                    });
            }
            // A server alert is shown only when the device is online and the cause is none of the
            // three socket exceptions; everything else asks the user to connect. For example, a
            // SocketTimeoutException while online still gets the connect alert.
            if (error != null) {
                Log.error("Sync failed: " + error.getLocalizedMessage());
                if (SystemUtil.isOnline()
                    && !(error.getCause() instanceof UnknownHostException)
                    && !(error.getCause() instanceof SocketTimeoutException)
                    && !(error.getCause() instanceof SocketException)) {
                    showAlert(getString(R.string.some_wrong_with_server_alert));
                } else {
                    showAlert(getString(R.string.please_connect_internet_alert));
                }
            }
        }

        /**
         * Location syncs leave the indicator alone; syncAndStartGame shows its own fullscreen
         * loading view for them.
         */
        @Override
        public void syncingLocationsDidStart() { }

        @Override
        public void syncingLocationsDidEnd(Throwable error) { }
    }

    // ViewHolder

    private static class ViewHolder {
        /**
         * These fields are filled by configureUI in onCreate and are null before that runs.
         */
        ViewGroup contentLayout;
        BottomBar bottomBar;
        ImageView staticMapImageView;
        SyncingIndicator syncingIndicator;
        NotificationsView notificationsView;
        FullscreenLoadingView fullscreenLoadingView;
    }
}
