/*
 * Runs a round's countdown in a side bar. startTimer plays a starter sound, resets, and posts a
 * delayed start. When that start runs 2 s later, it launches a CountDownTimer that ticks every 100
 * ms. Each tick moves the fill bar in proportion to the elapsed time, lowers the shown score from
 * 3 to 2 to 1 after one third and two thirds of the time, and starts a rushing sound with 6 s
 * left. When the countdown ends, the delegate's gameTimeDidEnd is called. The state field goes
 * from STOPPED to PREPARING to RUNNING, and pauseTimer moves PREPARING or RUNNING to PAUSED.
 */
package com.dalvarel.geoarena.ui.game;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.AudioPlayer;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.game.GameScore;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.ViewElement;
import com.galtatro.commons.Log;

public class GameTimerSideBar extends ViewElement
{
    /**
     * The tick period in milliseconds, so the bar and the score thresholds update ten times a
     * second.
     */
    private static final int TIMER_UPDATE_INTERVAL = 100;

    /**
     * The rushing timer sound starts on the first tick with this many milliseconds or fewer left.
     */
    private static final int RUSHING_TIMER_SOUND_WHEN_MILLIS_LEFT = 6000;

    /**
     * The time between startTimer and the countdown start; the state is PREPARING during this
     * time.
     */
    private static final int ROUND_START_DELAY_IN_MILLIS = 2000;

    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * Makes the TIMER effect play only once per round; resetTimer clears it.
     */
    private boolean isRushingTimerSoundPlaying;

    /**
     * Holds 3, 2 or 1. It is changed only through setCurrentScore, which keeps the text view in
     * step.
     */
    private int currentScore;

    private GameTimerSideBarDelegate delegate;

    /**
     * Elapsed milliseconds as of the last tick; reset to 0 by resetTimer.
     */
    private long currentPassedTime;

    /**
     * The full countdown length, used as the divisor in gameTimerTick.
     */
    private long totalGameTimeInMillis;

    private CountDownTimer countDownTimer;

    /**
     * The pending delayed start, dropped on reset so that an earlier start can't run in a later
     * round's delay.
     */
    private Runnable delayedStart;

    private GameTimerState currentState = GameTimerState.STOPPED;

    public GameTimerSideBar (Activity parentActivity, ViewGroup parentLayout)
    {
        super(parentActivity, parentLayout);

        // With attachToRoot set to false, the inflated view is returned and not added to
        // parentLayout; getContentLayout exposes it.
        viewHolder.contentLayout = (ViewGroup) parentActivity.getLayoutInflater()
                                                                       .inflate(
                                                                               R.layout.game_timer,
                                                                               parentLayout,
                                                                               false);

        configureUI();
    }

    @Override
    public ViewGroup getContentLayout ()
    {
        return viewHolder.contentLayout;
    }

    public void startTimer (final long countdownInMillis)
    {
        // Any state other than STOPPED, PAUSED included, is stopped first, which cancels the old
        // countdown and its pending start.
        if (currentState != GameTimerState.STOPPED)
        {
            Log.warning("Previous timer has not been stopped. Resetting...");
            stopTimer();
        }

        currentState = GameTimerState.PREPARING;
        ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.ROUNDSTARTER);

        // resetTimer removes the previous delayedStart before the field is replaced below, and
        // shows a score of 3 again.
        resetTimer();
        Log.debug("Starting timer after start-delay of "
                  + ROUND_START_DELAY_IN_MILLIS / 1000.0f + " seconds.");

        // Must be set before the first tick, which divides by it.
        totalGameTimeInMillis = countdownInMillis;

        delayedStart = new Runnable()
        {
            @Override
            public void run ()
            {
                // A pause during the 2 s delay changes the state away from PREPARING, so this
                // delayed start is dropped; a stop or a new start removes it.
                if (currentState != GameTimerState.PREPARING)
                {
                    Log.info("Current state is not PREPARING");
                    return;
                }

                currentState = GameTimerState.RUNNING;
                Log.debug("Starting the game timer with " + countdownInMillis / 1000.0f
                          + " seconds.");
                ApplicationManager.getInstance().getAudioPlayer().playEffect(Sounds.POINTS_3);
                // The countdown exists only from RUNNING onward. It is built in a runnable posted
                // to the view, so it is created on the main thread.
                countDownTimer = new CountDownTimer(countdownInMillis, TIMER_UPDATE_INTERVAL)
                {
                    @Override
                    public void onTick (long millisUntilFinished)
                    {
                        gameTimerTick(millisUntilFinished);
                    }

                    @Override
                    public void onFinish ()
                    {
                        gameTimeDidFinish();
                    }
                }.start();
            }
        };
        // resetTimer removes this same runnable from the same view, which is how a stop or a
        // restart cancels it.
        getContentLayout().postDelayed(delayedStart, ROUND_START_DELAY_IN_MILLIS);

        // The pulse starts right away, during the delay; gameTimeDidFinish and resetTimer clear
        // it.
        viewHolder.timerTextView.startAnimation(viewHolder.alphaPulseAnimation);
    }

    public void pauseTimer ()
    {
        // A pause from STOPPED or PAUSED is ignored.
        if (currentState != GameTimerState.PREPARING && currentState != GameTimerState.RUNNING)
        {
            Log.info("Current state is not PREPARING OR RUNNING");
            return;
        }

        // In PREPARING no countdown exists yet. The pending start stays queued, but its state
        // check drops it.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        currentState = GameTimerState.PAUSED;
    }

    public void stopTimer ()
    {
        // Reset runs first, so the pending start and any countdown are cancelled before the state
        // becomes STOPPED.
        resetTimer();
        currentState = GameTimerState.STOPPED;
    }

    public long getPassedTimeInMillis ()
    {
        return currentPassedTime;
    }

    public GameScore getScore ()
    {
        // A score of 3 maps to THREE_POINTS and 2 to TWO_POINTS; any other value, 1 included, maps
        // to ONE_POINT.
        return getCurrentScore() == 3 ? GameScore.THREE_POINTS
                                      : (getCurrentScore() == 2 ? GameScore.TWO_POINTS
                                                                : GameScore.ONE_POINT);
    }

    public GameTimerSideBarDelegate getDelegate ()
    {
        return delegate;
    }

    public void setDelegate (GameTimerSideBarDelegate delegate)
    {
        this.delegate = delegate;
    }

    private void configureUI ()
    {
        // Get views
        viewHolder.timerTextView = (TextView) getContentLayout()
                                                      .findViewById(R.id.gameTimer_timeTextView);
        viewHolder.fillBarView = (ViewGroup) getContentLayout().findViewById(R.id.gameTimer_fillBarView);

        // Get animation
        viewHolder.alphaPulseAnimation = AnimationUtils.loadAnimation(Android.getApplication(),
                                                                      R.anim.alpa_pulse);

        ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.timerTextView);

        // Clips the translated fill bar to this layout's bounds.
        getContentLayout().setClipChildren(true);
    }

    private void gameTimerTick (long timeLeftInMillis)
    {
        // Example: with a total of 30000 and 9000 left, 21000 have passed, the fraction is 0.7,
        // and a 600 px tall layout gives a translation of 420.
        currentPassedTime = totalGameTimeInMillis - timeLeftInMillis;
        // Calculate percentage
        float percentageTimePass = 1.0f - (float) timeLeftInMillis / totalGameTimeInMillis;
        // Get max height value
        int maxHeight = getContentLayout().getHeight();
        // Set new Y translation
        int newFillBarTranslation = (int) (maxHeight * percentageTimePass);
        viewHolder.fillBarView.setTranslationY(newFillBarTranslation);

        AudioPlayer audioPlayer = ApplicationManager.getInstance().getAudioPlayer();

        // The two-thirds check comes first, so a tick past both thresholds goes straight to 1 with
        // one sound. At 0.7 with a score of 3, the score becomes 1 and POINTS_1 plays.
        if (percentageTimePass > 0.66f && getCurrentScore() > 1)
        {
            setCurrentScore(1);
            audioPlayer.playEffect(Sounds.POINTS_1);
        }
        else if (percentageTimePass > 0.33f && getCurrentScore() > 2)
        {
            setCurrentScore(2);
            audioPlayer.playEffect(Sounds.POINTS_2);
        }

        // Little enough time is left to start the rushing timer sound
        if (timeLeftInMillis <= RUSHING_TIMER_SOUND_WHEN_MILLIS_LEFT
            && !isRushingTimerSoundPlaying)
        {
            // If the total is 6000 ms or less, this plays on the first tick.
            audioPlayer.playEffect(Sounds.TIMER);
            isRushingTimerSoundPlaying = true;
        }
    }

    private void gameTimeDidFinish ()
    {
        Log.debug("gameTimeDidFinish");
        // Sets the bar to the full height, since the last onTick can arrive before zero.
        viewHolder.fillBarView.setTranslationY(getContentLayout().getHeight());
        viewHolder.timerTextView.clearAnimation();

        // Without a delegate, the round ends silently.
        if (getDelegate() != null)
            getDelegate().gameTimeDidEnd();
    }

    private void resetTimer ()
    {
        getContentLayout().removeCallbacks(delayedStart);
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Sets the score back to 3 through the setter, so the text shows 3 again.
        setCurrentScore(3);
        isRushingTimerSoundPlaying = false;
        currentPassedTime = 0;

        viewHolder.fillBarView.setTranslationY(0);
        viewHolder.timerTextView.clearAnimation();
    }

    public interface GameTimerSideBarDelegate
    {
        public void gameTimeDidEnd ();
    }

    private enum GameTimerState
    {
        STOPPED, PREPARING, RUNNING, PAUSED
    }

    private int getCurrentScore ()
    {
        return currentScore;
    }

    private void setCurrentScore (int currentScore)
    {
        this.currentScore = currentScore;
        // Every score change also updates the visible number.
        viewHolder.timerTextView.setText(String.valueOf(currentScore));
    }

    private static class ViewHolder
    {
        ViewGroup contentLayout;

        TextView timerTextView;

        ViewGroup fillBarView;

        Animation alphaPulseAnimation;
    }
}
