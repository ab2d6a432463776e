/*
 * Opens each main-menu tab and each settings screen by tapping, and checks that a view only that
 * screen holds is shown. Both tests walk tables of ids in order, so each row starts from the
 * screen the previous row left.
 */
package com.dalvarel.geoarena;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every menu screen opens from MainActivity with its views (issue 5); the game screen's widgets
 * open in the game tests.
 */
public class ScreensTest extends AppTestCase {

    @Test
    public void everyTabOfTheMainMenuOpens() {
        this.launch();
        // Without purchases, Learn and Multiplayer open on their unlock screens, so the
        // watch-video and buy views mark them.
        final int[][] tabs = {
                {R.id.mainMenu_learnContainer, R.id.unlockTab_watchVideoContainer},
                {R.id.mainMenu_multiplayerContainer, R.id.unlockTab_buyContainer},
                {R.id.mainMenu_challengesButton, R.id.challengesTab_workingHardTextView},
                {R.id.mainMenu_contestsButton, R.id.contestsTab_needsMoreTimeTextView},
                {R.id.mainMenu_playButton, R.id.playTab_quizModeButton},
        };
        for (int[] tab : tabs) {
            this.tap(tab[0]);
            assertTrue(this.view(tab[1]).isShown());
        }
        assertTrue(this.view(R.id.mainLayout_bottomBar).isShown());
    }

    @Test
    public void settingsAboutTermsFeedbackAndTheStoreOpen() {
        this.launch();
        this.tap(R.id.mainMenu_settingsButton);
        this.idle(600);
        assertEquals("Settings", this.text(R.id.menuOverlay_titleTextView));
        assertTrue(this.view(R.id.settingsMenu_restorePurchasesButton).isShown());

        // Each row holds a button, the expected title string and a view of the opened screen;
        // titles without a placeholder ignore the app-name argument.
        final int[][] screens = {
                {R.id.settingsMenu_feedbackButton, R.string.feedback_menu_title, R.id.feedbackMenu_sendFeedbackButton},
                {R.id.settingsMenu_premiumModeButton, R.string.upgrade_geo_arena, R.id.premiumModeMenu_buyAllView},
                {R.id.settingsMenu_aboutButton, R.string.about_app_name_label, R.id.aboutMenu_tosButton},
                {R.id.aboutMenu_tosButton, R.string.tos_menu_title, R.id.termsOfServiceMenu_descriptionTextView},
        };
        // The overlay's own title view is read, not the first view with that id found in the
        // activity.
        final ViewGroup singleScreen = this.activity.getSingleScreenOverlayFragment().getContentLayout();
        for (int[] screen : screens) {
            this.tap(screen[0]);
            this.idle(800);
            assertEquals(this.activity.getString(screen[1], this.activity.getString(R.string.app_name)),
                    ((TextView) singleScreen.findViewById(R.id.menuOverlay_titleTextView)).getText().toString());
            assertTrue(this.view(screen[2]).isShown());
            // About stays open, because the next row's terms button lives on it.
            if (screen[0] != R.id.settingsMenu_aboutButton) {
                // Back to the screen under this one; the terms go back to About.
                this.tap(singleScreen.findViewById(R.id.menuOverlay_backButton));
                this.idle(800);
            }
        }
    }
}
