/*
 * Checks app-wide services end to end through the running activity: the account made at first
 * start and whether it survives a restart, the sound and music switches and their stored state,
 * the About menu button that opens a web page, and the release check against the server URL. Each
 * test launches MainActivity through AppTestCase, and logged scans Robolectric's captured log to
 * see what the app did.
 */
package com.dalvarel.geoarena;

import android.content.Intent;

import com.dalvarel.geoarena.data.models.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApplicationManager, ReleaseConfiguration, SupportHelper and the audio player (issue 6).
 */
public class AppServicesTest extends AppTestCase {

    @Test
    public void theFirstStartCreatesOneAccountThatARestartFinds() {
        this.launch();
        final Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        assertNotNull(account);
        // The first account's id is expected to be the REST client's device UUID.
        assertEquals(ApplicationManager.getInstance().getRestClient().getDeviceUUID(), account.getAccountId());

        this.restart();
        assertEquals(account.getAccountId(), ApplicationManager.getInstance().getGameSettings().getCurrentAccount().getAccountId());
        // A second launch must reuse the stored account instead of adding one, so exactly one row
        // exists.
        assertEquals(1, ApplicationManager.getInstance().getDatabase().accounts.getAll().size());
    }

    @Test
    public void soundAndMusicButtonsSwitchKeepTheirStateAndStopOrStartTheMusic() {
        this.launch();
        this.openSettings();
        this.tap(R.id.settingsMenu_soundButton);
        // Cleared between the two taps so the check below sees only lines logged by the music
        // button.
        ShadowLog.clear();
        this.tap(R.id.settingsMenu_musicButton);
        assertEquals("Sound: off", this.text(R.id.settingsMenu_soundButton));
        assertEquals("Music: off", this.text(R.id.settingsMenu_musicButton));
        assertTrue(this.logged("Stopping music"));

        // Cleared before the relaunch so the check below covers only what the new start logs.
        ShadowLog.clear();
        this.restart();
        assertFalse("Music stays off at the next start", this.logged("Starting music"));
        this.openSettings();
        assertEquals("Sound: off", this.text(R.id.settingsMenu_soundButton));
        // Music was stored as off, so this tap turns it on, and the app must log that the music is
        // starting.
        this.tap(R.id.settingsMenu_musicButton);
        assertEquals("Music: on", this.text(R.id.settingsMenu_musicButton));
        assertTrue(this.logged("Starting music"));
    }

    @Test
    public void theAboutMenusSupportButtonOpensTheSupportPage() {
        this.launch();
        this.tap(R.id.menuOverlay_aboutButton);
        // The menu needs time to change before the About buttons are shown, and tap asserts
        // isShown.
        this.idle(600);
        this.tap(R.id.aboutMenu_facebookButton);
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // returns the one the tap asked for.
        final Intent intent = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Compared with the exact configured page string, so changing that setting changes this
        // expectation.
        assertEquals("YOUR_SUPPORT_PAGE_URL", intent.getDataString());
    }

    @Test
    public void aBuildWithTheServerOnLocalhostIsNotReadyForRelease() {
        this.launch();
        assertFalse(ReleaseConfiguration.isReadyForRelease(this.activity));
        // Relies on SERVER_BASE_URL pointing at localhost, the same URL whose port AppTestCase
        // gives the game server.
        assertTrue(this.logged("Not ready for release: the server is on localhost (" + ReleaseConfiguration.SERVER_BASE_URL + ")."));
    }

    private void openSettings() {
        this.tap(R.id.mainMenu_settingsButton);
        this.idle(600);
    }

    /**
     * Whether the app logged a line that begins with the message.
     */
    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches only under the tag Log and only by prefix, so a message with more text after
            // it still counts.
            if (item.tag.equals("Log") && item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
