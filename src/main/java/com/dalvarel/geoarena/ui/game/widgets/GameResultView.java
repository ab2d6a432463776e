/*
 * Displays the end-of-round summary: a title, a subtitle, score text and a PieGraph ring, plus
 * replay and end buttons. A caller first fills it with setSingleplayerResults or setLearnResults,
 * which read the current account's CategoryUserData from the application database, and then calls
 * show to reveal it, optionally fading the view in before animating the ring's slices. Both fill
 * paths clear the ring and rebuild it, so one instance can be reused between rounds. Button taps
 * go to the delegate, which is looked up at tap time, so it may be set or replaced after
 * construction.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.game.GameScore;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.animation.FadingAnimator;

public class GameResultView extends RelativeLayout {

    /**
     * Duration of the slice animation that show starts once the fade-in has finished; the two run
     * one after the other, so the animated path spends 300 ms fading and then 300 ms on the
     * slices.
     */
    private static final int SLICE_ANIMATION_DURATION_IN_MILLIS = 300;
    private static final int FADE_IN_DURATION_IN_MILLIS = 300;

    /**
     * Holds the child views found once in configureView, so the setters below need no further
     * lookups.
     */
    private final ViewHolder viewHolder = new ViewHolder();
    /**
     * Stays null until setDelegate is called; the click listeners check for null, so taps without
     * a delegate do nothing.
     */
    private GameResultViewDelegate delegate = null;

    /**
     * Each constructor hands off to configureView, so every creation path, whether in code or from
     * XML, inflates the same layout and starts invisible.
     */
    public GameResultView (Context context) {
        super(context);
        configureView(context);
    }

    public GameResultView (Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public GameResultView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    /**
     * Shows the game's average points against the maximum as a green/red ring, with the
     * category's average below.
     */
    public void setSingleplayerResults (Category category, float averageScore) {
        // Stats belong to the account currently selected in the game settings, so the average
        // shown below is that player's stored average for the category, not the average of this
        // game.
        final Account currentAccount = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        final Database database = ApplicationManager.getInstance().getDatabase();
        final CategoryUserData categoryUserData = database.categoryUserData.getUserData(currentAccount, category);

        setTitle(category.getTitle());
        // Clears a location-count subtitle that setLearnResults may have written during an earlier
        // use of this view.
        setSubtitle("");
        // Throws IllegalArgumentException if averageScore is above the maximum game score; see
        // setSinglePlayerScore.
        setSinglePlayerScore(averageScore);

        final Resources applicationResources = Android.getApplication().getResources();
        final String averagePointsLabelText = applicationResources.getString(R.string.average_score_x_label);
        // The stored category average is formatted with one decimal into the label's placeholder,
        // so 6.48 appears as "6.5".
        setScoreDesc(String.format(averagePointsLabelText, stringFromScore(categoryUserData.getAveragePoints())));
    }

    /**
     * Shows learn-mode progress for a category: the number of locations just practised as the
     * subtitle, the grade as score text and a ring split by learn box. Unlike the single-player
     * result, it hides the replay button.
     */
    public void setLearnResults (Category category, int numberOfLocations) {
        final Account currentAccount = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();
        final Database database = ApplicationManager.getInstance().getDatabase();
        final CategoryUserData categoryUserData = database.categoryUserData.getUserData(currentAccount, category);
        final Resources applicationResources = Android.getApplication().getResources();

        setTitle(category.getTitle());

        final String oneLocationLabel = applicationResources.getString(R.string.x_location_label);
        final String someLocationLabels= applicationResources.getString(R.string.x_locations_label);
        // Picks the singular label only for exactly 1; a count of 0 or 12 uses the plural label,
        // and the count fills the label's placeholder.
        setSubtitle(String.format(numberOfLocations == 1 ? oneLocationLabel : someLocationLabels, numberOfLocations));
        // Ring and grade come from the stored category data, not from numberOfLocations, so they
        // reflect the account's whole progress in the category.
        setLearnScore(categoryUserData);
        setScoreText(categoryUserData.getGrade());

        setScoreDesc(Android.getApplication().getResources().getString(R.string.learn_grade_label));
    }

    /**
     * With animation, the ring stays hidden while the whole view fades in, then appears and
     * animates its slices, and doneRunnable is handed on to PieGraphUtil. Without animation, the
     * view is shown at once and doneRunnable, if not null, runs before show returns.
     */
    public void show (boolean animated, Runnable doneRunnable) {
        if (animated) {
            final PieGraph pieGraph = viewHolder.pieGraph;
            // Hidden first so the slices are not seen at full size during the fade and only appear
            // when their own animation begins.
            pieGraph.setVisibility(View.INVISIBLE);
            FadingAnimator.fadeInFromInvisible(this, FADE_IN_DURATION_IN_MILLIS, new Runnable() {
                @Override
                public void run() {
                    pieGraph.setVisibility(View.VISIBLE);
                    PieGraphUtil.animateSlices(pieGraph, SLICE_ANIMATION_DURATION_IN_MILLIS, doneRunnable);
                }
            });
        }
        else {
            setVisibility(View.VISIBLE);
            // Sets full opacity in case an earlier fade or other change left the alpha below 1,
            // since changing visibility alone would not undo that.
            setAlpha(1.0f);
            if (doneRunnable != null) {
                doneRunnable.run();
            }
        }
    }

    public void hide() {
        // Only visibility changes; the texts and ring stay as they are until the next fill call.
        setVisibility(View.INVISIBLE);
    }

    public GameResultViewDelegate getDelegate () {
        return delegate;
    }

    public void setDelegate (GameResultViewDelegate delegate) {
        this.delegate = delegate;
    }


    // View configuration and setup ------------------------------------------------------------------------------------

    private void configureView (Context context) {
        // Inflates game_result with this view as the root and attaches it, so the ids found below
        // are children of this RelativeLayout.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.game_result, this, true);

        viewHolder.contentLayout = findViewById(R.id.gameResult_contentLayout);
        viewHolder.pieGraph = (PieGraph) findViewById(R.id.gameResult_scoreRing);
        viewHolder.titleTextView = (TextView) findViewById(R.id.gameResult_titleTextView);
        viewHolder.subTitleTextView = (TextView) findViewById(R.id.gameResult_subTitleTextView);
        viewHolder.scoreTextView = (TextView) findViewById(R.id.gameResult_scoreTextView);
        viewHolder.scoreDescTextView = (TextView) findViewById(R.id.gameResult_scoreDescTextView);
        viewHolder.replayButtonView = (ViewGroup) findViewById(R.id.gameResult_replayButtonView);
        viewHolder.replayButton = (Button) findViewById(R.id.gameResult_replayButton);
        viewHolder.replayButtonLabel = (TextView) findViewById(R.id.gameResult_replayButtonLabel);
        viewHolder.endButtonView = (ViewGroup) findViewById(R.id.gameResult_endButtonView);
        viewHolder.endRoundButton = (Button) findViewById(R.id.gameResult_endRoundButton);
        viewHolder.endRoundButtonLabel = (TextView) findViewById(R.id.gameResult_endRoundButtonLabel);

        // isInEditMode is true in the layout editor preview; theming, listeners and the starting
        // visibility rely on the application singleton and are applied only at runtime.
        if (!isInEditMode()) {
            // Starts invisible, so nothing appears until a caller has filled it and called show.
            setVisibility(View.INVISIBLE);

            // apply theme
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.titleTextView, true);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.subTitleTextView, true);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.scoreTextView);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.scoreDescTextView);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.replayButtonLabel);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.endRoundButtonLabel);

            // view setup
            viewHolder.subTitleTextView.setText("");
            viewHolder.pieGraph.setInnerCircleRatio(212);

            // button setup
            viewHolder.replayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is read when the button is tapped, so setDelegate may run after
                    // configureView.
                    if (delegate != null) {
                        delegate.didTapReplayButton();
                    }
                }
            });
            viewHolder.endRoundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.didTapEndGameButton();
                    }
                }
            });
        }
    }


    // View manipulation -----------------------------------------------------------------------------------------------

    private String stringFromScore (float score) {
        // Uses the default locale, so the decimal separator may be a comma; one decimal place is
        // kept, e.g. 7.26 becomes "7.3".
        return String.format("%.1f", score);
    }

    private void setSinglePlayerScore (float playerScore) {
        // Convenience overload that takes the maximum from GameScore.
        final float maxScore = GameScore.maxScore().value();

        setSinglePlayerScore(playerScore, maxScore);
    }

    private void setSinglePlayerScore (float playerScore, float maxScore) {
        // Rejects scores above the maximum because the red slice is the difference and would be
        // negative; a score equal to the maximum is allowed and gives a red slice of 0.
        if (maxScore < playerScore) {
            throw new IllegalArgumentException("score has to be smaller than maxScore");
        }

        // Made visible here because setLearnScore hides it with GONE and the same view may be
        // reused.
        viewHolder.replayButtonView.setVisibility(VISIBLE);

        viewHolder.scoreTextView.setText(stringFromScore(playerScore));

        final PieGraph pieGraph = viewHolder.pieGraph;
        // Removes the previous slices so the new ones are not added on top of earlier ones.
        pieGraph.removeSlices();

        final int colorGreen = Android.getApplication().getResources().getColor(R.color.j_green);
        final int colorRed = Android.getApplication().getResources().getColor(R.color.j_red);

        // add score to graph
        PieGraphUtil.addSliceToGraph(pieGraph, playerScore, colorGreen);

        // add missing score as red slice to graph
        float scoreDifference = maxScore - playerScore;
        // The two slices sum to maxScore, so green covers the player's share of the ring; with a
        // maximum of 10 and a score of 7.5, green gets 7.5 and red 2.5.
        PieGraphUtil.addSliceToGraph(pieGraph, scoreDifference, colorRed);
    }

    private void setLearnScore (CategoryUserData categoryUserData) {
        // GONE also takes the replay button's space out of the layout, unlike INVISIBLE; replay is
        // not offered for learn results.
        viewHolder.replayButtonView.setVisibility(GONE);

        final PieGraph pieGraph = viewHolder.pieGraph;
        pieGraph.removeSlices();

        final int colorGrey = Android.getApplication().getResources().getColor(R.color.j_lightest_grey);
        final int colorGreen = Android.getApplication().getResources().getColor(R.color.j_green);
        final int colorYellow = Android.getApplication().getResources().getColor(R.color.j_yellow);
        final int colorRed = Android.getApplication().getResources().getColor(R.color.j_red);

        // Each slice size is the number of locations in that box, in the order unlearned, wrong,
        // right once, right twice; with 5, 2, 3 and 0 locations, the ring is split 5:2:3:0 in
        // grey, red, yellow and green.
        PieGraphUtil.addSliceToGraph(pieGraph, categoryUserData.getLocationsInBox(LocationUserData.Box.UNLEARNED).size(), colorGrey);
        PieGraphUtil.addSliceToGraph(pieGraph, categoryUserData.getLocationsInBox(LocationUserData.Box.WRONG).size(), colorRed);
        PieGraphUtil.addSliceToGraph(pieGraph, categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_ONCE).size(), colorYellow);
        PieGraphUtil.addSliceToGraph(pieGraph, categoryUserData.getLocationsInBox(LocationUserData.Box.RIGHT_TWICE).size(), colorGreen);
    }

    private void setScoreText (String scoreString) {
        viewHolder.scoreTextView.setText(scoreString);
    }

    private void setTitle (String titleString) {
        viewHolder.titleTextView.setText(titleString);
    }

    private void setSubtitle (String subtitleString) {
        viewHolder.subTitleTextView.setText(subtitleString);
    }

    private void setScoreDesc (String scoreDescString) {
        viewHolder.scoreDescTextView.setText(scoreDescString);
    }


    // Delegate --------------------------------------------------------------------------------------------------------

    public interface GameResultViewDelegate {

        /**
         * Called when the replay button is tapped
         */
        public void didTapReplayButton();

        /**
         * Called when the end round button is tapped
         */
        public void didTapEndGameButton();
    }


    // Other properties ------------------------------------------------------------------------------------------------

    private static class ViewHolder {

        /**
         * Each field is filled once in configureView from the game_result ids; a cast there fails
         * if the layout holds a different view type for that id.
         */
        public PieGraph pieGraph;
        public View contentLayout;

        public TextView titleTextView;
        public TextView subTitleTextView;
        public TextView scoreTextView;
        public TextView scoreDescTextView;
        public ViewGroup replayButtonView;
        public Button replayButton;
        public TextView replayButtonLabel;
        public ViewGroup endButtonView;
        public Button endRoundButton;
        public TextView endRoundButtonLabel;
    }
}
