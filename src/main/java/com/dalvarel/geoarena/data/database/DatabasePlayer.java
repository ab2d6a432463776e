/*
 * Wraps the ORMLite DAO for Player rows behind create, update, delete and lookup calls. Writes and
 * list queries log an SQLException and rethrow it as a RuntimeException, while getByPlayerName
 * logs it and returns null. Both getAll variants sort on the created column descending, so the
 * newest rows come first.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.dalvarel.geoarena.data.models.Player;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabasePlayer {
	private final Dao<Player, Integer> playerDao;

	public DatabasePlayer(DatabaseHelper databaseHelper) {
		playerDao = databaseHelper.getPlayerDao();
	}

	public void create(Player player) {
		try {
			playerDao.create(player);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void update(Player player) {
		try {
			playerDao.update(player);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void delete(Player player) {
		try {
			playerDao.delete(player);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns all players ordered by creation date, newest first.
	 */
	public List<Player> getAll() {
		try {
			return playerDao.queryBuilder().orderBy("created", false).query();
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the last count players ordered by creation date, newest first.
	 */
	public List<Player> getAll(long count) {
		try {
			// The limit applies after ordering, so a count of 5 returns the five newest players;
			// with fewer rows than count, all of them are returned.
			return playerDao.queryBuilder().orderBy("created", false).limit(count).query();
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public Player getByPlayerName(String username) {
		Player player = null;

		try {
			// Matches rows whose username column equals the argument.
			List<Player> results = playerDao.queryForEq("username", username);

			// Exactly one match is required; zero matches or more than one both leave player null,
			// and more than one also logs a warning.
			if (results.size() == 1) {
				player = results.get(0);
			} else if (results.size() > 1) {
				Log.warning("Multiple players found for uuid " + username);
			}
		} catch (SQLException e) {
			// A query failure is logged and not rethrown, so callers get null, just as for an
			// unknown name.
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
		}

		return player;
	}

	Dao<Player, Integer> getDao() {
		return playerDao;
	}
}
