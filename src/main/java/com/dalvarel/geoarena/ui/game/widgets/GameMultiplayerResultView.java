/*
 * Arranges one result tile per player in up to two rows, centered horizontally, with the second
 * row below the first. setPlayers empties both rows, decides which players go in the first row and
 * which in the second, then adds one tile per player, chaining each tile to the right of the one
 * before it through generated view ids. It records every tile in playerResultViews so that
 * animateScoreRings, called after setPlayers, can start all score rings. The row containers are
 * built only outside the layout editor.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvarel.geoarena.data.models.Player;
import com.galtatro.android.mkcommons.LayoutUtil;
import com.galtatro.android.mkcommons.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GameMultiplayerResultView extends RelativeLayout {
    //
    // Fields
    //

    private static final int USER_VIEW_PADDING_DP = 5;

    /**
     * Tiles from the latest setPlayers call, first row then second, in display order.
     */
    private final List<GameMultiplayerResultUserView> playerResultViews = new ArrayList<>();
    private final ViewHolder viewHolder = new ViewHolder();

    //
    // Constructors
    //

    public GameMultiplayerResultView(Context context) {
        super(context);
        configureView(context);
    }

    public GameMultiplayerResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public GameMultiplayerResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureView(context);
    }

    //
    // Public methods
    //

    public void setPlayers(List<Player> players) {

        // Removing the list's own elements from itself empties it; the old tiles also leave both
        // rows, so a repeated call replaces the result rather than adding to it.
        playerResultViews.removeAll(playerResultViews);
        viewHolder.firstRowContainer.removeAllViews();
        viewHolder.secondRowContainer.removeAllViews();

        // Translate player list to two rows
        // Rules:
        // * row 1 takes players while they share the same rank and it holds fewer than 4,
        //   or while it holds fewer than minPerRow players
        // * once a player went to row 2, all following players go there as well

        final List<Player> firstRowPlayers = new ArrayList<>();
        final List<Player> secondRowPlayers = new ArrayList<>();

        int playerCount = players.size();
        // Forces the first row to take at least playerCount - 4 players, so with more than four
        // players the second row holds at most four; with four or fewer this is 0 and has no
        // effect.
        int minPerRow = Math.max(playerCount - 4, 0);

        // 1 is first row
        int curRow = 1;
        // After the first player this holds the previous player's rank, not the rank of the first
        // player.
        int curRank = 1;

        // Example, ranks 1, 1, 2, 3, 4: minPerRow is 1; the first player enters the empty row 1,
        // the second shares rank 1 and joins it, the third has rank 2 and goes to row 2, and from
        // then on every player goes to row 2, giving rows of 2 and 3.
        for (final Player player : players) {

            // As long as row 2 was never used, row 1 takes the first player,
            // players of the same rank until it is filled up,
            // and any player while minPerRow is not fulfilled
            if ((firstRowPlayers.size() == 0 || (curRank == player.getRank() && !(firstRowPlayers.size() >= 4)) || firstRowPlayers.size() < minPerRow) && curRow == 1) {
                firstRowPlayers.add(player);
            }
            else {
                secondRowPlayers.add(player);
                // With curRow at 2 the first-row condition fails for every later player, whatever
                // their rank.
                curRow = 2;
            }

            // The next player's rank is compared with this player's, so a row-1 run continues only
            // through equal ranks next to each other.
            curRank = player.getRank();
        }

        // Row 1
        int lastViewId = 0;

        // The first tile gets no RIGHT_OF rule and sits at the container's left edge; each later
        // tile is placed right of the one before it, with a margin.
        for (final Player player : firstRowPlayers) {

            GameMultiplayerResultUserView view = new GameMultiplayerResultUserView(getContext());
            view.setPlayer(player);

            // Set layout
            final LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // lastViewId is 0 only before the first tile of a row.
            if (lastViewId > 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, lastViewId);
                layoutParams.leftMargin = LayoutUtil.pixelFromDp(USER_VIEW_PADDING_DP);
            }

            // The id is set before the next tile is built, because that tile's RIGHT_OF rule
            // refers to it.
            lastViewId = ViewUtil.generateViewId();
            view.setId(lastViewId);

            viewHolder.firstRowContainer.addView(view, layoutParams);
            playerResultViews.add(view);
        }

        // Row 2
        lastViewId = 0;
        // lastViewId was reset, so the second row starts its own chain instead of pointing to a
        // tile in the first row.
        for (final Player player : secondRowPlayers) {

            GameMultiplayerResultUserView view = new GameMultiplayerResultUserView(getContext());
            view.setPlayer(player);

            // Set layout
            final LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (lastViewId > 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, lastViewId);
                layoutParams.leftMargin = LayoutUtil.pixelFromDp(USER_VIEW_PADDING_DP);
            }

            lastViewId = ViewUtil.generateViewId();
            view.setId(lastViewId);

            viewHolder.secondRowContainer.addView(view, layoutParams);
            playerResultViews.add(view);
        }
    }

    public void animateScoreRings() {

        // Starts each tile's ring animation in turn, in the order the tiles were added.
        for (GameMultiplayerResultUserView resultView : playerResultViews) {
            resultView.animateScoreRing();
        }
    }

    private void configureView(Context context) {

        // The row containers exist only outside the layout editor.
        if (isInEditMode() == false) {

            // Create two rows for our player layout
            viewHolder.firstRowContainer = new RelativeLayout(context);
            // The first row needs an id because the second row is placed BELOW it by that id.
            viewHolder.firstRowContainer.setId(ViewUtil.generateViewId());
            LayoutParams firstRowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstRowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            firstRowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(viewHolder.firstRowContainer, firstRowLayoutParams);

            viewHolder.secondRowContainer = new RelativeLayout(context);
            LayoutParams secondRowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondRowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            secondRowLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.firstRowContainer.getId());
            // The gap between the rows uses the same dp value as the gap between tiles.
            secondRowLayoutParams.topMargin = LayoutUtil.pixelFromDp(USER_VIEW_PADDING_DP);
            addView(viewHolder.secondRowContainer, secondRowLayoutParams);
        }
    }

    //
    // Inner classes
    //

    private static class ViewHolder {
        RelativeLayout firstRowContainer;
        RelativeLayout secondRowContainer;
    }
}
