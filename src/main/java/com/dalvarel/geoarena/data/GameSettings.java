/*
 * Persists user preferences for sound, music, last tab and current account id through the shared
 * PersistentSettings singleton, one string key per setting. The flag and tab getters write a
 * default on first read, so the read that follows always finds a key. The account getter resolves
 * the stored id against the accounts table of the application database. All public methods
 * synchronize on this instance, so a check-then-write default cannot interleave with a setter on
 * the same object.
 */
package com.dalvarel.geoarena.data;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.models.Account;
import com.galtatro.android.mkcommons.PersistentSettings;

/**
 * Class to store and read application settings.
 */
public class GameSettings {
    private static final String PREFERENCES_KEY_IS_SOUND_ENABLED = "isSoundEnabled";
    private static final String PREFERENCES_KEY_IS_MUSIC_ENABLED = "isMusicEnabled";
    private static final String PREFERENCES_KEY_LAST_USED_TAB = "lastUsedTab";
    private static final String PREFERENCES_KEY_CURRENT_ACCOUNT_ID = "currentAccountId";

    public synchronized boolean isSoundEnabled() {
        // On first launch the key is absent, so sound defaults to enabled and that default is
        // stored before being read back; music below follows the same pattern.
        if (!PersistentSettings.getInstance().hasKey(PREFERENCES_KEY_IS_SOUND_ENABLED))
            setSoundEnabled(true);

        return PersistentSettings.getInstance().getBoolean(PREFERENCES_KEY_IS_SOUND_ENABLED);
    }

    public synchronized void setSoundEnabled(boolean isEnabled) {
        PersistentSettings.getInstance().setBoolean(PREFERENCES_KEY_IS_SOUND_ENABLED, isEnabled);
    }

    public synchronized boolean isMusicEnabled() {
        if (!PersistentSettings.getInstance().hasKey(PREFERENCES_KEY_IS_MUSIC_ENABLED))
            setMusicEnabled(true);

        return PersistentSettings.getInstance().getBoolean(PREFERENCES_KEY_IS_MUSIC_ENABLED);
    }

    public synchronized void setMusicEnabled(boolean isEnabled) {
        PersistentSettings.getInstance().setBoolean(PREFERENCES_KEY_IS_MUSIC_ENABLED, isEnabled);
    }

    /**
     * Returns null when no account id has been stored yet; otherwise the result is whatever the
     * database lookup yields for that id.
     */
    public synchronized Account getCurrentAccount() {
        Account account = null;
        if (PersistentSettings.getInstance().hasKey(PREFERENCES_KEY_CURRENT_ACCOUNT_ID)) {
            String currentAccountId = PersistentSettings.getInstance().getString(PREFERENCES_KEY_CURRENT_ACCOUNT_ID);
            account = ApplicationManager.getInstance().getDatabase().accounts.getByAccountId(currentAccountId);
        }

        return account;
    }

    public synchronized void setCurrentAccount(Account account) {
        // Only the account id is persisted, not the object itself; a null account throws a
        // NullPointerException here.
        setCurrentAccountId(account.getAccountId());
    }

    public synchronized String getLastUsedTab() {
        // The tab setting defaults to an empty string, which is written once so later reads skip
        // this branch.
        if (!PersistentSettings.getInstance().hasKey(PREFERENCES_KEY_LAST_USED_TAB))
            setLastUsedTab("");

        return PersistentSettings.getInstance().getString(PREFERENCES_KEY_LAST_USED_TAB);
    }

    public synchronized void setLastUsedTab(String lastUsedTab) {
        PersistentSettings.getInstance().setString(PREFERENCES_KEY_LAST_USED_TAB, lastUsedTab);
    }

    private void setCurrentAccountId(String accountId) {
        PersistentSettings.getInstance().setString(PREFERENCES_KEY_CURRENT_ACCOUNT_ID, accountId);
    }

}
