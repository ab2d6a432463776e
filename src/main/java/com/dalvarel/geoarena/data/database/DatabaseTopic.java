/*
 * Wraps the ORMLite DAO for Topic rows behind create, update, delete and lookup calls. An
 * SQLException is logged and rethrown as a RuntimeException, except in getByUUID, which returns
 * null. getAll lists the active topics by title and puts a synthetic RecentTopic in front of them.
 * RecentTopic is built on the fly, takes its categories from the database's recent categories for
 * a game mode and ignores save and delete, so it never becomes a row.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.R;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabaseTopic {
	private final Dao<Topic, Integer> topicDao;

	public DatabaseTopic(DatabaseHelper databaseHelper) {
		topicDao = databaseHelper.getTopicDao();
	}

	public void create(Topic topic) {
		try {
			topicDao.create(topic);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void update(Topic topic) {
		try {
			topicDao.update(topic);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void delete(Topic topic) {
		try {
			topicDao.delete(topic);
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public List<Topic> getAll() {
		try {
			List<Topic> result = topicDao.queryBuilder().orderBy("title", true).where()
				.eq("status", Topic.STATUS_TYPE_ACTIVE).query(); // We only show active topics

			// The synthetic entry is added only when at least one active topic exists; with none,
			// the empty list is returned as is.
			if (result.size() > 0) {
				// Index 0 keeps it ahead of the title-sorted topics.
				result.add(0, getTopicWithRecentCategories());
			}

			return result;
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public Topic getByUUID(String uuid) {
		Topic topic = null;

		try {
			List<Topic> topicList = topicDao.queryForEq("uuid", uuid);

			// Null is returned unless exactly one topic has this uuid; duplicates also log a
			// warning.
			if (topicList.size() == 1) {
				topic = topicList.get(0);
			} else if (topicList.size() > 1) {
				Log.warning("Multiple categories found for uuid " + uuid);
			}
		} catch (SQLException e) {
			Log.error("Accessing database failed: " + e.getLocalizedMessage());
		}

		return topic;
	}

	Dao<Topic, Integer> getDao() {
		return topicDao;
	}

	private Topic getTopicWithRecentCategories() {
		return new RecentTopic();
	}

	/**
	 * As a non-static inner class, each instance holds a reference to the enclosing DatabaseTopic.
	 */
	public class RecentTopic extends Topic {

		public RecentTopic() {
			// The title is read from the app's string resources, so it follows the device
			// language.
			super("", Android.getApplication().getResources().getString(R.string.recent), true, "topic_recent");
		}

		@Override
		public List<Category> getCategories(GameMode gameMode) {
			return ApplicationManager.getInstance().getDatabase().categories.getRecentCategories(gameMode);
		}

		@Override
		public void save(Database database) {
			// No-op
		}

		@Override
		public void delete(Database database) {
			// No-op
		}
	}
}
