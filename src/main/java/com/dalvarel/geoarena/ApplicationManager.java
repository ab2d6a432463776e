/*
 * Holds the app-wide services and makes sure a current account exists at start. Each getter
 * creates its object on the first call, under the instance lock, and hands back the same object
 * afterwards. getInstance returns the Application only once onCreate has stored it; any call
 * before that gets null. onCreate registers the Application with the Android helper, turns on the
 * database caches and then ensures an account, which itself goes through the settings, rest client
 * and database getters.
 */
package com.dalvarel.geoarena;

import android.app.Application;

import com.dalvarel.geoarena.audio.AudioPlayer;
import com.dalvarel.geoarena.data.GameSettings;
import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.RestClient;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.ui.UITheme;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

/**
 * The app's Application. It hands out one of each service, made when first asked for, and makes
 * sure a current account exists before the first screen reads it.
 */
public class ApplicationManager extends Application {

    /**
     * Set in onCreate and never cleared; null before onCreate runs.
     */
    private static ApplicationManager instance = null;

    private Database database = null;
    private GameSettings gameSettings = null;
    private RestClient restClient = null;
    private PremiumModeManager premiumModeManager = null;
    private AudioPlayer audioPlayer = null;
    private UITheme uiTheme = null;

    public static ApplicationManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so code reached from the rest of onCreate can already call getInstance.
        instance = this;
        // Everything below reaches resources and settings through Android, so it comes first.
        Android.setApplication(this);

        // MainActivity clears these caches before each game; nothing else turns them on.
        this.getDatabase().setCacheEnabled(true);
        this.createAccountIfNeeded();
    }

    /**
     * The getters are synchronized, so two threads asking at once cannot each create their own
     * object; RestClient, for one, reaches the database from its worker threads.
     */
    public synchronized Database getDatabase() {
        if (this.database == null) {
            this.database = new Database();
        }
        return this.database;
    }

    public synchronized GameSettings getGameSettings() {
        if (this.gameSettings == null) {
            this.gameSettings = new GameSettings();
        }
        return this.gameSettings;
    }

    public synchronized RestClient getRestClient() {
        if (this.restClient == null) {
            this.restClient = new RestClient();
        }
        return this.restClient;
    }

    public synchronized PremiumModeManager getPremiumModeManager() {
        if (this.premiumModeManager == null) {
            this.premiumModeManager = new PremiumModeManager();
        }
        return this.premiumModeManager;
    }

    public synchronized AudioPlayer getAudioPlayer() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new AudioPlayer();
        }
        return this.audioPlayer;
    }

    public synchronized UITheme getUiTheme() {
        if (this.uiTheme == null) {
            this.uiTheme = new UITheme();
        }
        return this.uiTheme;
    }

    /**
     * The first start has no account, yet the premium checks on the first screen read it. A local
     * account keyed by the device's id is made and kept as the current one; later starts find it.
     */
    private void createAccountIfNeeded() {
        final GameSettings settings = this.getGameSettings();
        if (settings.getCurrentAccount() == null) {
            // getDeviceUUID creates and persists the id on its first call, so the account made
            // here keeps the same id on later starts.
            final String deviceUUID = this.getRestClient().getDeviceUUID();
            final Account account = new Account("", "", deviceUUID, deviceUUID);
            // The account is saved first and only then made current.
            account.save(this.getDatabase());
            settings.setCurrentAccount(account);
            Log.info("Created the local account " + deviceUUID);
        }
    }
}
