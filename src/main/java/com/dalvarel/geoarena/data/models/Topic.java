/*
 * Stores a topic (table "Topics") with a uuid key, title, active flag and image string, and looks
 * up its categories for a given game mode. save inserts or updates by uuid.
 */
package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.database.Database;
import com.dalvarel.geoarena.game.GameMode;

import java.util.List;

@DatabaseTable(tableName = "Topics")
public class Topic {
  /* Status types
   * 
   * 0 = Inactive
   * 1 = Active
   */
  public final static String FIELD_UUID = "uuid";
  public final static String FIELD_TITLE = "title";
  public final static String FIELD_STATUS = "status";
  /**
   * The boolean column maps inactive to false and active to true, matching the 0 and 1 above.
   */
  public static final boolean STATUS_TYPE_INACTIVE = false;
  public static final boolean STATUS_TYPE_ACTIVE = true;
  @DatabaseField(columnName = FIELD_UUID, id = true)
  private String uuid;
  @DatabaseField(columnName = FIELD_TITLE)
  private String title;
  @DatabaseField(columnName = FIELD_STATUS)
  private boolean status;

  @DatabaseField
  private String image;

  // Empty constructor for OrmLite
  protected Topic() {
  }

  public Topic(String uuid, String title, boolean status, String image) {
    this.uuid = uuid;
    this.title = title;
    this.status = status;
    this.image = image;
  }

  public String getUuid() {
    return this.uuid;
  }

  public String getTitle() {
    return this.title;
  }

  public boolean getStatus() {
    return this.status;
  }

  public String getImage() {
    return this.image;
  }

  /**
   * Queries the application-wide database from ApplicationManager rather than a passed-in one, so
   * the result reflects that instance.
   */
  public List<Category> getCategories(GameMode gameMode) {
    Database database = ApplicationManager.getInstance().getDatabase();
    return database.categories.getAllForTopic(this, gameMode);
  }

  public void save(Database database) {
    // Checks for an existing row with the same uuid to decide between insert and update.
    if (database.topics.getByUUID(getUuid()) == null) {
      database.topics.create(this);
    } else {
      database.topics.update(this);
    }
  }

  public void delete(Database database) {
    database.topics.delete(this);
  }

}
