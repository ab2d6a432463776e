/*
 * Records one account's progress on one location: a learning box stored as an int column and read
 * through the Box enum, plus running point and round totals. addRoundData updates the totals,
 * while addLearnRoundData only moves the box, so a caller wanting both must call both. save
 * inserts or updates by the account and location pair.
 */
package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.data.database.Database;

import java.util.Date;

@DatabaseTable(tableName = "LocationUserData")
public class LocationUserData {
  public final static String FIELD_BOX = "box";
  public final static String FIELD_ACCOUNT = "account";
  public final static String FIELD_LOCATION = "location";

  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField(columnName = FIELD_ACCOUNT, foreign = true, foreignAutoRefresh = false, index = true)
  private Account account;

  @DatabaseField(columnName = FIELD_LOCATION, foreign = true, foreignAutoRefresh = false, index = true)
  private Location location;

  /**
   * Holds Box.value(); a stored number with no matching Box makes getBox throw.
   */
  @DatabaseField(columnName = FIELD_BOX, defaultValue = "0")
  private int box;
  @DatabaseField
  private Date lastPlayed;

  @DatabaseField(defaultValue = "0")
  private int totalPoints;
  @DatabaseField(defaultValue = "0")
  private int totalRounds;

  protected LocationUserData() {
    // Empty constructor for OrmLite
  }

  public LocationUserData(Location location, Account account) {
    this.location = location;
    this.account = account;
  }

  public Account getAccount() {
    return account;
  }

  public Location getLocation() {
    return location;
  }

  public Box getBox() {
    return Box.valueOf(this.box);
  }

  public void setBox(Box box) {
    this.box = box.value();
  }

  public Date getLastPlayed() {
    return lastPlayed;
  }

  public void setLastPlayed(Date lastPlayed) {
    this.lastPlayed = lastPlayed;
  }

  public int getTotalPoints() {
    return totalPoints;
  }

  public int getTotalRounds() {
    return totalRounds;
  }

  /**
   * Each call counts one round, whatever the points.
   */
  public void addRoundData(int points) {
    this.totalPoints += points;
    this.totalRounds++;
  }

  // Gamemode: Learn

  public void addLearnRoundData(int points) {
    if (points > 0) {
      if (getBox() == Box.RIGHT_ONCE || getBox() == Box.RIGHT_TWICE) {
        setBox(Box.RIGHT_TWICE);
      } else {
        setBox(Box.RIGHT_ONCE);
      }
    } else {
      setBox(Box.WRONG);
    }
  }

  public enum Box {
    UNLEARNED(0), WRONG(1), RIGHT_ONCE(2), RIGHT_TWICE(3);

    /**
     * Linear search over the constants; unlike Enum.valueOf(String) this maps the stored int and
     * throws IllegalArgumentException for unknown ids.
     */
    public static Box valueOf(int id) {
      for (Box box : values()) {
        if (box.value() == id) {
          return box;
        }
      }
      throw new IllegalArgumentException("Invalid id");
    }

    private final int value;

    Box(final int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }
  }

  public void save(Database database) {
    // Existence is checked by account and location, not by the generated id.
    if (database.locationUserData.getUserData(account, location) == null) {
      database.locationUserData.create(this);
    } else {
      database.locationUserData.update(this);
    }
  }

  public void delete(Database database) {
    database.locationUserData.delete(this);
  }

}
