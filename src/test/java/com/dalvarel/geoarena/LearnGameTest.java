/*
 * Plays one learn game end to end and checks how answers move places between boxes, then checks
 * the locked tab and a timed unlock. Learn mode is unlocked by calling the premium manager
 * directly, so no purchase flow is involved.
 */
package com.dalvarel.geoarena;

import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.ui.game.widgets.RoundIntroView;
import com.echo.holographlibrary.PieGraph;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Learn games from the Learn tab (issue 9), opened by the test's own unlock call.
 */
public class LearnGameTest extends AppTestCase {

    @Test
    public void answersMoveLocationsBetweenBoxesAndTheNextGameAsksTheBoxFurthestBehind() {
        this.launch();
        // Unlocked before the tab opens, so the tab shows its category list instead of the unlock
        // panel.
        ApplicationManager.getInstance().getPremiumModeManager().unlockProductFor1h(PremiumModeManager.Product.LearnMode);
        this.tap(R.id.mainMenu_learnContainer);
        this.selectCategory(R.id.learnTab_categoriesListView, "States of the USA");
        final Category states = this.category("cat-us-states");

        // Every one of the 14 states is unlearned: box 0 holds them all.
        this.startGame(R.id.learnTab_quizModeButton);
        this.waitUntilShown(R.id.learnBox_topTitleTextView);
        assertEquals("Box 0", this.text(R.id.learnBox_topTitleTextView));
        for (int round = 0; round < 14; round++) {
            // Rounds 0 to 10 are answered right and 11 to 13 wrong, which gives 11 right and 3
            // wrong, one round per state.
            this.answer(round < 11 ? Answer.RIGHT : Answer.WRONG, states);
            this.tapNext();
        }
        this.waitUntilShown(R.id.gameResult_endRoundButton);
        assertEquals("14 places learned", this.text(R.id.gameResult_subTitleTextView));
        assertFalse("A learn game has no replay", this.view(R.id.gameResult_replayButton).isShown());
        // 11 right once of 14: 22 of 42 points, grade 3.
        assertEquals("3", this.text(R.id.gameResult_scoreTextView));

        this.tap(R.id.gameResult_endRoundButton);
        // Ending the game returns to the menu, and this idle lets it settle before the category is
        // chosen again.
        this.idle(2000);
        this.selectCategory(R.id.learnTab_categoriesListView, "States of the USA");
        this.idle(500);
        assertEquals("3", this.text(R.id.learnTab_scoreTextView));
        final PieGraph boxes = this.view(R.id.learnTab_scoreGraph);
        // The test expects no state left in box 0, the 3 wrong ones in box 1 and the 11 right ones
        // in box 2.
        assertEquals(0f, boxes.getSlice(0).getValue(), 0.01f);
        assertEquals(3f, boxes.getSlice(1).getValue(), 0.01f);
        assertEquals(11f, boxes.getSlice(2).getValue(), 0.01f);

        // The three wrong ones are now furthest behind, in box 1.
        this.startGame(R.id.learnTab_mapModeButton);
        this.waitUntilShown(R.id.learnBox_topTitleTextView);
        // The next game starts from box 1, the lowest box that is not empty.
        assertEquals("Box 1", this.text(R.id.learnBox_topTitleTextView));
        this.waitForRound();
        // Only the three places in box 1 are asked, so the game has 3 rounds.
        assertEquals("Round 1 of 3", ((RoundIntroView) this.view(R.id.game_roundIntroView)).getTopTitle());
    }

    @Test
    public void lockedTabShowsTheUnlockPanelAndATimedUnlockItsTimeLeft() {
        this.launch();
        this.tap(R.id.mainMenu_learnContainer);
        assertTrue(this.view(R.id.learnTab_lockedContainer).isShown());
        // While the tab is locked, the learn-mode time indicator is hidden.
        assertFalse(this.view(R.id.mainMenu_timeIndicatorLearnMode).isShown());

        ApplicationManager.getInstance().getPremiumModeManager().unlockProductFor1h(PremiumModeManager.Product.LearnMode);
        // A short idle lets the tab react to the unlock.
        this.idle(200);
        assertTrue(this.view(R.id.learnTab_unlockedContainer).isShown());
        // Shortly after a one-hour unlock the expected text is 59m, so the display counts only
        // whole minutes of the time left.
        assertEquals("59m", this.text(R.id.mainMenu_timeIndicatorLearnMode));
    }
}
