/*
 * Maps one CategoryUserData row through ORMLite, recording one account's running statistics for
 * one category: points, right answers, rounds, time, and the last played and learned dates.
 * addRoundData updates the counters in memory, and the derived getters compute averages and wrong
 * answers from them. Grades and box contents come from the shared database via ApplicationManager.
 * save writes the row back, choosing insert or update by looking up the account and category pair.
 */
package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.database.Database;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "CategoryUserData")
public class CategoryUserData {
	// Nested models
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_ACCOUNT = "account";
	// Field types
	public static final String FIELD_LAST_PLAYED = "lastLearned";
	public static final String FIELD_LAST_LEARNED = "lastPlayed";
	@DatabaseField(columnName = FIELD_LAST_PLAYED)
	private Date lastPlayed;
	/**
	 * The date the user last learned this category
	 */
	@DatabaseField(columnName = FIELD_LAST_LEARNED)
	private Date lastLearned;
	/**
	 * The total amount of points the user achieved in this category
	 */
	@DatabaseField(defaultValue = "0")
	private int totalPoints;
	/**
	 * The total correct answers the user had in this category
	 */
	@DatabaseField(defaultValue = "0")
	private int totalRight;
	/**
	 * The total rounds the user played in this category
	 */
	@DatabaseField(defaultValue = "0")
	private int totalRounds;
	/**
	 * The total time the user has spent playing this category
	 */
	@DatabaseField(defaultValue = "0")
	private long totalTime;
	/**
	 * With foreignAutoRefresh off, a loaded row carries a Category holding only its id until it is
	 * refreshed; the same applies to account below.
	 */
	@DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = false, index = true)
	private Category category;
	@DatabaseField(columnName = FIELD_ACCOUNT, foreign = true, foreignAutoRefresh = false, index = true)
	private Account account;
	/**
	 * Generated by the database on insert; save decides between create and update by the account
	 * and category pair, not by this id.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	protected CategoryUserData() {
		// default constructor for ormlite
	}

	public CategoryUserData(Category category, Account account) {
		this.category = category;
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}

	public Category getCategory() {
		return category;
	}

	public Date getLastLearned() {
		return lastLearned;
	}

	public void setLastLearned(Date lastLearned) {
		this.lastLearned = lastLearned;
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

	public float getAveragePoints() {
		// Zero rounds returns 0 instead of dividing, which in float would give NaN or Infinity;
		// 250 points over 4 rounds gives 62.5.
		return totalRounds == 0 ? 0f : (float) totalPoints / totalRounds;
	}

	public int getTotalRight() {
		return totalRight;
	}

	public int getTotalWrong() {
		// Derived, not stored: any round that did not raise totalRight, that is, one scoring zero
		// or fewer points, counts as wrong.
		return totalRounds - totalRight;
	}

	public int getTotalRounds() {
		return totalRounds;
	}

	public long getTotalTimeInMillis() {
		return totalTime;
	}

	public void addRoundData(int points, long timeInMillis) {
		totalPoints += points;
		totalRounds++;

		// Any positive score counts the round as right, so both 10 points and 1 point do; 0 or
		// negative points raise only totalRounds.
		if (points > 0) {
			totalRight++;
		}

		totalTime += timeInMillis;
	}

	public String getGrade() {
		// Delegates to the database using this row's category and account, so no grade is kept on
		// this object.
		return ApplicationManager.getInstance().getDatabase().categoryUserData.getGradeForCategory(getCategory(), getAccount());
	}

	public List<Location> getLocationsInBox(LocationUserData.Box box) {
		// Queries locations of this row's category that fall in the given box; this row's account
		// is not passed along.
		return ApplicationManager.getInstance().getDatabase().locations.getAllForCategory(category, box);
	}

	// Database
	public void save(Database database) {
		// Existence is checked by the account and category pair; create runs when that lookup
		// returns null and update otherwise.
		if (database.categoryUserData.getUserData(account, category) == null) {
			database.categoryUserData.create(this);
		} else {
			database.categoryUserData.update(this);
		}
	}

	public void delete(Database database) {
		database.categoryUserData.delete(this);
	}
}
