/*
 * Builds a map marker whose image is a stack of player rows, each with rank, username and total
 * score, above a bottom part that carries the location title and a needle, tinted green or red.
 * Both constructors pass the position to Marker and hand the rest to configureMarker.
 * configureMarker builds the view tree in a RelativeLayout and chains each row below the previous
 * one by view id. It then renders the tree to a Drawable and sets it as the marker image with a
 * bottom-centre anchor. createPlayerView supplies each row, using a rounded layout for the first
 * one only.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.Player;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.ViewUtil;

import java.util.List;

public class MultiplayerMarker extends Marker {
    public MultiplayerMarker(Location location, List<Player> playersWithLocation, boolean isGreen) {
        super("", "", location.getLatLng());
        configureMarker(location.getTitle(), playersWithLocation, isGreen);
    }

    public MultiplayerMarker(LatLng latLng, String locationTitle, List<Player> playersWithLocation,
                             boolean isGreen) {
        super("", "", latLng);
        configureMarker(locationTitle, playersWithLocation, isGreen);
    }

    private void configureMarker(String locationTitle, List<Player> playersWithLocation,
                                 boolean isGreen) {
        LayoutInflater inflater = (LayoutInflater) Android.getApplication().
                                           getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // pinView is not attached to any window here; it is only rendered to a Drawable at the
        // end.
        RelativeLayout pinView = new RelativeLayout(Android.getApplication().getApplicationContext());
        RelativeLayout.LayoutParams pinViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pinView.setLayoutParams(pinViewLP);

        // lastAdded holds the id of the row added last and doubles as the first-row flag: it is 0
        // only before the first row has been given an id.
        int lastAdded = 0;
        for (int i = 0; i < playersWithLocation.size(); i++) {
            Player player = playersWithLocation.get(i);
            boolean isRounded = lastAdded == 0;
            View playerView = createPlayerView(inflater, player, isRounded);

            RelativeLayout.LayoutParams playerViewLP =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With three players A, B and C, A gets the rounded layout and is aligned to the
            // parent top, B sits below A's id, C below B's, and the bottom part below C's.
            if (lastAdded == 0) {
                playerViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                playerViewLP.addRule(RelativeLayout.BELOW, lastAdded);
            }
            // The id has to be set before the next row's BELOW rule refers to it, because
            // RelativeLayout places each sibling by the id it is anchored to.
            lastAdded = ViewUtil.generateViewId();
            playerView.setId(lastAdded);
            pinView.addView(playerView, playerViewLP);
        }

        // Bottom part where location title is
        RelativeLayout bottomPartView =
                (RelativeLayout) inflater.inflate(R.layout.multiplayer_marker_bottom_part,
                        ViewUtil.parentHolderForRendering(), false);
        RelativeLayout.LayoutParams bottomPartViewLP =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom part is chained below the last player row; with an empty player list no rows
        // are added and lastAdded is still 0 here.
        bottomPartViewLP.addRule(RelativeLayout.BELOW, lastAdded);
        pinView.addView(bottomPartView, bottomPartViewLP);

        // Configure location title and needle
        TextView locationTitleTextView =
                (TextView) bottomPartView.findViewById(R.id.multiplayerMarker_locationTitle);
        ImageView needleImageView =
                (ImageView) bottomPartView.findViewById(R.id.multiplayerMarker_needleImageView);
        // Both branches tint the title view's existing background, which must be a
        // GradientDrawable for the cast to succeed, and pick the matching needle image: green when
        // isGreen is set, red otherwise.
        GradientDrawable locationTitleBackground;
        Resources resources = Android.getApplication().getResources();
        Drawable needleDrawable;
        if (isGreen) {
            locationTitleBackground = (GradientDrawable) locationTitleTextView.getBackground();
            locationTitleBackground.setColor(Android.getApplication().getResources().
                    getColor(R.color.j_green));
            needleDrawable = resources.getDrawable(R.drawable.pin_needle_green);
        } else {
            locationTitleBackground = (GradientDrawable) locationTitleTextView.getBackground();
            locationTitleBackground.setColor(Android.getApplication().getResources().
                    getColor(R.color.j_red));
            needleDrawable = resources.getDrawable(R.drawable.pin_needle_red);
        }
        locationTitleTextView.setBackgroundDrawable(locationTitleBackground);
        ApplicationManager.getInstance().getUiTheme().configureTextView(locationTitleTextView,
                                                                        true);
        locationTitleTextView.setText(locationTitle);
        needleImageView.setImageDrawable(needleDrawable);

        // Render to drawable
        Drawable pinDrawable = ViewUtil.renderToDrawable(pinView);
        // configureMarker runs only from the constructors, so the image shows the players' rank,
        // name and score as they were read when the marker was built.
        setMarker(pinDrawable);
        // x 0.5 centers the pin horizontally over the coordinate, and y 1.0 puts the needle's
        // tip, the image's bottom, on it.
        PointF anchor = new PointF(0.5f, 1.0f);
        setAnchor(anchor);
    }

    /**
     * Inflates one row against ViewUtil.parentHolderForRendering without attaching it, so the
     * row's root layout params resolve against that parent while configureMarker still adds the
     * row to pinView with its own params.
     */
    private View createPlayerView(LayoutInflater inflater, Player player, boolean isRounded) {
        RelativeLayout playerView;
        if (isRounded) {
            // Top part where name, score and rank is
            playerView =
                    (RelativeLayout) inflater.inflate(R.layout.multiplayer_marker_top_part_rounded,
                            ViewUtil.parentHolderForRendering(), false);
        } else {
            // Top part where name, score and rank is
            playerView =
                    (RelativeLayout) inflater.inflate(R.layout.multiplayer_marker_top_part,
                            ViewUtil.parentHolderForRendering(), false);
        }
        TextView leftNumberTV = (TextView) playerView.findViewById(R.id.multiplayerMarker_leftNumberTextView);
        TextView playerNameTV = (TextView) playerView.findViewById(R.id.multiplayerMarker_playerNameTextView);
        TextView pointsTV = (TextView) playerView.findViewById(R.id.multiplayerMarker_pointsTextView);
        ApplicationManager.getInstance().getUiTheme().configureTextView(leftNumberTV);
        ApplicationManager.getInstance().getUiTheme().configureTextView(pointsTV);
        ApplicationManager.getInstance().getUiTheme().configureTextView(playerNameTV, true);
        // Rank and score are turned into their decimal text by string concatenation.
        leftNumberTV.setText(player.getRank() + "");
        playerNameTV.setText(player.getUsername());
        pointsTV.setText(player.getTotalScore() + "");

        return playerView;
    }
}
