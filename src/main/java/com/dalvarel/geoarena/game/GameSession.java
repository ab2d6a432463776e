/*
 * Holds the state of one game: the players, game mode, questions mode and category, a lazily built
 * list of locations, the current round index and a queue of players still to answer in this round.
 * A caller reads getCurrentPlayer and getCurrentLocation and reports the answer through
 * finishRoundForCurrentPlayer, which dequeues that player, records the score on the Player and
 * persists it to the database. The caller then calls advanceToNextRound. Non-learn games draw ten
 * distinct random locations, while learn mode uses the category's learn locations, shuffled, so
 * its round count equals that list's size. resetRounds clears progress and player stats for a
 * replay.
 */
package com.dalvarel.geoarena.game;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.data.models.Player;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.galtatro.commons.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GameSession {

    /**
     * Number of rounds in Singleplayer and Multiplayer games, and also the minimum number of
     * category locations needed to build their location list.
     */
    private static final int ROUNDS_PER_GAME = 10;

    private final GameMode gameMode;
    private final QuestionsMode questionsMode;
    private final Category category;
    private final List<Player> players;

    /**
     * Built on the first call to getLocationsList and cleared by resetRounds; null means no
     * locations have been chosen yet.
     */
    private List<Location> locationsForGame = null;
    /**
     * Players yet to answer in the current round, in shuffled order; index 0 is the current
     * player.
     */
    private List<Player> playersLeftForRound = null;

    private int currentRound = 0;
    /**
     * Incremented on every advanceToNextRound; resetRounds can keep it across a restart.
     */
    private int locationsLearned = 0;

    /**
     * Cached lazily by getCurrentLearnBox and refreshed whenever the learn-mode location list is
     * built.
     */
    private LocationUserData.Box currentLearnBox = null;

    private GameSession(List<Player> players, GameMode gameMode, QuestionsMode questionsMode, Category category,
                        boolean preCacheLocations) {
        // Copies the list so later changes to the caller's list do not change the session's
        // players.
        this.players = new ArrayList<>(players);
        this.gameMode = gameMode;
        this.questionsMode = questionsMode;
        this.category = category;

        // Must run before anything reads playersLeftForRound, which would otherwise still be null;
        // it also resets every player's stats.
        resetRounds(false);

        // Pre-builds the random location list only when enough locations exist, so construction
        // never triggers the error log in getLocationsList; learn mode always builds its list
        // lazily.
        if (gameMode != GameMode.Learn && preCacheLocations) {
            List<Location> locationsList = getCategory().getLocations(false);
            if (locationsList.size() >= ROUNDS_PER_GAME) {
                getLocationsList();
            }
        }
    }

    public GameSession(final QuestionsMode questionsMode, final Category category, final boolean isLearning) {
        this(questionsMode, category, isLearning, true);
    }

    public GameSession(final QuestionsMode questionsMode, final Category category, final boolean isLearning,
                       boolean preCacheLocations) {
        // Single-player sessions use one Player with an empty name; isLearning chooses Learn
        // instead of Singleplayer.
        this(Arrays.asList(new Player("")), isLearning ? GameMode.Learn : GameMode.Singleplayer, questionsMode,
                category, preCacheLocations);
    }

    public GameSession(List<Player> players, final QuestionsMode questionsMode, final Category category) {
        this(players, GameMode.Multiplayer, questionsMode, category, true);
    }

    public GameSession(List<Player> players, final QuestionsMode questionsMode, final Category category,
                       boolean preCacheLocations) {
        this(players, GameMode.Multiplayer, questionsMode, category, preCacheLocations);
    }

    public List<Player> getPlayers() {
        return players;
    }

    /**
     * Creates a fresh session with the same settings and always precaches; it shares the same
     * Player objects, whose stats the new session's constructor resets.
     */
    public GameSession duplicateSession() {
        return new GameSession(players, gameMode, questionsMode, category, true);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public QuestionsMode getQuestionsMode() {
        return questionsMode;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Places categories are answered by picking among options; every other category type needs a
     * manual mark on the map.
     */
    public LocationMarkerMode getLocationMarkerMode() {
        return getCategory().getType() == Category.CategoryType.Places ? LocationMarkerMode.MultipleChoice :
                LocationMarkerMode.ManualMark;
    }

    public LocationUserData.Box getCurrentLearnBox() {
        if (currentLearnBox == null) {
            currentLearnBox = getCategory().getLearnBox();
        }
        return currentLearnBox;
    }

    public int getLocationsLearned() {
        return locationsLearned;
    }

    /**
     * Builds the list once and afterwards returns the cached list. With fewer than ten locations a
     * non-learn game caches an empty list, so the error is logged once. Learn mode returns a new
     * empty list without caching it, so it retries and logs again on each call.
     */
    public List<Location> getLocationsList() {
        if (locationsForGame == null) {
            if (gameMode != GameMode.Learn) {
                final List<Location> locations = getCategory().getLocations(false);
                if (locations.size() < ROUNDS_PER_GAME) {
                    Log.error("Not enough locations available. (Locations: " + locations.size() + ", rounds: " +
                            ROUNDS_PER_GAME + ")");
                    locationsForGame = new ArrayList<>();
                    return locationsForGame;
                }

                Log.debug("Creating a random list of " + ROUNDS_PER_GAME + " locations...");
                locationsForGame = new ArrayList<>();
                final Random randomGenerator = new Random();
                // Draws random indices and skips repeats until ten distinct locations are
                // collected; with exactly ten available, the last pick can take many draws.
                while (locationsForGame.size() < ROUNDS_PER_GAME) {
                    final int randomInt = randomGenerator.nextInt(locations.size());
                    final Location randomLocation = locations.get(randomInt);
                    if (!locationsForGame.contains(randomLocation)) {
                        locationsForGame.add(randomLocation);
                    }
                }
            } else {
                // Learn Mode
                currentLearnBox = getCategory().getLearnBox();
                final List<Location> locations = getCategory().getLocations(true);
                if (locations.size() < 1) {
                    Log.error("Not enough locations available for learn mode . (Locations: " + locations.size());
                    return new ArrayList<>();
                }
                // Shuffles the list from the category in place and keeps it as the round order.
                Collections.shuffle(locations);
                locationsForGame = locations;
            }
        }
        return locationsForGame;
    }

    public Location getCurrentLocation() {
        final Location currentLocation;
        // Logs and returns null once the round index reaches the end of the list, e.g. round 10 of
        // a ten-location game, or any round when the list is empty.
        if (getCurrentRound() >= getLocationsList().size()) {
            Log.error("Not enough locations for current round number: " + getCurrentRound());
            currentLocation = null;
        } else {
            currentLocation = getLocationsList().get(getCurrentRound());
        }
        return currentLocation;
    }

    public int getNumberOfRounds() {
        // Non-learn games report ten rounds even when their location list came out empty; learn
        // mode's count follows the number of learn locations.
        return gameMode != GameMode.Learn ? ROUNDS_PER_GAME : getLocationsList().size();
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int getRoundsLeft() {
        // E.g. ten rounds at current round 3 leaves 7.
        return getNumberOfRounds() - getCurrentRound();
    }

    /**
     * Restarts at round zero and forces a new location draw on the next access; true keeps the
     * learned counter, false zeroes it.
     */
    public void resetRounds(boolean keepLearnedLocations) {
        currentRound = 0;
        locationsForGame = null;
        locationsLearned = keepLearnedLocations ? locationsLearned : 0;

        for (Player player : players) {
            player.resetStats();
        }

        generatePlayerListForRound();
    }

    public boolean isLastRound() {
        // With ten rounds this is true from round index 9 onward.
        return getCurrentRound() >= getNumberOfRounds() - 1;
    }

    public boolean isGameFinished() {
        return getCurrentRound() >= getNumberOfRounds();
    }

    public boolean hasPlayersLeftForRound() {
        return playersLeftForRound.size() > 0;
    }

    public Player getCurrentPlayer() {
        return hasPlayersLeftForRound() ? playersLeftForRound.get(0) : null;
    }

    /**
     * Stores the map coordinates on the current player before scoring; logs and ignores the call
     * when every player has already answered.
     */
    public void finishRoundForCurrentPlayer(LatLng latLng, GameScore score, long timeNeeded) {
        if (hasPlayersLeftForRound()) {
            final Player player = getCurrentPlayer();
            player.setLatLng(latLng);
            finishRoundForPlayer(player, score, timeNeeded);
        } else {
            Log.error("No more players left to finish rounds for.");
        }
    }

    /**
     * Variant that stores a chosen location instead of coordinates on the current player.
     */
    public void finishRoundForCurrentPlayer(Location location, GameScore score, long timeNeeded) {
        if (hasPlayersLeftForRound()) {
            final Player player = getCurrentPlayer();
            player.setLocation(location);
            finishRoundForPlayer(player, score, timeNeeded);
        } else {
            Log.error("No more players left to finish rounds for.");
        }
    }

    public void advanceToNextRound() {
        // Refills the queue with all players in a new shuffled order and drops any who had not yet
        // answered.
        currentRound += 1;
        locationsLearned += 1;
        generatePlayerListForRound();
    }

    @Override
    public String toString() {
        return "GameSession{" +
                "questionsMode=" + questionsMode +
                ", category=" + category +
                '}';
    }

    // Private Methods

    private void finishRoundForPlayer(Player player, GameScore score, long timeNeeded) {
        // Removing index 0 is correct because both callers pass getCurrentPlayer, which is the
        // head of the queue.
        playersLeftForRound.remove(0);
        player.addRoundData(score.value(), timeNeeded);

        // Must run before the round advances, because saving looks up the location for the current
        // round.
        saveUserDataForRound(score, timeNeeded);
    }

    /**
     * Persists results for the current account rather than per player: Singleplayer updates
     * account, category and location statistics, Learn updates only the location's learn data, and
     * Multiplayer only stamps the last-played date; all three records are saved in every mode.
     */
    private void saveUserDataForRound(GameScore score, long timeNeeded) {
        final Database database = ApplicationManager.getInstance().getDatabase();
        final Account currentAccount = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        final CategoryUserData categoryUserData = database.categoryUserData.getUserData(currentAccount, getCategory());
        final LocationUserData locationUserData = database.locationUserData.getUserData(currentAccount,
                getCurrentLocation());
        if (getGameMode() == GameMode.Singleplayer) {
            currentAccount.addRoundData(timeNeeded);
            categoryUserData.addRoundData(score.value(), timeNeeded);
            locationUserData.addRoundData(score.value());
        } else if (getGameMode() == GameMode.Learn) {
            locationUserData.addLearnRoundData(score.value());
        }
        locationUserData.setLastPlayed(new Date());
        currentAccount.save(database);
        categoryUserData.save(database);
        locationUserData.save(database);
    }

    private void generatePlayerListForRound() {
        playersLeftForRound = new ArrayList<>(players);
        // Shuffles so the turn order inside each round is random.
        Collections.shuffle(playersLeftForRound);
    }

    // INNER CLASSES

    public static enum LocationMarkerMode {
        MultipleChoice,
        ManualMark
    }

}
