/*
 * Drives one game on the map. prepareNewGame resets the session and the screen, and startGame
 * begins play. Each round then goes from intro to answering, reveal and the next button, until
 * GameSession reports the game finished. isGameActive and isAnswering gate every user callback, so
 * taps, the timer's end and delayed runnables do nothing outside their phase; stopGame clears both
 * flags and drops the handler's pending posts. Answers come from map taps, quiz buttons or the
 * timer's end; each is scored with the timer's current GameScore or ZERO_POINTS and handed to the
 * session, and the delegate hears when a game stops or finishes.
 */
package com.dalvarel.geoarena.ui.game;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.audio.Voices;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.Player;
import com.dalvarel.geoarena.game.GameMode;
import com.dalvarel.geoarena.game.GameScore;
import com.dalvarel.geoarena.game.GameSession;
import com.dalvarel.geoarena.game.QuestionsMode;
import com.dalvarel.geoarena.ui.game.map.MapViewUtil;
import com.dalvarel.geoarena.ui.game.widgets.GameMultiplayerResultView;
import com.dalvarel.geoarena.ui.game.widgets.GameResultView;
import com.dalvarel.geoarena.ui.game.widgets.LearnBoxView;
import com.dalvarel.geoarena.ui.game.widgets.LocationDescriptionMarker;
import com.dalvarel.geoarena.ui.game.widgets.LocationNameBox;
import com.dalvarel.geoarena.ui.game.widgets.MapQuizButtons;
import com.dalvarel.geoarena.ui.game.widgets.MultiplayerMarker;
import com.dalvarel.geoarena.ui.game.widgets.MultiplayerStartView;
import com.dalvarel.geoarena.ui.game.widgets.NextButton;
import com.dalvarel.geoarena.ui.game.widgets.RoundIntroView;
import com.dalvarel.geoarena.ui.game.widgets.RoundResultView;
import com.dalvarel.geoarena.ui.game.widgets.SmallIngameHeader;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.animation.FadingAnimator;
import com.galtatro.commons.Log;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game screen. It plays a GameSession round by round on the map: single-player, learn and
 * multiplayer games, in map or quiz mode.
 */
public class GameFragment extends Fragment {

    /**
     * The length of every round, and also the time recorded for a player whose time ran out.
     */
    private static final int ROUND_TIME_IN_MILLIS = 20000;
    /**
     * The intro stays as long as the timer waits before it runs, so play begins as it goes.
     */
    private static final int INTRO_DURATION_IN_MILLIS = 2000;
    /**
     * How long the learn box shows before the first turn begins.
     */
    private static final int LEARN_BOX_DURATION_IN_MILLIS = 2500;
    private static final int FADE_DURATION_IN_MILLIS = 300;
    /**
     * Handed to the next button's animation each time the button is shown.
     */
    private static final int NEXT_BUTTON_DURATION_IN_MILLIS = 8000;

    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Runs the delayed steps of a game, so stopping a game can drop the ones still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Optional; every call to it is null-checked.
     */
    private GameFragmentDelegate delegate = null;
    private GameTimerSideBar timerSideBar = null;
    private GameSession gameSession = null;
    private boolean isGameActive = false;
    /**
     * True while the current player may answer: from the end of the intro until an answer is
     * given or the time has run out.
     */
    private boolean isAnswering = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        this.viewHolder.contentLayout = (ViewGroup) inflater.inflate(R.layout.fragment_game, container, false);
        // configureUI looks its views up in the inflated layout, so it must come after the
        // inflation.
        this.configureUI();
        return this.viewHolder.contentLayout;
    }

    public ViewGroup getContentLayout() {
        return this.viewHolder.contentLayout;
    }

    public void setDelegate(GameFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * True from startGame until the game is left, by its end button or by Back.
     */
    public boolean isGameActive() {
        return this.isGameActive;
    }

    /**
     * Readies the screen and the session for a new game; the session's rounds are reset with the
     * given flag.
     */
    public void prepareNewGame(GameSession gameSession, boolean keepLearnedLocations) {
        this.gameSession = gameSession;
        gameSession.resetRounds(keepLearnedLocations);
        this.isAnswering = false;
        // The timer is stopped and the overlays hidden so that nothing from a previous game
        // carries over, such as a paused timer or a shown result.
        this.timerSideBar.stopTimer();
        this.hideOverlays();
        this.clearMap();

        final Category category = gameSession.getCategory();
        this.viewHolder.smallIngameHeader.setTitle(category.getTitle());
        this.viewHolder.smallIngameHeader.setBackgroundColor(this.color(R.color.j_blue));
        // The map starts framed on the category's whole area.
        this.viewHolder.mapView.zoomToBoundingBox(category.getBoundingBox(), true, true, true);
    }

    public void startGame() {
        Log.debug("Starting game " + this.gameSession);
        // Set before the first step, because nextRound and replayGame refuse to act while this is
        // false.
        this.isGameActive = true;
        if (this.gameSession.getGameMode() == GameMode.Learn) {
            this.showLearnBox();
        } else {
            this.startTurn();
        }
    }

    public void backButtonTapped() {
        Log.debug("Game left by the back button.");
        this.stopGame();
    }

    /**
     * Drops the map's markers and overlays and the session, once the screen is no longer shown.
     */
    public void clearCaches() {
        this.clearMap();
        // The session is dropped, so prepareNewGame must run again before startGame, which reads
        // the session.
        this.gameSession = null;
    }

    // Configuration

    private void configureUI() {
        final ViewGroup layout = this.viewHolder.contentLayout;
        this.viewHolder.mapContainer = (ViewGroup) layout.findViewById(R.id.game_mapContainer);
        this.viewHolder.timerContainer = (ViewGroup) layout.findViewById(R.id.game_timerContainer);
        this.viewHolder.smallIngameHeader = (SmallIngameHeader) layout.findViewById(R.id.game_smallIngameHeader);
        this.viewHolder.locationNameBox = (LocationNameBox) layout.findViewById(R.id.game_locationNameBox);
        this.viewHolder.mapQuizButtons = (MapQuizButtons) layout.findViewById(R.id.game_mapQuizButtons);
        this.viewHolder.nextButton = (NextButton) layout.findViewById(R.id.game_nextButton);
        this.viewHolder.roundIntroView = (RoundIntroView) layout.findViewById(R.id.game_roundIntroView);
        this.viewHolder.roundResultView = (RoundResultView) layout.findViewById(R.id.game_roundResultView);
        this.viewHolder.learnBoxView = (LearnBoxView) layout.findViewById(R.id.game_learnBoxView);
        this.viewHolder.multiplayerStartView = (MultiplayerStartView) layout.findViewById(R.id.game_multiplayerStartView);
        this.viewHolder.gameResultView = (GameResultView) layout.findViewById(R.id.game_gameResultView);
        this.viewHolder.multiplayerResultLayout = (ViewGroup) layout.findViewById(R.id.game_multiplayerResultLayout);
        this.viewHolder.multiplayerResultView =
                (GameMultiplayerResultView) layout.findViewById(R.id.game_multiplayerResultView);

        // The map view is created in code and added to fill its container.
        this.viewHolder.mapView = MapViewUtil.createMapView(this.getActivity(), R.raw.map_tiles);
        this.viewHolder.mapContainer.addView(this.viewHolder.mapView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MapViewUtil.centerMapView(this.viewHolder.mapView);

        this.timerSideBar = new GameTimerSideBar(this.getActivity(), this.viewHolder.timerContainer);
        this.viewHolder.timerContainer.addView(this.timerSideBar.getContentLayout());

        this.configureListeners();
    }

    private void configureListeners() {
        this.viewHolder.mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onShowMarker(MapView mapView, Marker marker) { }

            @Override
            public void onHideMarker(MapView mapView, Marker marker) { }

            @Override
            public void onTapMarker(MapView mapView, Marker marker) { }

            @Override
            public void onLongPressMarker(MapView mapView, Marker marker) { }

            @Override
            public void onTapMap(MapView mapView, ILatLng iLatLng) {
                // Every map tap is forwarded; mapWasTapped alone decides whether it counts as an
                // answer.
                GameFragment.this.mapWasTapped(new LatLng(iLatLng.getLatitude(), iLatLng.getLongitude()));
            }

            @Override
            public void onLongPressMap(MapView mapView, ILatLng iLatLng) { }
        });

        this.timerSideBar.setDelegate(new GameTimerSideBar.GameTimerSideBarDelegate() {
            @Override
            public void gameTimeDidEnd() {
                GameFragment.this.timeDidRunOut();
            }
        });

        this.viewHolder.mapQuizButtons.setDelegate(new MapQuizButtons.MapQuizButtonsDelegate() {
            @Override
            public void buttonWasTapped(int buttonIndex) {
                // The index is not used, because the quiz buttons themselves know which one was
                // tapped and whether it is right.
                GameFragment.this.quizButtonWasTapped();
            }
        });

        this.viewHolder.nextButton.setDelegate(new NextButton.NextButtonDelegate() {
            @Override
            public void buttonWasTapped() {
                GameFragment.this.nextRound();
            }
        });

        this.viewHolder.multiplayerStartView.setDelegate(new MultiplayerStartView.MultiplayerStartViewDelegate() {
            @Override
            public void didTapView() {
                GameFragment.this.multiplayerStartViewWasTapped();
            }
        });

        this.viewHolder.gameResultView.setDelegate(new GameResultView.GameResultViewDelegate() {
            @Override
            public void didTapReplayButton() {
                GameFragment.this.replayGame();
            }

            @Override
            public void didTapEndGameButton() {
                // The end button, the multiplayer end button and Back all leave the game through
                // stopGame.
                GameFragment.this.stopGame();
            }
        });

        final Button multiplayerEndButton =
                (Button) this.viewHolder.contentLayout.findViewById(R.id.game_multiplayerEndButton);
        // The theme is applied before the listener is set.
        ApplicationManager.getInstance().getUiTheme().configureButton(multiplayerEndButton);
        multiplayerEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameFragment.this.stopGame();
            }
        });
    }

    // Game flow

    /**
     * A learn game first shows the box whose locations it asks.
     */
    private void showLearnBox() {
        final GameSession session = this.gameSession;
        // The round count builds the learn list, and with it the session's current box.
        Log.debug("Learn game of " + session.getNumberOfRounds() + " locations");
        // Set before the fade-in starts, so the box never shows stale content.
        this.viewHolder.learnBoxView.setBox(session.getCurrentLearnBox());
        FadingAnimator.fadeInFromInvisible(this.viewHolder.learnBoxView, FADE_DURATION_IN_MILLIS, null);
        // Posted through handler, so a stopGame while the box shows cancels the first turn.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FadingAnimator.fadeOutToInvisible(GameFragment.this.viewHolder.learnBoxView, FADE_DURATION_IN_MILLIS, null);
                GameFragment.this.startTurn();
            }
        }, LEARN_BOX_DURATION_IN_MILLIS);
    }

    /**
     * In a multiplayer game each player begins a turn by tapping the view that names them.
     */
    private void startTurn() {
        // A multiplayer turn waits for a tap on the start view, while other modes start the round
        // at once.
        if (this.gameSession.getGameMode() == GameMode.Multiplayer) {
            final Player player = this.gameSession.getCurrentPlayer();
            // Clearing the map keeps the next player from seeing the previous player's answer.
            this.clearMap();
            this.viewHolder.mapQuizButtons.setVisibility(View.INVISIBLE);
            this.viewHolder.smallIngameHeader.setTitle(player.getUsername());
            this.viewHolder.multiplayerStartView.setUsername(player.getUsername());
            FadingAnimator.fadeInFromInvisible(this.viewHolder.multiplayerStartView, FADE_DURATION_IN_MILLIS, null);
        } else {
            this.startRound();
        }
    }

    private void multiplayerStartViewWasTapped() {
        // The view is hidden right away, so a second quick tap finds it invisible and cannot start
        // the round twice.
        if (this.viewHolder.multiplayerStartView.getVisibility() == View.VISIBLE) {
            this.viewHolder.multiplayerStartView.setVisibility(View.INVISIBLE);
            this.startRound();
        }
    }

    private void startRound() {
        final GameSession session = this.gameSession;
        final Location location = session.getCurrentLocation();
        final Category category = session.getCategory();
        final boolean isMapMode = session.getQuestionsMode() == QuestionsMode.MapMode;

        this.clearMap();
        // The round shown is getCurrentRound plus one: with 10 rounds, session round 0 fills the
        // string with 1 and 10.
        this.viewHolder.roundIntroView.setTopTitle(this.getString(R.string.round_x_of_y,
                session.getCurrentRound() + 1, session.getNumberOfRounds()));
        // Map mode names the place to find; quiz mode shows the mode's title, because the place
        // itself is drawn on the map.
        this.viewHolder.roundIntroView.setMainTitle(isMapMode ? location.getTitle() : session.getQuestionsMode().getTitle());
        this.viewHolder.roundIntroView.setSubtitle(category.getTitle());
        this.viewHolder.roundIntroView.setIntroColor(this.color(R.color.j_blue));
        FadingAnimator.fadeInFromInvisible(this.viewHolder.roundIntroView, FADE_DURATION_IN_MILLIS, null);

        if (isMapMode) {
            // The place to find stays in view for the whole round.
            this.viewHolder.locationNameBox.setTitle(location.getTitle());
            this.viewHolder.locationNameBox.setVisibility(View.VISIBLE);
            this.viewHolder.mapView.zoomToBoundingBox(category.getBoundingBox(), true, true, true);
        } else {
            this.showQuizLocation(location);
            this.viewHolder.mapQuizButtons.prepareButtons(category, location);
            // The buttons show during the intro but stay disabled until it ends.
            this.viewHolder.mapQuizButtons.setButtonsEnabled(false);
            this.viewHolder.mapQuizButtons.setVisibility(View.VISIBLE);
        }

        // The timer starts together with the intro, while answering only opens once the intro's
        // post runs.
        this.timerSideBar.startTimer(ROUND_TIME_IN_MILLIS);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FadingAnimator.fadeOutToInvisible(GameFragment.this.viewHolder.roundIntroView, FADE_DURATION_IN_MILLIS, null);
                // From here on, taps and the timer's end count as answers.
                GameFragment.this.isAnswering = true;
                GameFragment.this.viewHolder.mapQuizButtons.setButtonsEnabled(true);
            }
        }, INTRO_DURATION_IN_MILLIS);
    }

    /**
     * The quiz shows the place itself: its rings, or a marker where it is a point.
     */
    private void showQuizLocation(Location location) {
        final List<PathOverlay> rings = location.getPathOverlays(this.color(R.color.j_blue));
        // No rings means the location is drawn as a "?" marker at its position, centred at the
        // category's detail zoom.
        if (rings.isEmpty()) {
            this.viewHolder.mapView.addMarker(new LocationDescriptionMarker(location.getLatLng(), "?", true));
            this.viewHolder.mapView.setZoom((float) this.gameSession.getCategory().getDetailZoom());
            this.viewHolder.mapView.setCenter(location.getLatLng());
        } else {
            for (PathOverlay ring : rings) {
                this.viewHolder.mapView.addOverlay(ring);
            }
            MapViewUtil.zoomToLocation(this.viewHolder.mapView, location);
        }
    }

    /**
     * Countries and states are answered by the tapped point itself, places by the category's
     * location nearest to it.
     */
    private void mapWasTapped(LatLng latLng) {
        // Ignores taps outside answering, and all taps in quiz mode, where answers come only from
        // the buttons.
        if (!this.isAnswering || this.gameSession.getQuestionsMode() != QuestionsMode.MapMode) {
            return;
        }
        // Read before endAnswering pauses the timer, so the score and the time belong to the
        // moment of the tap.
        final GameScore timerScore = this.timerSideBar.getScore();
        final long timeNeeded = this.timerSideBar.getPassedTimeInMillis();
        this.endAnswering();
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.FAHNE);

        final Location location = this.gameSession.getCurrentLocation();
        final GameScore score;
        if (this.gameSession.getLocationMarkerMode() == GameSession.LocationMarkerMode.ManualMark) {
            // In manual mark mode the tap scores only when distanceInMeters gives exactly 0 for
            // it, and the tapped point itself is stored as the answer.
            score = location.distanceInMeters(latLng) == 0 ? timerScore : GameScore.ZERO_POINTS;
            this.gameSession.finishRoundForCurrentPlayer(latLng, score, timeNeeded);
        } else {
            // Otherwise the tap is snapped to the nearest of the category's locations; a tap
            // closer to a neighbour counts as that neighbour and gets ZERO_POINTS.
            final Location answer = this.nearestLocation(latLng);
            score = location.equals(answer) ? timerScore : GameScore.ZERO_POINTS;
            this.gameSession.finishRoundForCurrentPlayer(answer, score, timeNeeded);
        }
        this.roundDidEnd(score);
    }

    private void quizButtonWasTapped() {
        if (!this.isAnswering) {
            return;
        }
        final GameScore timerScore = this.timerSideBar.getScore();
        final long timeNeeded = this.timerSideBar.getPassedTimeInMillis();
        this.endAnswering();

        // Score and time were read before endAnswering, as in mapWasTapped.
        final GameScore score = this.viewHolder.mapQuizButtons.isCorrect() ? timerScore : GameScore.ZERO_POINTS;
        this.gameSession.finishRoundForCurrentPlayer(this.viewHolder.mapQuizButtons.getTappedLocation(), score, timeNeeded);
        this.roundDidEnd(score);
    }

    private void timeDidRunOut() {
        // Once an answer is given, endAnswering has cleared the flag, so a late timer end is
        // ignored here.
        if (!this.isAnswering) {
            return;
        }
        this.endAnswering();
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.FAIL);

        // No answer: the player's answer of this round is cleared, not left from the last one.
        if (this.answersWithPoint()) {
            // The casts choose which finishRoundForCurrentPlayer overload receives the null
            // answer.
            this.gameSession.finishRoundForCurrentPlayer((LatLng) null, GameScore.ZERO_POINTS, ROUND_TIME_IN_MILLIS);
        } else {
            this.gameSession.finishRoundForCurrentPlayer((Location) null, GameScore.ZERO_POINTS, ROUND_TIME_IN_MILLIS);
        }
        this.roundDidEnd(GameScore.ZERO_POINTS);
    }

    private void endAnswering() {
        this.isAnswering = false;
        // Paused, not stopped: the side bar keeps showing the answer's time through the reveal.
        this.timerSideBar.pauseTimer();
        this.viewHolder.mapQuizButtons.setButtonsEnabled(false);
        this.viewHolder.locationNameBox.setVisibility(View.INVISIBLE);
    }

    /**
     * A multiplayer round goes on with the next player's turn, and is revealed once everyone has
     * answered; any other round is revealed at once.
     */
    private void roundDidEnd(GameScore score) {
        // A single-player or learn round is revealed at once; in multiplayer the next player takes
        // a turn until nobody is left for the round.
        if (this.gameSession.getGameMode() != GameMode.Multiplayer) {
            this.revealRound(score);
        } else if (this.gameSession.hasPlayersLeftForRound()) {
            this.startTurn();
        } else {
            this.revealMultiplayerRound();
        }
    }

    /**
     * The solution in green and a wrong answer in red, zoomed to fit both, then the score.
     */
    private void revealRound(GameScore score) {
        final GameSession session = this.gameSession;
        final Location location = session.getCurrentLocation();
        // Only reached outside multiplayer, so the first player is the one who answered.
        final Player player = session.getPlayers().get(0);
        final List<Location> shownLocations = new ArrayList<>();
        final List<LatLng> shownPoints = new ArrayList<>();

        this.clearMap();
        this.showLocation(location, true);
        shownLocations.add(location);
        // A right answer shows only the solution; a wrong one is drawn only if it exists, since
        // after a timeout it is null.
        if (score == GameScore.ZERO_POINTS) {
            if (this.answersWithPoint() && player.getLatLng() != null) {
                this.viewHolder.mapView.addMarker(new LocationDescriptionMarker(player.getLatLng(),
                        this.distanceText(location, player.getLatLng()), false));
                shownPoints.add(player.getLatLng());
            } else if (!this.answersWithPoint() && player.getLocation() != null) {
                this.showLocation(player.getLocation(), false);
                shownLocations.add(player.getLocation());
            }
        }
        // Frames the solution together with any wrong answer drawn.
        MapViewUtil.zoomToLocations(this.viewHolder.mapView, shownLocations, shownPoints);
        if (session.getQuestionsMode() == QuestionsMode.QuizMode) {
            this.viewHolder.mapQuizButtons.revealSolution();
        }

        this.viewHolder.roundResultView.showScoreAnimation(score.value(), new Runnable() {
            @Override
            public void run() {
                // The animation can end after the game was stopped or replayed; in that case no
                // next button appears.
                if (GameFragment.this.isRunning(session)) {
                    GameFragment.this.showNextButton();
                }
            }
        });
    }

    /**
     * Every answer of the round on the map: the players who gave the same answer share a marker,
     * green at the solution and red elsewhere. Ranks are set first, as the markers show them.
     */
    private void revealMultiplayerRound() {
        final Location location = this.gameSession.getCurrentLocation();
        final List<Player> players = this.gameSession.getPlayers();
        this.rankPlayers(players);

        final List<Player> rightPlayers = new ArrayList<>();
        // Keys compare with equals, so players with equal answers share one list; insertion order
        // keeps the markers in player order.
        final Map<LatLng, List<Player>> wrongPoints = new LinkedHashMap<>();
        final Map<Location, List<Player>> wrongLocations = new LinkedHashMap<>();
        for (Player player : players) {
            // Any score above 0 counts as right, and all right players share the solution's
            // marker.
            if (player.getRoundScore() > 0) {
                rightPlayers.add(player);
            } else if (this.answersWithPoint() && player.getLatLng() != null) {
                this.playersFor(wrongPoints, player.getLatLng()).add(player);
            } else if (!this.answersWithPoint() && player.getLocation() != null) {
                this.playersFor(wrongLocations, player.getLocation()).add(player);
            }
        }

        this.clearMap();
        this.viewHolder.mapQuizButtons.setVisibility(View.INVISIBLE);
        for (PathOverlay ring : location.getPathOverlays(this.color(R.color.j_green))) {
            this.viewHolder.mapView.addOverlay(ring);
        }
        this.viewHolder.mapView.addMarker(new MultiplayerMarker(location, rightPlayers, true));
        for (Map.Entry<LatLng, List<Player>> answer : wrongPoints.entrySet()) {
            this.viewHolder.mapView.addMarker(new MultiplayerMarker(answer.getKey(),
                    this.distanceText(location, answer.getKey()), answer.getValue(), false));
        }
        for (Map.Entry<Location, List<Player>> answer : wrongLocations.entrySet()) {
            this.viewHolder.mapView.addMarker(new MultiplayerMarker(answer.getKey(), answer.getValue(), false));
        }

        // The zoom fits the solution together with every wrong location and point.
        final List<Location> shownLocations = new ArrayList<>(wrongLocations.keySet());
        shownLocations.add(location);
        MapViewUtil.zoomToLocations(this.viewHolder.mapView, shownLocations, new ArrayList<>(wrongPoints.keySet()));
        // Shown at once, without the score animation a single-player round plays.
        this.showNextButton();
    }

    private void showNextButton() {
        // Reset first, so the animation starts from its beginning every time the button appears.
        this.viewHolder.nextButton.resetAnimation();
        FadingAnimator.fadeInFromInvisible(this.viewHolder.nextButton, FADE_DURATION_IN_MILLIS, null);
        this.viewHolder.nextButton.animate(NEXT_BUTTON_DURATION_IN_MILLIS);
    }

    private void nextRound() {
        // Ignores taps while the button is hidden and after the game was left.
        if (this.viewHolder.nextButton.getVisibility() != View.VISIBLE || !this.isGameActive) {
            return;
        }
        // Stops the ring, so its end can't lead on a second time.
        this.viewHolder.nextButton.disableTimer();
        this.viewHolder.nextButton.setVisibility(View.INVISIBLE);
        this.viewHolder.mapQuizButtons.setVisibility(View.INVISIBLE);

        // The session advances first, and then reports whether that was the last round.
        this.gameSession.advanceToNextRound();
        if (this.gameSession.isGameFinished()) {
            this.finishGame();
        } else {
            this.startTurn();
        }
    }

    private void finishGame() {
        final GameSession session = this.gameSession;
        final Category category = session.getCategory();
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.WIN);
        this.clearMap();

        // The Learn tab's list sorts by the last-learned date, the others by the last-played one.
        final Database database = ApplicationManager.getInstance().getDatabase();
        final CategoryUserData categoryUserData = database.categoryUserData.getUserData(
                ApplicationManager.getInstance().getGameSettings().getCurrentAccount(), category);
        if (session.getGameMode() == GameMode.Learn) {
            categoryUserData.setLastLearned(new Date());
        } else {
            categoryUserData.setLastPlayed(new Date());
        }
        categoryUserData.save(database);

        if (session.getGameMode() == GameMode.Multiplayer) {
            // The last round's reveal has ranked the players already.
            final List<Player> players = new ArrayList<>(session.getPlayers());
            Collections.sort(players, new Comparator<Player>() {
                @Override
                public int compare(Player lhs, Player rhs) {
                    // Ascending ranks, so rank 1 comes first; ranks are small, so the subtraction
                    // cannot overflow.
                    return lhs.getRank() - rhs.getRank();
                }
            });
            this.viewHolder.multiplayerResultView.setPlayers(players);
            FadingAnimator.fadeInFromInvisible(this.viewHolder.multiplayerResultLayout, FADE_DURATION_IN_MILLIS, null);
            this.viewHolder.multiplayerResultView.animateScoreRings();
        } else {
            final Player player = session.getPlayers().get(0);
            if (session.getGameMode() == GameMode.Learn) {
                this.viewHolder.gameResultView.setLearnResults(category, session.getLocationsLearned());
            } else {
                this.viewHolder.gameResultView.setSingleplayerResults(category, player.getAverageScore());
            }
            // Single-player and learn games end on the result view with a voice chosen by the
            // average score.
            this.viewHolder.gameResultView.show(true, null);
            this.playVoiceForAverage(player.getAverageScore());
        }

        if (this.delegate != null) {
            // Told after the results are on screen.
            this.delegate.gameDidFinish();
        }
    }

    /**
     * The same players, category and modes once more, with new locations.
     */
    private void replayGame() {
        // After the end button the screen fades away under the menu; it offers no replay then.
        if (!this.isGameActive) {
            return;
        }
        // A fresh duplicate goes through the same preparation as a new game, with learned
        // locations not kept.
        this.prepareNewGame(this.gameSession.duplicateSession(), false);
        this.startGame();
    }

    private void stopGame() {
        this.isGameActive = false;
        this.isAnswering = false;
        // A null token removes every pending post of this handler, which drops the learn box and
        // intro steps.
        this.handler.removeCallbacksAndMessages(null);
        this.timerSideBar.stopTimer();
        // Stops the next button's own timer, so it cannot lead to another round after the game is
        // left.
        this.viewHolder.nextButton.disableTimer();
        if (this.delegate != null) {
            this.delegate.gameDidStop();
        }
    }

    // Helpers

    /**
     * Callbacks of animations that outlive a game check with this that their game still runs.
     */
    private boolean isRunning(GameSession session) {
        // Comparing sessions by identity tells a replayed game apart, because a replay puts a new
        // session in place.
        return this.isGameActive && session == this.gameSession;
    }

    /**
     * Map mode in countries and states is answered with a point, everything else with a location.
     */
    private boolean answersWithPoint() {
        // For example, map mode with ManualMark gives true, while quiz mode gives false whatever
        // the marker mode.
        return this.gameSession.getQuestionsMode() == QuestionsMode.MapMode
                && this.gameSession.getLocationMarkerMode() == GameSession.LocationMarkerMode.ManualMark;
    }

    private Location nearestLocation(LatLng latLng) {
        // Stays null when the category has no locations; with equal distances the first location
        // in list order wins, because the comparison is strict.
        Location nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Location location : this.gameSession.getCategory().getLocations(false)) {
            final double distance = location.distanceInMeters(latLng);
            if (distance < nearestDistance) {
                nearest = location;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Equal total scores share a rank, and the next score down takes the next rank.
     */
    private void rankPlayers(List<Player> players) {
        final List<Player> byScore = new ArrayList<>(players);
        Collections.sort(byScore, new Comparator<Player>() {
            @Override
            public int compare(Player lhs, Player rhs) {
                // Sorts by total score, highest first.
                return rhs.getTotalScore() - lhs.getTotalScore();
            }
        });
        // For example, totals 30, 30 and 20 give ranks 1, 1 and 2.
        int rank = 0;
        // A start value no real total equals, so the first player always opens rank 1.
        int previousScore = Integer.MIN_VALUE;
        for (Player player : byScore) {
            if (player.getTotalScore() != previousScore) {
                rank++;
                previousScore = player.getTotalScore();
            }
            player.setRank(rank);
        }
    }

    private <K> List<Player> playersFor(Map<K, List<Player>> answers, K answer) {
        // Creates the list on first use of an answer, so later equal answers add to it.
        if (!answers.containsKey(answer)) {
            answers.put(answer, new ArrayList<Player>());
        }
        return answers.get(answer);
    }

    private void showLocation(Location location, boolean isSolution) {
        // The solution is drawn in green and a wrong answer in red, each with rings and a marker.
        for (PathOverlay ring : location.getPathOverlays(this.color(isSolution ? R.color.j_green : R.color.j_red))) {
            this.viewHolder.mapView.addOverlay(ring);
        }
        this.viewHolder.mapView.addMarker(new LocationDescriptionMarker(location, isSolution));
    }

    private String distanceText(Location location, LatLng latLng) {
        // Meters become whole kilometres, rounded to the nearest: 1499 m gives "1 km" and 1500 m
        // gives "2 km".
        return Math.round(location.distanceInMeters(latLng) / 1000) + " km";
    }

    private void playVoiceForAverage(float averageScore) {
        // Rounded to the nearest whole point: an average of 2.5 gives 3 and a 3-point voice, 1.4
        // gives 1, and anything below 0.5, including negatives, gives a 0-point voice.
        final int points = Math.round(averageScore);
        final Sounds voice;
        if (points >= 3) {
            voice = Voices.random3PointsVoice();
        } else if (points == 2) {
            voice = Voices.random2PointsVoice();
        } else if (points == 1) {
            voice = Voices.random1PointVoice();
        } else {
            voice = Voices.random0PointsVoice();
        }
        ApplicationManager.getInstance().getAudioPlayer().playEffect(voice);
    }

    private void clearMap() {
        // clear removes the markers, and the helper removes the path overlays, which this call
        // leaves in place.
        this.viewHolder.mapView.clear();
        MapViewUtil.removeAllPathOverlays(this.viewHolder.mapView);
    }

    private void hideOverlays() {
        // Every layer shown over the map; the map, timer and header stay visible.
        final View[] overlays = new View[]{this.viewHolder.roundIntroView, this.viewHolder.roundResultView,
                this.viewHolder.learnBoxView, this.viewHolder.multiplayerStartView, this.viewHolder.locationNameBox,
                this.viewHolder.mapQuizButtons, this.viewHolder.nextButton, this.viewHolder.gameResultView,
                this.viewHolder.multiplayerResultLayout};
        for (View overlay : overlays) {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    private int color(int colorResourceId) {
        return Android.getApplication().getResources().getColor(colorResourceId);
    }

    // Delegate

    public interface GameFragmentDelegate {
        /**
         * Called by stopGame, which runs for Back and for both end buttons.
         */
        void gameDidStop();

        /**
         * Called once the final results are shown, before the player leaves the game.
         */
        void gameDidFinish();
    }

    // ViewHolder

    private static class ViewHolder {
        ViewGroup contentLayout;
        ViewGroup mapContainer;
        ViewGroup timerContainer;
        MapView mapView;
        SmallIngameHeader smallIngameHeader;
        LocationNameBox locationNameBox;
        MapQuizButtons mapQuizButtons;
        NextButton nextButton;
        RoundIntroView roundIntroView;
        RoundResultView roundResultView;
        LearnBoxView learnBoxView;
        MultiplayerStartView multiplayerStartView;
        GameResultView gameResultView;
        ViewGroup multiplayerResultLayout;
        GameMultiplayerResultView multiplayerResultView;
    }
}
