/*
 * Creates a map marker whose icon is a rendered label: the location's title in a bordered box
 * above a pin needle, green for the solution and red for any other location. The label view is
 * inflated, styled, filled, turned into a drawable and set as the marker image, then anchored so
 * the needle's tip sits on the coordinates.
 */
package com.dalvarel.geoarena.ui.game.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Location;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.android.mkcommons.ViewUtil;

public class LocationDescriptionMarker extends Marker {

    public LocationDescriptionMarker (Location location, boolean isSolutionMarker) {
        // Takes the position and title from the Location.
        this(location.getLatLng(), location.getTitle(), isSolutionMarker);
    }

    public LocationDescriptionMarker (LatLng latLng, String title, boolean isSolutionMarker) {
        // The base marker gets an empty title and description; the title is drawn into the marker
        // image instead.
        super("", "", latLng);

        configureMarker(title, isSolutionMarker);
    }

    private void configureMarker (String title, boolean isSolutionMarker) {
        final LayoutInflater inflater = (LayoutInflater) Android.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The parent holder lets the layout resolve its root layout parameters, while attachToRoot
        // false keeps the view detached, since it serves only as the source of an image.
        final ViewGroup markerViewComplete = (ViewGroup) inflater.inflate(R.layout.location_description_marker, ViewUtil.parentHolderForRendering(), false);

        TextView titleView = (TextView) markerViewComplete.findViewById(R.id.locationDescriptionMarker_title);
        final ImageView needleImageView = (ImageView) markerViewComplete.findViewById(R.id.locationDescriptionMarker_needleImageView);

        final Resources resources = Android.getApplication().getResources();
        Drawable basicContainer;
        Drawable basicNeedle;
        // Solution markers use green for both the border and the needle; all others use red.
        if (isSolutionMarker) {
            basicContainer = resources.getDrawable(R.drawable.rounded_rect_rad5_white_border1_j_green);
            basicNeedle = resources.getDrawable(R.drawable.pin_needle_green);
        }
        else {
            basicContainer = resources.getDrawable(R.drawable.rounded_rect_rad5_white_border1_j_red);
            basicNeedle = resources.getDrawable(R.drawable.pin_needle_red);
        }

        titleView.setBackgroundDrawable(basicContainer);
        ApplicationManager.getInstance().getUiTheme().configureTextView(titleView, true);

        titleView.setText(title);
        needleImageView.setImageDrawable(basicNeedle);

        // The view is turned into the marker drawable here, after its background, theme, text and
        // needle have been set.
        setMarker(ViewUtil.renderToDrawable(markerViewComplete));

        // Centres the image horizontally on the location, with the needle's tip at its bottom on
        // it.
        setAnchor(new PointF(0.5f, 1.0f));
    }
}
