/*
 * Shows an overlay that counts a round's score up on screen. showScoreAnimation hands animateScore
 * a range: 1 to score, or 0 to 0. animateScore shows one number at a time: it resets the scale to
 * 0, sets the number and colour through setScore, plays a sound and scales up, then after a short
 * delay recurses with the next number. On the last number it also plays a win or loss voice, holds
 * the overlay, fades it out and then runs the completion. The view starts hidden and is made
 * visible only when a run starts.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.audio.Sounds;
import com.dalvarel.geoarena.audio.Voices;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.animation.AnimatorCompletionListener;
import com.galtatro.android.mkcommons.animation.FadingAnimator;

public class RoundResultView extends RelativeLayout {
    //--------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------

    private static final int VOICE_DELAY_IN_MILLIS = 400;
    /**
     * Durations in ms. For a score of 3, the numbers appear at about 0, 450 and 900 ms (300 to
     * scale in plus 150 between). The last one is fully shown at 1200 and held until 2700, it is
     * faded out by 3200, and then the completion runs. The voice starts about 400 ms after the
     * last number appears.
     */
    private static final int APPEAR_ANIMATION_DURATION_IN_MILLIS = 300;
    private static final int DISAPPEAR_ANIMATION_DURATION_IN_MILLIS = 500;
    private static final int SHOW_DURATION_IN_MILLIS_LONG = 1500;
    private static final int DELAY_BETWEEN_SCORES_IN_MILLIS = 150;

    //--------------------------------------------------------------------------------
    // View Holder
    //--------------------------------------------------------------------------------

    private static class ViewHolder {
        View      contentLayout;
        TextView  scoreTextView;
        ImageView thumbsDownImageView;
    }

    private final ViewHolder viewHolder = new ViewHolder();

    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    public RoundResultView(Context context) {
        super(context);
        configureView(context);
    }

    public RoundResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public RoundResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    /**
     * Shows an overlay on the screen with the score counting up from 1 to score, animated.
     * @param score the score to animate to, if zero, the 'thumbs-down' icon will be shown
     * @param completion a runnable that will be executed when the animation is finished
     */
    public void showScoreAnimation(int score, final Runnable completion) {
        // A zero score becomes the single step 0 to 0, showing the thumbs-down at once; a negative
        // score reaches the else branch, where 1 is above it, so animateScore throws
        // IllegalArgumentException.
        if (score == 0) {
            animateScore(0, 0, completion);
        } else {
            animateScore(1, score, completion);
        }
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private void configureView(Context context) {
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.round_result, this, true);

        // Fill view holder with views
        viewHolder.contentLayout = findViewById(R.id.roundResult_contentLayout);
        viewHolder.scoreTextView = (TextView) findViewById(R.id.roundResult_scoreTextView);
        viewHolder.thumbsDownImageView = (ImageView) findViewById(R.id.roundResult_thumbsDownImageView);

        // UI Setup
        if (!isInEditMode()) {
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.scoreTextView, true);
            // Starts in the zero state, thumbs-down on red, and stays hidden until an animation
            // makes it visible.
            setScore(0);

            setVisibility(INVISIBLE);
        }
    }

    private void setScore(int score) {
        // Colour by value: 0 or less is red with the thumbs-down instead of a number, 2 is yellow,
        // 3 is green, and 1 or anything above 3 is blue.
        if (score <= 0) {
            viewHolder.scoreTextView.setVisibility(INVISIBLE);
            viewHolder.thumbsDownImageView.setVisibility(VISIBLE);
            setIntroColor(Android.getApplication().getResources().getColor(R.color.j_red));
        } else {
            viewHolder.scoreTextView.setText(String.valueOf(score));
            viewHolder.scoreTextView.setVisibility(VISIBLE);
            viewHolder.thumbsDownImageView.setVisibility(INVISIBLE);

            if (score == 2) {
                setIntroColor(Android.getApplication().getResources().getColor(R.color.j_yellow));
            } else if (score == 3) {
                setIntroColor(Android.getApplication().getResources().getColor(R.color.j_green));
            } else {
                setIntroColor(Android.getApplication().getResources().getColor(R.color.j_blue));
            }
        }
    }

    private void setIntroColor(int color) {
        // Loads a fresh mutated copy on each call so the tint stays off the shared round_intro
        // drawable; the copy replaces the content layout's background each time.
        GradientDrawable introBackground = (GradientDrawable)
                Android.getApplication().getResources().getDrawable(R.drawable.round_intro).mutate();
        introBackground.setColor(color);
        viewHolder.contentLayout.setBackgroundDrawable(introBackground);
    }

    private void animateScore(final int startScore, final int endScore, final Runnable completion) {
        if (startScore > endScore) {
            throw new IllegalArgumentException("startScore must be lower or equal to endScore");
        }

        setScore(startScore);

        // Set initial animation conditions
        this.setScaleX(0f);
        this.setScaleY(0f);
        this.setAlpha(1f);
        this.setVisibility(VISIBLE);

        // After the check above this holds only when the two are equal, which is the last number
        // of the count.
        if (startScore >= endScore) {
            ApplicationManager.getInstance().getAudioPlayer().playEffect(soundForScore(startScore));
            playVoiceForScore(startScore);
            this.animate().scaleX(1f).scaleY(1f).setDuration(APPEAR_ANIMATION_DURATION_IN_MILLIS).setListener(new AnimatorCompletionListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The completion runs after the hold and the fade-out, not when the scale
                    // animation ends; a null completion is allowed.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FadingAnimator.fadeOutToInvisible(RoundResultView.this, DISAPPEAR_ANIMATION_DURATION_IN_MILLIS, new Runnable() {
                                @Override
                                public void run() {
                                    if (completion != null) {
                                        completion.run();
                                    }
                                }
                            });
                        }
                    }, SHOW_DURATION_IN_MILLIS_LONG);
                }
            }).start();
        } else {
            // Intermediate numbers get only a sound; the voice is played for the final number
            // alone.
            ApplicationManager.getInstance().getAudioPlayer().playEffect(soundForScore(startScore));
            this.animate().scaleX(1f).scaleY(1f).setDuration(APPEAR_ANIMATION_DURATION_IN_MILLIS).setListener(new AnimatorCompletionListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each step schedules the next one through postDelayed, so the count
                            // advances from the view's message queue rather than inside the
                            // animation callback.
                            animateScore(startScore + 1, endScore, completion);
                        }
                    }, DELAY_BETWEEN_SCORES_IN_MILLIS);
                }
            }).start();
        }
    }

    /**
     * 2 and 3 have their own sounds; 0, 1 and anything above 3 all play the one-point sound, so a
     * zero score uses it too.
     */
    private Sounds soundForScore(int score) {
        if (score == 2) {
            return Sounds.SCORE_POINTS_2;
        } else if (score == 3) {
            return Sounds.SCORE_POINTS_3;
        } else {
            return Sounds.SCORE_POINTS_1;
        }
    }

    private void playVoiceForScore(int score) {
        final Sounds voice;
        // Scores of 1 or more pick a random win voice and 0 or less a random loss voice; the
        // chosen voice plays after VOICE_DELAY_IN_MILLIS.
        if (score >= 1) {
            voice = Voices.randomWinVoice();
        } else {
            voice = Voices.randomLostVoice();
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationManager.getInstance().getAudioPlayer().playEffect(voice);
            }
        }, VOICE_DELAY_IN_MILLIS);
    }
}
