/*
 * Gives each test a running game server on the port named in ReleaseConfiguration, a MainActivity
 * built by Robolectric, and helpers that act as a player would. Time moves only by hand: the
 * Choreographer is paused, and both idle and waitUntil call step, which advances the main looper
 * 50 ms and draws the decor view so that view animations move. launch must run before any helper
 * that touches activity, and every tap ends with a short idle so the UI can react before the next
 * check. The game helpers are used in order: startGame first, then answer, which waits for each
 * round, and tapNext after every round.
 */
package com.dalvarel.geoarena;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.ui.MainActivity;
import com.dalvarel.geoarena.ui.game.GameFragment;
import com.dalvarel.geoarena.ui.game.widgets.LocationNameBox;
import com.dalvarel.geoarena.ui.game.widgets.MapQuizButtons;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as the app joins it, against the stand-in game server, and drives it as a
 * player would: taps on views and on the map, and time passing on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestCase {

    /**
     * Started before every test and stopped after it.
     */
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Stays null until the decor view first has a width, so nothing is drawn before layout; after
     * that, every step reuses it.
     */
    private Canvas screenCanvas = null;

    @Before
    public void startServer() throws Exception {
        // Frames follow the looper's clock, so time passes only as a test lets it.
        ShadowChoreographer.setPaused(true);
        // The port comes from the app's own server URL, so the app reaches this server with no
        // other setup; the data folder is GameServer's default.
        this.server = new GameServer(URI.create(ReleaseConfiguration.SERVER_BASE_URL).getPort(),
                new File(GameServer.DEFAULT_DATA_FOLDER));
        this.server.start();
    }

    @After
    public void stopServerAndStore() {
        this.server.stop();
        // Clears IabHelper's test store after every test so each test starts with it empty.
        IabHelper.clearTestStore();
    }

    /**
     * Starts MainActivity and waits for its first sync to end.
     */
    protected void launch() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached when it returns.
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
        // Lets work posted during start-up run before waitForSync polls isSyncing.
        this.idle(200);
        this.waitForSync();
        // After the sync, another second of looper time lets the first screen's animations finish
        // before the test reads it.
        this.idle(1000);
    }

    /**
     * Ends MainActivity and starts it again; the app and its data stay.
     */
    protected void restart() {
        // Runs the lifecycle down to destroy; launch then builds a fresh MainActivity and replaces
        // both controller and activity.
        this.controller.pause().stop().destroy();
        this.launch();
    }

    protected void waitForSync() {
        this.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // waitUntil polls this between steps; it turns true once the REST client reports
                // it is not syncing.
                return !ApplicationManager.getInstance().getRestClient().isSyncing();
            }
        });
    }

    /**
     * Lets time pass on the main looper in small steps, giving background work room between them.
     * Each step draws the screen as a display would, which is what runs view animations.
     */
    protected void idle(long millis) {
        // Rounds up to whole 50 ms steps: idle(600) is 12 steps, and idle(120) is 3 steps that
        // pass 150 ms.
        for (long passed = 0; passed < millis; passed += 50) {
            this.step();
            try {
                // A 2 ms real sleep per step gives the server and other threads real time to run,
                // since looper time alone does not move them.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Turned into an unchecked exception so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    protected void waitUntil(Callable<Boolean> condition) {
        try {
            // The deadline is 15 s of real time, not looper time; each pass advances the looper 50
            // ms and then sleeps 10 ms.
            final long end = System.currentTimeMillis() + 15000;
            while (!condition.call() && System.currentTimeMillis() < end) {
                this.step();
                Thread.sleep(10);
            }
            // One last call decides the result, so a condition that turns true at the deadline
            // still passes. The failed assertion is an Error, so the catch below, which takes only
            // Exception, does not wrap it.
            assertTrue("Waited too long", condition.call());
        } catch (Exception e) {
            // Wraps exceptions thrown by the condition or by an interrupted sleep.
            throw new IllegalStateException(e);
        }
    }

    private void step() {
        // With the Choreographer paused, this 50 ms advance of the main looper is what moves time
        // for posted work and frames.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        final View screen = this.activity.getWindow().getDecorView();
        // Made once, on the first step after layout gives the decor view a width; if the size
        // changes later, the canvas keeps the first size.
        if (this.screenCanvas == null && screen.getWidth() > 0) {
            this.screenCanvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        }
        if (this.screenCanvas != null) {
            // Robolectric's window never draws a frame, so this does, with the frame's time as
            // ViewRootImpl sets it; view animations run by it.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            // Draws into an offscreen canvas whose pixels are never read; only the act of drawing
            // matters.
            screen.draw(this.screenCanvas);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked: a wrong type throws ClassCastException where the caller assigns the result,
        // and an unknown id gives null.
        return (T) this.activity.findViewById(id);
    }

    protected void tap(int id) {
        this.tap(this.view(id));
    }

    protected void tap(View view) {
        // isShown needs the view and all its ancestors to be visible, so a hidden button fails the
        // test here instead of being clicked.
        assertTrue("Not tappable: " + view, view.isShown());
        // performClick calls the click listener directly, with no touch events.
        view.performClick();
        this.idle(100);
    }

    protected String text(int id) {
        return ((TextView) this.view(id)).getText().toString();
    }

    protected GameFragment gameFragment() {
        return (GameFragment) this.activity.getFragmentManager().findFragmentById(R.id.main_gameFragment);
    }

    protected MapView mapView() {
        final android.view.ViewGroup container = this.view(R.id.game_mapContainer);
        // The map view is expected as the container's first child.
        return (MapView) container.getChildAt(0);
    }

    /**
     * Taps the map at the point, with a touch at its place on the screen.
     */
    protected void tapMap(LatLng latLng) {
        final MapView mapView = this.mapView();
        // toPixels gives the point in the map view's own coordinates, which are the ones a touch
        // dispatched straight to the map view uses.
        final PointF point = mapView.getProjection().toPixels(latLng, null);
        final long time = SystemClock.uptimeMillis();
        // Down and up share one down time, with the up 50 ms later, so together they make a short
        // tap; the last argument is metaState.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        this.idle(500);
    }

    // Games

    protected enum Answer { RIGHT, WRONG, TIME_OUT }

    /**
     * Taps a mode button of a menu tab and waits for the game to run.
     */
    protected void startGame(int modeButtonId) {
        this.tap(modeButtonId);
        this.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is the game fragment's own isGameActive flag, polled between
                // steps.
                return AppTestCase.this.gameFragment().isGameActive();
            }
        });
    }

    /**
     * Waits for a round's intro to come and go; then the player may answer.
     */
    protected void waitForRound() {
        final View intro = this.view(R.id.game_roundIntroView);
        // Waits first for the intro to appear and then for it to go, so a call made before the
        // intro shows does not return early.
        this.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.getVisibility() == View.VISIBLE;
            }
        });
        this.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * Answers the round as a player would: on the map by the name in the name box, or with the
     * quiz buttons, whose widget knows the solution. Returns the solution's title.
     */
    protected String answer(Answer answer, Category category) {
        this.waitForRound();
        final MapQuizButtons quizButtons = this.view(R.id.game_mapQuizButtons);
        final boolean isQuiz = quizButtons.isShown();
        // The title is read before any answer; whether it comes from the quiz widget or the name
        // box depends on whether the quiz buttons are shown.
        final String solution = isQuiz ? quizButtons.getCorrectLocation().getTitle()
                : ((LocationNameBox) this.view(R.id.game_locationNameBox)).getTitle();

        if (answer == Answer.TIME_OUT) {
            // Passes 20.5 s of looper time without giving any answer.
            this.idle(20500);
        } else if (isQuiz) {
            for (int id : new int[]{R.id.mapOptions_buttonOne, R.id.mapOptions_buttonTwo,
                    R.id.mapOptions_buttonThree, R.id.mapOptions_buttonFour}) {
                // Comparing two booleans covers both answers: RIGHT taps the button whose text is
                // the solution, WRONG taps the first button whose text is not. Example: with the
                // solution on the second button, WRONG taps the first and RIGHT the second. If no
                // button matches, nothing is tapped.
                if (this.text(id).equals(solution) == (answer == Answer.RIGHT)) {
                    this.tap(id);
                    break;
                }
            }
        } else {
            for (Location location : category.getLocations(false)) {
                // The same rule over the category's locations; the chosen one is tapped on the map
                // at its LatLng.
                if (location.getTitle().equals(solution) == (answer == Answer.RIGHT)) {
                    this.tapMap(location.getLatLng());
                    break;
                }
            }
        }
        // Returned whatever was tapped, so callers can check results against the title.
        return solution;
    }

    /**
     * Waits for the Next button after a reveal and taps it.
     */
    protected void tapNext() {
        // tap asserts isShown, so the button must be waited for first.
        this.waitUntilShown(R.id.gameNextButton_Button);
        this.tap(R.id.gameNextButton_Button);
    }

    protected void waitUntilShown(int id) {
        final View view = this.view(id);
        this.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    /**
     * Taps the row of a category list that shows the title.
     */
    protected void selectCategory(int listId, String title) {
        final ListView list = this.view(listId);
        for (int position = 0; position < list.getCount(); position++) {
            if (((Category) list.getItemAtPosition(position)).getTitle().equals(title)) {
                // getChildAt takes an index among the visible rows, so the position is made
                // relative to the first visible one: position 5 with row 2 first visible is child
                // 3.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
                this.idle(300);
                return;
            }
        }
        // Reached only when no row's title matches after every position has been checked.
        throw new AssertionError("No category " + title);
    }

    protected Category category(String uuid) {
        // Looked up by UUID in the app's database.
        return ApplicationManager.getInstance().getDatabase().categories.getByUUID(uuid);
    }

    protected Location location(String uuid) {
        return ApplicationManager.getInstance().getDatabase().locations.getByUUID(uuid);
    }
}
