/*
 * A result tile for one player: it inflates a layout and shows the player's rank, name and total
 * score, plus a ring with two slices for points scored and points missed. setPlayer fills the
 * texts and rebuilds the slices from the player's rounds, and animateScoreRing then reveals the
 * ring and animates it. Outside the layout editor the ring stays invisible until that animation
 * call, so setPlayer should run before it.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Player;
import com.dalvarel.geoarena.game.GameScore;
import com.dalvarel.geoarena.misc.PieGraphUtil;
import com.galtatro.android.mkcommons.Android;

public class GameMultiplayerResultUserView extends RelativeLayout {

    //
    // Fields
    //

    private static final int FADE_IN_DURATION_IN_MILLIS = 300;
    /**
     * Duration passed to PieGraphUtil when the ring's slices are animated.
     */
    private static final int SLICE_ANIMATION_DURATION_IN_MILLIS = 300;

    /**
     * Holds the child views found once in configureView, so later setters don't call findViewById
     * again.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    //
    // Constructors
    //

    public GameMultiplayerResultUserView(Context context) {
        super(context);
        // Each constructor runs configureView, so the tile is inflated the same way whether it is
        // created in code or from XML.
        configureView(context);
    }

    public GameMultiplayerResultUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public GameMultiplayerResultUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //
    // Private & protected methods
    //

    private void setScore(int score, float maxScore) {

        // Only a score strictly greater than maxScore is rejected; a perfect score equal to
        // maxScore passes.
        if (maxScore < score) {
            throw new IllegalArgumentException("score has to be smaller than maxScore");
        }

        // The int is made into a String first; TextView.setText(int) would treat the number as a
        // string resource id.
        viewHolder.scoreTextView.setText("" + score);

        PieGraph pieGraph = viewHolder.pieGraph;
        // Old slices are dropped so that calling setPlayer again doesn't stack a second set of
        // slices.
        pieGraph.removeSlices();

        int jGreen = Android.getApplication().getResources().getColor(R.color.j_green);
        int jRed = Android.getApplication().getResources().getColor(R.color.j_red);

        // Green covers the points scored and red the rest: score 12 of a maxScore of 20 gives
        // slices of 12 and 8.
        PieGraphUtil.addSliceToGraph(pieGraph, score, jGreen);
        PieGraphUtil.addSliceToGraph(pieGraph, maxScore - score, jRed);
    }

    private void setRank(int rank) {
        // Shows rank 3 as "3.".
        viewHolder.rankTextView.setText(rank + ".");
    }

    private void setPlayerName(String playerName) {
        viewHolder.playerNameTextView.setText(playerName);
    }

    //
    // Interface methods
    //

    public void setPlayer(Player player) {

        setPlayerName(player.getUsername());
        setRank(player.getRank());
        // The maximum is rounds played times the per-round maximum; if that per-round maximum were
        // 10, five rounds would give 50.
        setScore(player.getTotalScore(), player.getTotalRounds() * GameScore.maxScore().value());
    }

    public void animateScoreRing() {

        // The ring is made visible only here, because configureView hides it outside the layout
        // editor.
        viewHolder.pieGraph.setVisibility(View.VISIBLE);
        PieGraphUtil.animateSlices(viewHolder.pieGraph, SLICE_ANIMATION_DURATION_IN_MILLIS, null);
    }

    private void configureView(Context context) {

        // Inflate view from layout resource
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the layout's children its own children, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.game_multiplayer_result_user, this, true);

        viewHolder.contentLayout = findViewById(R.id.gameMultiplayerResultUser_contentLayout);

        viewHolder.pieGraph = (PieGraph) findViewById(R.id.gameMultiplayerResultUser_scoreRing);
        viewHolder.rankTextView = (TextView) findViewById(R.id.gameMultiplayerResultUser_rankTextView);
        viewHolder.playerNameTextView = (TextView) findViewById(R.id.gameMultiplayerResultUser_playerNameTextView);
        viewHolder.scoreTextView = (TextView) findViewById(R.id.gameMultiplayerResultUser_scoreTextView);

        // In the layout editor the application singleton and theme are skipped, and the ring stays
        // visible for the preview.
        if (isInEditMode() == false) {

            viewHolder.pieGraph.setVisibility(View.INVISIBLE);

            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.rankTextView);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.playerNameTextView, true);
            ApplicationManager.getInstance().getUiTheme().configureTextView(viewHolder.scoreTextView);

            viewHolder.pieGraph.setInnerCircleRatio(228);
        }
    }

    //
    // Inner classes
    //

    private static class ViewHolder {
        View contentLayout;
        PieGraph pieGraph;
        TextView playerNameTextView;
        TextView rankTextView;
        TextView scoreTextView;
    }
}
