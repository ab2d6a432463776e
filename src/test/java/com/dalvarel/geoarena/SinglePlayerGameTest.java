/*
 * Plays single-player games from the Play tab through the UI. It checks the scores on the result
 * screen, in the stored category statistics and on the Play tab afterwards. A game is ten rounds,
 * each an answer followed by Next. The category passed to answer() is the one being played, so it
 * must match the selected one.
 */
package com.dalvarel.geoarena;

import android.view.View;

import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Single-player games from the Play tab (issue 8).
 */
public class SinglePlayerGameTest extends AppTestCase {

    @Test
    public void mapGameScoresRightWrongAndTimedOutAnswersAndEnds() {
        this.launch();
        final Category countries = this.category("cat-europe-countries");
        this.startGame(R.id.playTab_mapModeButton);
        for (int round = 0; round < 10; round++) {
            // Rounds 0 to 3 are right, 4 to 6 wrong and 7 to 9 timed out.
            this.answer(round < 4 ? Answer.RIGHT : round < 7 ? Answer.WRONG : Answer.TIME_OUT, countries);
            if (round == 7) {
                // The reveal keeps the side bar's last point, not a full bar's 3.
                this.waitUntilShown(R.id.gameNextButton_Button);
                assertEquals("1", this.text(R.id.gameTimer_timeTextView));
            }
            this.tapNext();
        }

        // Four right answers at once earn 3 points each: 12 points in 10 rounds.
        this.waitUntilShown(R.id.gameResult_endRoundButton);
        assertEquals("Countries of Europe", this.text(R.id.gameResult_titleTextView));
        // 12 / 10 gives 1.2, so wrong and timed-out rounds add nothing, even though the timer
        // showed 1 on the reveal.
        assertEquals("1.2", this.text(R.id.gameResult_scoreTextView));
        assertEquals("Average: 1.2", this.text(R.id.gameResult_scoreDescTextView));
        final CategoryUserData userData = ApplicationManager.getInstance().getDatabase().categoryUserData
                .getUserData(ApplicationManager.getInstance().getGameSettings().getCurrentAccount(), countries);
        // Every round counts, answered or not, but only right ones count in the total right.
        assertEquals(10, userData.getTotalRounds());
        assertEquals(4, userData.getTotalRight());
        assertNotNull("The Recent topic sorts by the last-played date", userData.getLastPlayed());

        this.tap(R.id.gameResult_endRoundButton);
        this.idle(2000);
        assertFalse(this.gameFragment().isGameActive());
        assertEquals(View.GONE, this.gameFragment().getContentLayout().getVisibility());
        // Back on the Play tab, the same average and round count show for the category.
        assertEquals("1.2", this.text(R.id.playTab_averageScoreTextView));
        assertEquals("10", this.text(R.id.playTab_roundsPlayedTextView));
    }

    @Test
    public void quizGameInAnotherCategoryReplays() {
        this.launch();
        final Category capitals = this.category("cat-europe-capitals");
        this.selectCategory(R.id.playTab_categoriesListView, "Capitals of Europe");
        this.startGame(R.id.playTab_quizModeButton);
        for (int round = 0; round < 10; round++) {
            // Even rounds right and odd ones wrong: 5 right at 3 points is 15, and 15 / 10 gives
            // the 1.5 below.
            this.answer(round % 2 == 0 ? Answer.RIGHT : Answer.WRONG, capitals);
            this.tapNext();
        }
        this.waitUntilShown(R.id.gameResult_replayButton);
        assertEquals("Capitals of Europe", this.text(R.id.gameResult_titleTextView));
        assertEquals("1.5", this.text(R.id.gameResult_scoreTextView));

        // Replay starts a new game in the same category at round 1.
        this.tap(R.id.gameResult_replayButton);
        this.waitForRound();
        assertEquals("Round 1 of 10", ((com.dalvarel.geoarena.ui.game.widgets.RoundIntroView)
                this.view(R.id.game_roundIntroView)).getTopTitle());
        assertTrue(this.gameFragment().isGameActive());
    }

    @Test
    public void backLeavesARunningGameForTheMenu() {
        this.launch();
        this.startGame(R.id.playTab_mapModeButton);
        this.waitForRound();

        // Back during a game ends the game and returns to the menu without finishing the activity.
        this.activity.onBackPressed();
        this.idle(2000);
        assertFalse(this.gameFragment().isGameActive());
        assertFalse(this.activity.isFinishing());
        assertTrue(this.view(R.id.playTab_mapModeButton).isShown());
        assertEquals(View.GONE, this.gameFragment().getContentLayout().getVisibility());
    }

    @Test
    public void aPlaceIsAnsweredByTheLocationNearestTheTap() {
        this.launch();
        this.selectCategory(R.id.playTab_categoriesListView, "Capitals of Europe");
        this.startGame(R.id.playTab_mapModeButton);
        this.waitForRound();
        final String solution = ((com.dalvarel.geoarena.ui.game.widgets.LocationNameBox)
                this.view(R.id.game_locationNameBox)).getTitle();
        for (com.dalvarel.geoarena.data.models.Location location : this.category("cat-europe-capitals").getLocations(false)) {
            if (location.getTitle().equals(solution)) {
                // Half a degree off the city is nearer to it than to any other capital.
                this.tapMap(new com.mapbox.mapboxsdk.geometry.LatLng(location.getLatitude() + 0.5, location.getLongitude()));
            }
        }
        this.waitUntilShown(R.id.gameNextButton_Button);
        // 3 points, the full score for a right answer, shows that the tap near the place was
        // judged right.
        assertEquals(3, ApplicationManager.getInstance().getDatabase().categoryUserData.getUserData(
                ApplicationManager.getInstance().getGameSettings().getCurrentAccount(),
                this.category("cat-europe-capitals")).getTotalPoints());
    }
}
