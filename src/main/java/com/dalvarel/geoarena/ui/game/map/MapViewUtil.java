/*
 * Builds a map view whose tiles come from an MBTiles file in the app's raw resources, and moves or
 * zooms that view to fit given locations and path points. All zoomToLocation and zoomToLocations
 * overloads end in the five-argument zoomToLocations, filling in a 2-degree margin, no extra
 * bottom margin and an empty path list where the caller gave none. That method turns each location
 * into one or two points, appends the path points, and has BoundingBoxUtil build and widen a box
 * around them before zooming to it. removeAllPathOverlays clears drawn paths and leaves other
 * overlays in place.
 */
package com.dalvarel.geoarena.ui.game.map;

import android.content.Context;

import com.dalvarel.geoarena.data.models.Location;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.galtatro.android.mkcommons.ResourceUtil;
import com.galtatro.commons.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapViewUtil {

    /**
     * Creates a MapView object and returns it.
     * Configures the map view with the map tiles provided by the
     * MBTiles resource and also sets the max zoom level and the initial zoom.
     *
     * @param context the context in which this view will be initialized
     * @return a newly instantiated MapView
     */
    public static MapView createMapView(final Context context, int mapTilesResource) {

        // The view is created before the tile file is read, so a failed read discards a view with
        // no tile source set.
        final MapView mapView = new MapView(context);
        final File mapTilesFile;

        try {
            mapTilesFile = ResourceUtil.getFileFromRawResources(mapTilesResource);
        }
        catch (IOException ioException) {
            // The checked IOException becomes unchecked, so callers need no catch, and a missing
            // tile file stops creation instead of returning a map without tiles.
            throw new RuntimeException("Could not get map tiles", ioException);
        }

        final ITileLayer tileLayer = new MBTilesLayer(mapTilesFile);

        mapView.setTileSource(tileLayer);
        // Caps how far the user can zoom in; the initial zoom of 1.0 on the next line sits well
        // inside that cap.
        mapView.setMaxZoomLevel(6.9f);
        mapView.setZoom(1.0f);

        // Only for debugging
        Log.debug("minZoomLevel: " + mapView.getMinZoomLevel() + ", maxZoomLevel: " + mapView.getMaxZoomLevel());

        return mapView;
    }

    public static void centerMapView(final MapView mapview) {

        // LatLng takes latitude first and longitude second; only the center moves, the zoom level
        // is left unchanged.
        LatLng centerMap = new LatLng(34.137351989746094, 11.925390243530273);
        mapview.setCenter(centerMap);
    }

    public static void zoomToLocation(final MapView mapView, final Location location) {
        // Default margin: 2 degrees on every side and no extra space at the bottom.
        MapViewUtil.zoomToLocation(mapView, location, 2, 0);
    }

    public static void zoomToLocation(final MapView mapView, final Location location, double extensionInDegrees, double extraBottomExtension) {
        // The single location is wrapped in a one-element list so it takes the same path as
        // several locations.
        MapViewUtil.zoomToLocations(mapView, Arrays.asList(location), extensionInDegrees, extraBottomExtension);
    }

    public static void zoomToLocations(final MapView mapView, final List<Location> locations) {
        MapViewUtil.zoomToLocations(mapView, locations, 2, 0);
    }

    public static void zoomToLocations(final MapView mapView, final List<Location> locations, double extensionInDegrees, double extraBottomExtension) {
        // An empty list rather than null is passed, so no path points are added.
        MapViewUtil.zoomToLocations(mapView, locations, new ArrayList<LatLng>(), extensionInDegrees, extraBottomExtension);
    }

    public static void zoomToLocations(final MapView mapView, final List<Location> locations, final List<LatLng> pathPoints) {
        MapViewUtil.zoomToLocations(mapView, locations, pathPoints, 2, 0);
    }

    public static void zoomToLocations(final MapView mapView, final List<Location> locations, final List<LatLng> pathPoints, double extensionInDegrees, double extraBottomExtension) {

        // Every point gathered here counts toward the box, since the box is the min/max of all of
        // them.
        final List<LatLng> latLngs = new ArrayList<>();

        if (locations != null) {
            for (final Location location : locations) {
                // A location with a bounding box adds its two corners so its whole area stays in
                // view; one without a box adds only its own point.
                BoundingBox boundingBox = location.getBoundingBox();

                if (boundingBox != null) {
                    latLngs.add(BoundingBoxUtil.getNorthEastLatLng(boundingBox));
                    latLngs.add(BoundingBoxUtil.getSouthWestLatLng(boundingBox));
                }
                else {
                    latLngs.add(location.getLatLng());
                }
            }
        }

        // A null path list is allowed and simply adds nothing.
        if (pathPoints != null) {
            latLngs.addAll(pathPoints);
        }

        // Example with the defaults: corners (40, 0) and (50, 10) give south 38, north 52, west -2
        // and east 12. A north edge of 88 or more is set to 89.5 instead.
        final BoundingBox boundingBox = BoundingBoxUtil.createFromLatLngs(latLngs, extensionInDegrees, extraBottomExtension);
        mapView.zoomToBoundingBox(boundingBox, true, true, true);
    }

    public static void removeAllPathOverlays(MapView mapview) {

        // Iterates over a copy because removeOverlay changes the view's own list, and removing
        // from a list while looping over it can throw ConcurrentModificationException.
        final List<Overlay> overlays = new ArrayList<>(mapview.getOverlays());

        for (final Overlay overlay : overlays) {
            // Only PathOverlay instances go; every other overlay type stays on the map.
            if (overlay instanceof PathOverlay) {
                mapview.removeOverlay(overlay);
            }
        }

    }
}
