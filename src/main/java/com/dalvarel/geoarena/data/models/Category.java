package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.database.Database;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.galtatro.commons.Log;

import java.util.Date;
import java.util.List;

/**
 * Stored in the Categories table and keyed by uuid. The category's area is kept as four bounds in
 * degrees.
 */
@DatabaseTable(tableName = "Categories")
public class Category {
	private static final String CATEGORY_TYPE_COUNTRIES = "countries";
	private static final String CATEGORY_TYPE_STATES = "states";
	private static final String CATEGORY_TYPE_PLACES = "places";
	// Category status types
	public static final boolean STATUS_TYPE_ACTIVE = true;
	public static final boolean STATUS_TYPE_INACTIVE = false;
	// Field types
	public static final String FIELD_UUID = "uuid";
	public static final String FIELD_DOWNLOADS = "downloads";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TOPIC = "topic";
	public static final String FIELD_TITLE = "title";
	/**
	 * The uuid for this category
	 */
	@DatabaseField(columnName = FIELD_UUID, id = true)
	private String uuid;
	/**
	 * The minimal latitude in which locations for this category reside in
	 */
	@DatabaseField(canBeNull = false)
	private double minLatitude;
	/**
	 * The maximal latitude in which locations for this category reside in
	 */
	@DatabaseField(canBeNull = false)
	private double maxLatitude;
	/**
	 * The minimal longitude in which locations for this category reside in
	 */
	@DatabaseField(canBeNull = false)
	private double minLongitude;
	/**
	 * The maximal longitude in which locations for this category reside in
	 */
	@DatabaseField(canBeNull = false)
	private double maxLongitude;
	@DatabaseField(canBeNull = false)
	private double detailZoom;
	/**
	 * The time the locations of this category were last modified
	 */
	@DatabaseField
	private Date lastLocationsModification;
	/**
	 * The timestamp of the last locations sync
	 */
	@DatabaseField
	private Date lastLocationsSync;
	/**
	 * The amount of times this category was downloaded
	 */
	@DatabaseField(columnName = FIELD_DOWNLOADS)
	private int downloads;
	/**
	 * The status of this category. Active is true, inactive false
	 */
	@DatabaseField(columnName = FIELD_STATUS)
	private boolean status;
	/**
	 * The title for this category
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_TITLE)
	private String title;
	/**
	 * The topic this category is part of
	 */
	@DatabaseField(columnName = FIELD_TOPIC, foreign = true, foreignAutoRefresh = false)
	private Topic topic;
	/**
	 * The type for this category
	 */
	@DatabaseField
	private String type;
	/**
	 * The locations belonging to this category
	 */
	@ForeignCollectionField
	private ForeignCollection<Location> locations;

	protected Category() {
		// default constructor for ormlite
	}

	/**
	 * inLastModification is stored in lastLocationsModification.
	 */
	public Category(String inUuid, double inMinLatitude, double inMaxLatitude, double inMinLongitude, double inMaxLongitude, double inDetailZoom, Date inLastModification, Date inLastLocationsSync,
	                int inDownloads, boolean inStatus, String inTitle, Topic inTopic, String inType) {
		uuid = inUuid;
		minLatitude = inMinLatitude;
		maxLatitude = inMaxLatitude;
		minLongitude = inMinLongitude;
		maxLongitude = inMaxLongitude;
		detailZoom = inDetailZoom;
		lastLocationsModification = inLastModification;
		lastLocationsSync = inLastLocationsSync;
		downloads = inDownloads;
		status = inStatus;
		title = inTitle;
		topic = inTopic;
		type = inType;
	}

	/**
	 * North-east is built from the maxima and south-west from the minima. For example, latitudes
	 * 47 to 55 and longitudes 6 to 15 give NE (55, 15) and SW (47, 6).
	 */
	public BoundingBox getBoundingBox() {
		LatLng northEast = new LatLng(getMaxLatitude(), getMaxLongitude());
		LatLng southWest = new LatLng(getMinLatitude(), getMinLongitude());
		return new BoundingBox(northEast, southWest);
	}

	public int getDownloads() {
		return downloads;
	}

	public double getMinLatitude() {
		return minLatitude;
	}

	public double getMaxLatitude() {
		return maxLatitude;
	}

	public double getMinLongitude() {
		return minLongitude;
	}

	public double getMaxLongitude() {
		return maxLongitude;
	}

	public Date getLastLocationsModification() {
		return lastLocationsModification;
	}

	public boolean getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Maps the stored type string to the enum. Any unknown value is logged and treated as Places.
	 * A null type throws NullPointerException, because equals is called on it.
	 */
	public CategoryType getType() {
		CategoryType result;

		if (type.equals(CATEGORY_TYPE_PLACES)) {
			result = CategoryType.Places;
		} else if (type.equals(CATEGORY_TYPE_STATES)) {
			result = CategoryType.States;
		} else if (type.equals(CATEGORY_TYPE_COUNTRIES)) {
			result = CategoryType.Countries;
		} else {
			Log.error("Invalid category type: '" + type + "' for category " + getTitle());
			result = CategoryType.Places;
		}

		return result;
	}

	public Date getLastLocationsSync() {
		return lastLocationsSync;
	}

	public void setLastLocationsSync(Date timestamp) {
		lastLocationsSync = timestamp;
	}

	/**
	 * The topic is a foreign field without auto-refresh, so a category read from the database has
	 * only the topic's id filled in until it is refreshed.
	 */
	public Topic getTopic() {
		return topic;
	}

	/**
	 * Both branches differ only in the flag passed on. Locations always come from the
	 * application's database, not from a passed-in one.
	 */
	public List<Location> getLocations(boolean isLearn) {
		List<Location> locations;

		if (isLearn) {
			locations = ApplicationManager.getInstance().getDatabase().locations.getAllForCategory(this, true);
		} else {
			locations = ApplicationManager.getInstance().getDatabase().locations.getAllForCategory(this, false);
		}

		return locations;
	}

	/**
	 * Reads the box from the application-wide database on every call.
	 */
	public LocationUserData.Box getLearnBox() {
		return ApplicationManager.getInstance().getDatabase().categoryUserData.getCurrentBoxForCategory(this);
	}

	public double getDetailZoom() {
		return detailZoom;
	}

	// Database
	public void save(Database database) {
		if (database.categories.getByUUID(getUuid()) == null) {
			database.categories.create(this);
		} else {
			database.categories.update(this);
		}
	}

	public void delete(Database database) {
		database.categories.delete(this);
	}

	// Enums
	public enum CategoryType {
		Countries,
		States,
		Places
	}
}
