package com.dalvarel.geoarena.ui.game.map;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapsUtil {

    /**
     * Keeps only [longitude, latitude] pairs strictly inside ±180 and ±90, so values exactly on a
     * limit are dropped too.
     */
    public static List<double[]> cleanedCoordinates(List<double[]> coordinates) {

        final List<double[]> filteredCoords = new ArrayList<>();

        for (double[] boundary : coordinates) {

            if (boundary.length != 2) {
                // We don't allow coordinates not containing 2 values
                continue;
            }

            double longitude = boundary[0];
            double latitude = boundary[1];

            // Check if this coordinate is in a reasonable range
            if (longitude <= -180d || longitude >= 180d || latitude <= -90d || latitude >= 90d) {
                continue;
            }

            filteredCoords.add(boundary);
        }
        
        return filteredCoords;
    }
    
    /**
     * Throws IllegalStateException for any entry that is not a pair, so output of
     * cleanedCoordinates never throws. An empty list gives false.
     */
    public static boolean doCoordinatesContainLatLng(List<double[]> coordinates, LatLng latLng) {

        // We implement a math algorithms to determine, if coordinates contain a LatLng
        // (ray casting: toggle for every polygon edge crossed by a ray from the point).

        boolean contains = false;

        for (int i = 0; i < coordinates.size(); i++) {

            int j;

            // Wraps to the last vertex so the closing edge from last to first is tested too.
            if (i == 0) {
                // index.previous
                j = coordinates.size() - 1;
            }
            else {
                // index.previous
                j = i - 1;
            }

            // Note, that index 0 holds the longitude and index 1 the latitude

            if (coordinates.get(i).length != 2 || coordinates.get(j).length != 2) {
                throw new IllegalStateException("Coordinates must always contain exactly 2 values");
            }

            // Counts edge crossings east of the point. The straddle test also keeps the divisor
            // non-zero. Example: for the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only
            // the edge at longitude 10 counts, giving one crossing, so the point is inside.
            if (coordinates.get(i)[1] > latLng.getLatitude() != coordinates.get(j)[1] > latLng.getLatitude() &&
                    latLng.getLongitude() < (coordinates.get(j)[0] - coordinates.get(i)[0]) * (latLng.getLatitude() - coordinates.get(i)[1]) / (coordinates.get(j)[1] - coordinates.get(i)[1]) + coordinates.get(i)[0]) {
                if (contains == false) {
                    contains = true;
                } else {
                    contains = false;
                }
            }
        }

        return contains;
    }
}
