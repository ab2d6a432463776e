/*
 * Wraps the ORMLite DAO for LocationUserData rows, fetched once from DatabaseHelper, behind
 * create, update, delete and query calls. Each write or list method logs an SQLException and
 * rethrows it inside a RuntimeException. getUserData instead looks up the row for one account and
 * location pair and inserts a fresh one when none exists.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabaseLocationUserData {
	/**
	 * Set in the constructor and handed to other classes in this package through getDao.
	 */
	private final Dao<LocationUserData, Integer> locationUserDataDao;

	public DatabaseLocationUserData(DatabaseHelper databaseHelper) {
		locationUserDataDao = databaseHelper.getLocationUserDataDao();
	}

	public void create(LocationUserData locationUserData) {
		try {
			locationUserDataDao.create(locationUserData);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void update(LocationUserData locationUserData) {
		try {
			locationUserDataDao.update(locationUserData);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void delete(LocationUserData locationUserData) {
		try {
			locationUserDataDao.delete(locationUserData);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public List<LocationUserData> getAll() {
		try {
			return locationUserDataDao.queryForAll();
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the user data for the given account and location, creating it if none exists yet.
	 */
	public LocationUserData getUserData(Account account, Location location) {
		LocationUserData userData = null;
		try {
			// Matches on both foreign columns; queryForFirst returns null when no row matches,
			// which leads to the insert below.
			userData =
				locationUserDataDao.queryBuilder().where().eq("account", account).and().eq("location", location).queryForFirst();
			if (userData == null) {
				userData = new LocationUserData(location, account);
				// A failure here surfaces as the RuntimeException thrown by create, which the
				// SQLException catch below does not intercept.
				create(userData);
			}
		} catch (SQLException e) {
			// Only the query's own SQLException is swallowed, so on that path the method returns
			// null instead of throwing.
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
		}
		return userData;
	}

	Dao<LocationUserData, Integer> getDao() {
		return locationUserDataDao;
	}
}
