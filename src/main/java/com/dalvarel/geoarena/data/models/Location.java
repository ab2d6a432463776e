/*
 * Defines a stored place (table "Locations") with a centre coordinate and optional boundary
 * polygons, kept as a serialized list of rings whose points are [longitude, latitude] arrays. Each
 * geometry method reads the boundaries through getBoundaries, which rebuilds a cleaned copy with
 * MapsUtil on every call, so callers never see the raw stored points. getBoundingBox,
 * distanceInMeters and getPathOverlays derive map data from those rings. distanceInMeters falls
 * back to the centre coordinate when no rings exist. save performs an insert-or-update keyed on
 * uuid.
 */
package com.dalvarel.geoarena.data.models;

import android.graphics.Paint;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.ui.game.map.MapsUtil;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Locations")
public class Location {
  public final static String FIELD_UUID = "uuid";
  public final static String FIELD_CATEGORY = "category";

  @DatabaseField(columnName = FIELD_UUID, id = true)
  private String uuid;

  @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = false)
  private Category category;

  @DatabaseField(canBeNull = false)
  private String title;

  @DatabaseField(canBeNull = false)
  private double latitude;

  @DatabaseField(canBeNull = false)
  private double longitude;

  @DatabaseField(dataType = DataType.SERIALIZABLE)
  private ArrayList<ArrayList<double[]>> boundaries;

  protected Location() {
    // Empty constructor for OrmLite
  }

  /**
   * Boundaries are stored as passed and may be null, which makes the location behave as a single
   * point.
   */
  public Location(String uuid, Category category, String title, double latitude, double longitude, ArrayList<ArrayList<double[]>> boundaries) {
    this.uuid = uuid;
    this.category = category;
    this.title = title;
    this.latitude = latitude;
    this.longitude = longitude;
    this.boundaries = boundaries;
  }

  public LatLng getLatLng() {
    return new LatLng(getLatitude(), getLongitude());
  }

  /**
   * Returns the smallest box around every cleaned point of every ring, or null when there are no
   * rings; e.g. points (lon 2, lat 10) and (lon 5, lat 8) give north-east (10, 5) and south-west
   * (8, 2).
   */
  public BoundingBox getBoundingBox() {
    if (getBoundaries() != null && this.getBoundaries().size() > 0) {
      // Extremes start at opposite limits so the first point always replaces them.
      double minLat = Double.MAX_VALUE;
      double maxLat = -(Double.MAX_VALUE);
      double minLong = Double.MAX_VALUE;
      double maxLong = -(Double.MAX_VALUE);

      List<List<double[]>> boundaries = this.getBoundaries();
      for (List<double[]> boundarySet : boundaries) {

        for (double[] coordinates : boundarySet) {
          minLat = Math.min(minLat, coordinates[1]);
          maxLat = Math.max(maxLat, coordinates[1]);
          minLong = Math.min(minLong, coordinates[0]);
          maxLong = Math.max(maxLong, coordinates[0]);
        }

      }

      LatLng northEastLatLng = new LatLng(maxLat, maxLong);
      LatLng southWestLatLng = new LatLng(minLat, minLong);
      return new BoundingBox(northEastLatLng, southWestLatLng);
    }

    return null;
  }

  /**
   * Returns 0 inside any ring, else the distance to the nearest ring vertex (not the nearest
   * edge), else the distance to the centre when there are no rings.
   */
  public double distanceInMeters(LatLng latLng) {
    double distance;
    if (getBoundaries() != null && this.getBoundaries().size() > 0) {
      if (doBoundariesContainLatLng(latLng)) {
        distance = 0;
      } else {
        // A vertex only replaces this starting value when it is closer, so this value is returned
        // if no vertex is nearer.
        double nearestDistance = 2.25E07;
        for (List<double[]> boundarySet : getBoundaries()) {
          for (double[] coordinates : boundarySet) {
            LatLng location = new LatLng(coordinates[1], coordinates[0]);
            float vertexDistance = location.distanceTo(latLng);
            if (vertexDistance < nearestDistance) {
              nearestDistance = vertexDistance;
            }
          }
        }
        distance = nearestDistance;
      }
    } else {
      LatLng centerLatLng = new LatLng(this.getLatitude(), this.getLongitude());
      distance = centerLatLng.distanceTo(latLng);
    }
    return distance;
  }

  /**
   * Builds one filled, anti-aliased overlay per ring at stroke width 2 and alpha 178 of 255; with
   * no boundaries the list is empty, since getBoundaries never returns null.
   */
  public ArrayList<PathOverlay> getPathOverlays(int color) {
    ArrayList<PathOverlay> pathOverlays = new ArrayList<>();
    for (List<double[]> boundarySet : this.getBoundaries()) {
      PathOverlay pathOverlay = new PathOverlay(color, 2.0f);
      pathOverlay.getPaint().setStyle(Paint.Style.FILL);
      pathOverlay.getPaint().setAlpha(178);
      pathOverlay.getPaint().setAntiAlias(true);
      for (double[] boundary : boundarySet) {
        // The overlay takes latitude first, hence the swapped indices.
        pathOverlay.addPoint(boundary[1], boundary[0]);
      }
      pathOverlays.add(pathOverlay);
    }
    return pathOverlays;
  }

  public String getUuid() {
    return this.uuid;
  }

  public Category getCategory() {
    return category;
  }

  public String getTitle() {
    return this.title;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  /**
   * Uses the same two fields as equals, so equal locations share a hash.
   */
  @Override
  public int hashCode() {
    return uuid.hashCode() ^ title.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Location)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    Location rhs = (Location) obj;
    return this.uuid.equals(rhs.getUuid()) && this.title.equals(rhs.title);
  }

  private List<List<double[]>> getBoundaries() {
    return cleanedBoundaries();
  }

  /**
   * Stops at the first ring that contains the point.
   */
  private boolean doBoundariesContainLatLng(LatLng latLng) {
    boolean contains = false;

    for (List<double[]> boundarySet : this.getBoundaries()) {
      // A query point of exactly (0,0) is never reported as contained, so distanceInMeters
      // measures to vertices instead.
      if (latLng.getLongitude() == 0 && latLng.getLatitude() == 0) {
        // Leave boolean as false in this case, as we can't search with (0,0)
      } else {
        contains = MapsUtil.doCoordinatesContainLatLng(boundarySet, latLng);
        if (contains) {
          break;
        }
      }
    }

    return contains;
  }

  /**
   * Produces a fresh list each call, so changes to the result never reach the stored boundaries.
   */
  private List<List<double[]>> cleanedBoundaries() {
    List<List<double[]>> filteredBoundaries = new ArrayList<>();

    // Locations without boundaries fall back to their single coordinate
    if (boundaries == null) {
      return filteredBoundaries;
    }

    for (List<double[]> boundarySet : boundaries) {
      List<double[]> filteredBoundarySet = MapsUtil.cleanedCoordinates(boundarySet);
      filteredBoundaries.add(filteredBoundarySet);
    }

    return filteredBoundaries;
  }

  /**
   * Checks for an existing row with the same uuid to decide between insert and update.
   */
  public void save(Database database) {
    if (database.locations.getByUUID(getUuid()) == null) {
      database.locations.create(this);
    } else {
      database.locations.update(this);
    }
  }

  public void delete(Database database) {
    database.locations.delete(this);
  }

}
