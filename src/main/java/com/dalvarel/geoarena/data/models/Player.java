/*
 * Stores a player (table "Players") with a username, creation time, current location and position,
 * rank, last-round result and cumulative totals. addRoundData overwrites the last-round fields and
 * adds to the totals; resetStats zeroes all of them and the rank but keeps identity, location and
 * position. Position uses Double.MAX_VALUE in both coordinates to mean unset. save inserts or
 * updates by username.
 */
package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.data.database.Database;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Date;

@DatabaseTable(tableName = "Players")
public class Player {
  public final static String FIELD_USERNAME = "username";
  public final static String FIELD_CREATED = "created";

  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField(columnName = FIELD_CREATED, index = true)
  private Date created;
  @DatabaseField(columnName = FIELD_USERNAME, index = true)
  private String username;

  @DatabaseField(foreign = true, foreignAutoRefresh = false)
  private Location location;
  @DatabaseField
  private double latitude;
  @DatabaseField
  private double longitude;

  @DatabaseField
  private int rank;
  @DatabaseField
  private int roundScore;
  @DatabaseField
  private long roundTime;

  @DatabaseField
  private int totalRounds;
  @DatabaseField
  private int totalRight;
  @DatabaseField
  private int totalScore;
  @DatabaseField
  private long totalTime;

  protected Player() {
    // Empty constructor for OrmLite
  }

  public Player(String username) {
    this.username = username;
    // Creation time is set only here, not when OrmLite loads a row through the empty constructor.
    this.created = new Date();
  }

  // Player

  public Date getCreated() {
    return created;
  }

  public String getUsername() {
    return this.username;
  }

  /**
   * Returns null only when a coordinate holds the unset marker; a player whose coordinates were
   * never set holds (0,0) and gets that point back.
   */
  public LatLng getLatLng() {
    if (this.latitude != Double.MAX_VALUE && this.longitude != Double.MAX_VALUE) {
      return new LatLng(this.latitude, this.longitude);
    }
    return null;
  }

  /**
   * Null is stored as Double.MAX_VALUE in both fields, since primitive columns cannot hold null.
   */
  public void setLatLng(LatLng latLng) {
    if (latLng == null) {
      this.latitude = Double.MAX_VALUE;
      this.longitude = Double.MAX_VALUE;
    } else {
      this.latitude = latLng.getLatitude();
      this.longitude = latLng.getLongitude();
    }
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  // Game

  public void addRoundData(int points, long timeInMillis) {
    roundScore = points;
    roundTime = timeInMillis;

    totalScore += points;
    totalRounds++;
    if (points > 0) {
      totalRight++;
    }
    totalTime += timeInMillis;
  }

  public void resetStats() {
    this.rank = 0;

    this.roundScore = 0;
    this.roundTime = 0;

    this.totalRounds = 0;
    this.totalRight = 0;
    this.totalScore = 0;
    this.totalTime = 0;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getRoundScore() {
    return roundScore;
  }

  public long getRoundTime() {
    return roundTime;
  }

  public int getTotalRounds() {
    return totalRounds;
  }

  public int getTotalRight() {
    return totalRight;
  }

  /**
   * Derived rather than stored, so it always equals rounds minus right answers.
   */
  public int getTotalWrong() {
    return totalRounds - totalRight;
  }

  public int getTotalScore() {
    return totalScore;
  }

  public long getTotalTime() {
    return totalTime;
  }

  /**
   * Returns 0 before any round to avoid dividing by zero; e.g. totalScore 7 over 2 rounds gives
   * 3.5.
   */
  public float getAverageScore() {
    return totalRounds == 0 ? 0 : (float) totalScore / totalRounds;
  }

  /**
   * Existence is checked by username, so two players with the same name map to one stored row.
   */
  public void save(Database database) {
    if (database.players.getByPlayerName(getUsername()) == null) {
      database.players.create(this);
    } else {
      database.players.update(this);
    }
  }

  public void delete(Database database) {
    database.players.delete(this);
  }

}
