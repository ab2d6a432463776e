package com.dalvarel.geoarena.ui.game.map;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class BoundingBoxUtil {

    public static LatLng getNorthEastLatLng(BoundingBox boundingBox) {
        return new LatLng(boundingBox.getLatNorth(), boundingBox.getLonEast());
    }

    public static LatLng getSouthWestLatLng(BoundingBox boundingBox) {
        return new LatLng(boundingBox.getLatSouth(), boundingBox.getLonWest());
    }

    /**
     * Returns the smallest box holding every point. With an empty list the loop never runs and the
     * corners keep their starting values.
     */
    public static BoundingBox createFromLatLngs(List<LatLng> latLngs) {

        // Find the max values to create the corner LatLngs of our box
        double minLat = Double.MAX_VALUE;
        // Negative MAX_VALUE is used, not MIN_VALUE, because MIN_VALUE is the smallest positive
        // double.
        double maxLat = -Double.MAX_VALUE;
        double minLong = Double.MAX_VALUE;
        double maxLong = -Double.MAX_VALUE;

        for (LatLng latLng : latLngs) {
            minLat = Math.min(minLat, latLng.getLatitude());
            maxLat = Math.max(maxLat, latLng.getLatitude());
            minLong = Math.min(minLong, latLng.getLongitude());
            maxLong = Math.max(maxLong, latLng.getLongitude());
        }

        final LatLng northEastLatLng = new LatLng(maxLat, maxLong);
        final LatLng southWestLatLng = new LatLng(minLat, minLong);
        return new BoundingBox(northEastLatLng, southWestLatLng);
    }

    /**
     * extensionInDegrees widens all four sides, while extraBottomExtension is added to the south
     * side only.
     */
    public static BoundingBox createFromLatLngs(List<LatLng> latLngs, double extensionInDegrees, double extraBottomExtension) {

        final BoundingBox boundingBox = createFromLatLngs(latLngs);
        return boundingBoxByExtendingBox(boundingBox, extensionInDegrees, extraBottomExtension);
    }

    /**
     * Example: south 40, north 50, west 5, east 15 with extension 2 and extra bottom 1 gives south
     * 37, north 52, west 3, east 17. A side whose extension would pass a pole or the ±180 meridian
     * gets a fixed value half a degree inside the limit instead. For example, north 89 with
     * extension 2 becomes 89.5.
     */
    private static BoundingBox boundingBoxByExtendingBox(BoundingBox boundingBox, double extensionInDegrees, double extraBottomExtension) {

        // Extending a BoundingBox has certain pitfalls.
        // We have e.g. to check if our coordinates still exist on the earth after the extension and
        // if not, we will have to adjust them
        double minLat = boundingBox.getLatSouth();
        double minLong = boundingBox.getLonWest();
        double maxLat = boundingBox.getLatNorth();
        double maxLong = boundingBox.getLonEast();

        // South
        if (minLat > -(90.0d - extensionInDegrees - extraBottomExtension)) {
            // Only the south side takes extraBottomExtension.
            minLat = minLat - extensionInDegrees - extraBottomExtension;
        }
        else {
            // A standard buffer
            minLat = -89.5d;
        }

        // North
        if (maxLat < 90.0d - extensionInDegrees) {
            maxLat += extensionInDegrees;
        }
        else {
            // A standard buffer
            maxLat = 89.5d;
        }

        // West
        if (minLong > -(180.0d - extensionInDegrees)) {
            minLong -= extensionInDegrees;
        }
        else {
            // A standard buffer
            minLong = -179.5d;
        }

        // East
        if (maxLong < 180.0d - extensionInDegrees) {
            maxLong += extensionInDegrees;
        }
        else {
            // A standard buffer
            maxLong = 179.5d;
        }

        final LatLng northEast = new LatLng(maxLat, maxLong);
        final LatLng southWest = new LatLng(minLat, minLong);
        // The corners are passed north-east first, as in createFromLatLngs.
        return new BoundingBox(northEast, southWest);
    }
}
