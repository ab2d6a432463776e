/*
 * Drives the Multiplayer tab through its UI. Each test unlocks the product for an hour, opens the
 * tab and adds players by typing a name and tapping the add button. It then either checks the
 * alerts for bad input or plays a full game and reads the ranking. play() runs ten rounds, each
 * with one turn per entry in the answers map, and picks each turn's answer by the name the turn
 * screen shows, so the map's keys must match the added names exactly. ranking() turns the result
 * screen into "rank. name score" strings that the tests compare as lists.
 */
package com.dalvarel.geoarena;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvarel.geoarena.data.PremiumModeManager;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Player;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Multiplayer games from the Multiplayer tab (issue 10), opened by the test's own unlock call.
 */
public class MultiplayerGameTest extends AppTestCase {

    @Test
    public void playersAreAddedKeptAndRemovedWithTheirAlerts() {
        this.openMultiplayerTab();
        // An empty name is refused with the username alert, so no player exists before the five
        // added below.
        this.addPlayer("");
        assertEquals(this.activity.getString(R.string.enter_username_15_chars_alert), this.text(R.id.notificationsView_message));
        for (String name : new String[]{"Ann", "Ben", "Cy", "Dee", "Eve"}) {
            this.addPlayer(name);
        }
        // Five names fill the list; the sixth is refused with the maximum-players alert, so the
        // cap is five.
        this.addPlayer("Fay");
        assertEquals(this.activity.getString(R.string.maximum_players_alert), this.text(R.id.notificationsView_message));

        // The tab is opened here with a plain tap instead of openMultiplayerTab, so both the
        // hour's unlock and the five players must outlast the restart.
        this.restart();
        this.tap(R.id.mainMenu_multiplayerContainer);
        final ListView players = this.view(R.id.multiplayerTab_playersListView);
        assertEquals(5, players.getCount());
        // The newest player is listed first: row 0 holds Eve, the last one added.
        final View newestRow = players.getChildAt(0);
        assertEquals("Eve", ((TextView) newestRow.findViewById(R.id.listItemPlayer_playerTextView)).getText().toString());
        this.tap(newestRow.findViewById(R.id.listItemPlayer_removePlayerButton));
        assertEquals(4, players.getCount());
        // Ann is still listed after Eve's removal, so adding her again gives the taken-name alert
        // instead of a sixth row.
        this.addPlayer("Ann");
        assertEquals(this.activity.getString(R.string.username_already_taken_alert), this.text(R.id.notificationsView_message));
    }

    @Test
    public void oneIsNotEnoughPlayers() {
        this.openMultiplayerTab();
        this.addPlayer("Ann");
        // A single player cannot start a game; the mode button only shows the two-players alert.
        this.tap(R.id.multiplayerTab_mapModeButton);
        assertEquals(this.activity.getString(R.string.need_at_least_two_players_alert), this.text(R.id.notificationsView_message));
    }

    @Test
    public void threePlayerMapGameRanksEqualScoresTogether() {
        this.openMultiplayerTab();
        for (String name : new String[]{"Ann", "Ben", "Cy"}) {
            this.addPlayer(name);
        }
        final Map<String, Answer> answers = new HashMap<>();
        answers.put("Ann", Answer.RIGHT);
        answers.put("Ben", Answer.RIGHT);
        answers.put("Cy", Answer.WRONG);
        this.play(R.id.multiplayerTab_mapModeButton, this.category("cat-europe-countries"), answers);

        // Players of equal score share a rank, in no set order among them.
        final List<String> ranking = this.ranking();
        // Sorting makes the tied Ann and Ben comparable, and "1. " sorts before "2. ", so Cy stays
        // last; 30 is ten right rounds at 3 points each.
        Collections.sort(ranking);
        assertEquals("[1. Ann 30, 1. Ben 30, 2. Cy 0]", ranking.toString());
    }

    @Test
    public void twoPlayerQuizGameRanksByScore() {
        this.openMultiplayerTab();
        this.addPlayer("Ann");
        this.addPlayer("Ben");
        final Map<String, Answer> answers = new HashMap<>();
        answers.put("Ann", Answer.WRONG);
        answers.put("Ben", Answer.RIGHT);
        this.play(R.id.multiplayerTab_quizModeButton, this.category("cat-europe-countries"), answers);

        // Not sorted: with unequal scores the screen's own order is the ranking, Ben's 30 before
        // Ann's 0.
        assertEquals("[1. Ben 30, 2. Ann 0]", this.ranking().toString());
    }

    private void openMultiplayerTab() {
        this.launch();
        // The unlock must come before the tap, or the tab shows its locked content and the
        // assertion below fails.
        ApplicationManager.getInstance().getPremiumModeManager().unlockProductFor1h(PremiumModeManager.Product.Multiplayer);
        this.tap(R.id.mainMenu_multiplayerContainer);
        assertTrue(this.view(R.id.multiplayerTab_unlockedContainer).isShown());
    }

    private void addPlayer(String name) {
        ((EditText) this.view(R.id.multiplayerTab_addPlayerTextView)).setText(name);
        this.tap(R.id.multiplayerTab_addPlayerButton);
        // Lets the UI take the name and post any alert before the caller reads the notification
        // text.
        this.idle(400);
    }

    /**
     * Ten rounds, each player answering as given in their turns, the order the game picks.
     */
    private void play(int modeButtonId, Category category, Map<String, Answer> answers) {
        this.startGame(modeButtonId);
        for (int round = 0; round < 10; round++) {
            // The game decides whose turn comes next, so the player's name is read from the turn
            // screen rather than taken from the loop index.
            for (int turn = 0; turn < answers.size(); turn++) {
                this.waitUntilShown(R.id.multiplayerStart_contentLayout);
                final String player = this.text(R.id.multiplayerStart_usernameTextView);
                this.tap(R.id.multiplayerStart_contentLayout);
                // Every added player must have an entry in the map, since the answer is looked up
                // by the displayed name.
                this.answer(answers.get(player), category);
            }
            // Pins are checked once, on the first round's reveal, while the Next button shows and
            // the pins are still on the map.
            if (round == 0) {
                this.waitUntilShown(R.id.gameNextButton_Button);
                this.assertPinsStandOnTheirPlaces();
            }
            this.tapNext();
        }
        this.waitUntilShown(R.id.game_multiplayerEndButton);
    }

    /**
     * A pin's needle tip is the bottom of its image; it is drawn on the pin's place.
     */
    private void assertPinsStandOnTheirPlaces() {
        final MapView mapView = this.mapView();
        // Only the first overlay is read; it must hold at least one pin, or the loop below would
        // check nothing.
        final ItemizedIconOverlay pins = mapView.getItemizedOverlays().get(0);
        assertTrue(pins.size() > 0);
        for (int i = 0; i < pins.size(); i++) {
            final Marker pin = pins.getItem(i);
            // Within 1 px, the pin's place must equal its drawing top plus its height: drawn from
            // y 100 with a height of 40, the place is y 140.
            assertEquals(pin.getPositionOnScreen(mapView.getProjection(), null).y,
                    pin.getDrawingPositionOnScreen(mapView.getProjection(), null).y + pin.getHeight(), 1);
        }
    }

    /**
     * The result screen's players in their order: rank, name and score.
     */
    private List<String> ranking() {
        final List<String> ranking = new ArrayList<>();
        final ViewGroup resultView = this.view(R.id.game_multiplayerResultView);
        for (int row = 0; row < resultView.getChildCount(); row++) {
            final ViewGroup rowView = (ViewGroup) resultView.getChildAt(row);
            // A result row can hold several players, for example a shared rank, so both levels are
            // walked in screen order.
            for (int i = 0; i < rowView.getChildCount(); i++) {
                final View user = rowView.getChildAt(i);
                ranking.add(((TextView) user.findViewById(R.id.gameMultiplayerResultUser_rankTextView)).getText() + " "
                        + ((TextView) user.findViewById(R.id.gameMultiplayerResultUser_playerNameTextView)).getText() + " "
                        + ((TextView) user.findViewById(R.id.gameMultiplayerResultUser_scoreTextView)).getText());
            }
        }
        return ranking;
    }
}
