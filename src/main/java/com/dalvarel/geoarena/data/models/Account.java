/*
 * Maps one row of the Accounts table through ORMLite, with accountId as the primary key and uuid
 * as an indexed column. Besides profile fields it holds unlock flags and running play totals,
 * which addRoundData advances in memory. Nothing reaches the database until save is called. save
 * inserts or updates depending on whether a row with the same accountId already exists.
 */
package com.dalvarel.geoarena.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvarel.geoarena.data.database.Database;

import java.util.Date;

@DatabaseTable(tableName = "Accounts")
public class Account {
	// Field types
	public static final String FIELD_UUID = "uuid";
	/**
	 * Serve as the column names in the annotations below and let queries on those columns use the
	 * same strings.
	 */
	public static final String FIELD_ACCOUNT_ID = "accountId";

	// General
	/**
	 * The id generated for this user
	 */
	@DatabaseField(columnName = FIELD_UUID, index = true)
	private String uuid;
	/**
	 * The account id for this user
	 */
	@DatabaseField(columnName = FIELD_ACCOUNT_ID, id = true)
	private String accountId;
	/**
	 * The name for this user
	 */
	@DatabaseField
	private String username;
	/**
	 * The email for this user
	 */
	@DatabaseField
	private String email;

	@DatabaseField
	private String gender;

	@DatabaseField
	private boolean facebook;

	@DatabaseField
	private String facebookId;

	@DatabaseField
	private boolean password;

	@DatabaseField
	private String photo;

	@DatabaseField
	private Date birthday;

	@DatabaseField
	private String token;

	@DatabaseField
	private Date lastSync;

	@DatabaseField
	private boolean sync;

	@DatabaseField
	private boolean real;

	@DatabaseField(defaultValue = "0")
	private int coins;

	@DatabaseField
	private boolean interstitials;

	@DatabaseField
	private boolean rewardedVideos;

	@DatabaseField(defaultValue = "0")
	private boolean unlockFull;

	@DatabaseField(defaultValue = "0")
	private boolean unlockLearn;

	@DatabaseField(defaultValue = "0")
	private boolean unlockMultiplayer;

	@DatabaseField(defaultValue = "0")
	private boolean unlockAds;

	@DatabaseField(defaultValue = "0")
	private long totalTime;

	@DatabaseField(defaultValue = "0")
	private int totalRounds;

	@DatabaseField(defaultValue = "0")
	private int rank;

	@DatabaseField(defaultValue = "0")
	private int rankPoints;


	protected Account() {
		// default constructor for ormlite
	}

	/**
	 * Only the four identity fields are set; the flags and counters keep the Java defaults of
	 * false and 0, and the other references stay null.
	 */
	public Account(String username, String email, String accountId, String uuid) {
		this.username = username;
		this.email = email;
		this.accountId = accountId;
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccountId() {
		return accountId;
	}

	public int getTotalRounds() {
		return totalRounds;
	}

	public long getTotalTime() {
		return totalTime;
	}

	/**
	 * Each call counts one round and adds its time in milliseconds, so calls with 30000 and 45000
	 * give totalRounds 2 and totalTime 75000.
	 */
	public void addRoundData(long timeInMillis) {
		totalRounds++;
		totalTime += timeInMillis;
	}

	public boolean isUnlockAds() {
		return unlockAds;
	}

	public void setUnlockAds(boolean unlockAds) {
		this.unlockAds = unlockAds;
	}

	public boolean isUnlockFull() {
		return unlockFull;
	}

	public void setUnlockFull(boolean unlockFull) {
		this.unlockFull = unlockFull;
	}

	public boolean isUnlockLearn() {
		return unlockLearn;
	}

	public void setUnlockLearn(boolean unlockLearn) {
		this.unlockLearn = unlockLearn;
	}

	public boolean isUnlockMultiplayer() {
		return unlockMultiplayer;
	}

	public void setUnlockMultiplayer(boolean unlockMultiplayer) {
		this.unlockMultiplayer = unlockMultiplayer;
	}

	// Database
	public void save(Database database) {
		// The existence check by accountId picks create or update, since inserting a second row
		// with the same primary key would fail.
		if (database.accounts.getByAccountId(getAccountId()) == null) {
			database.accounts.create(this);
		} else {
			database.accounts.update(this);
		}
	}

	public void delete(Database database) {
		// ORMLite deletes by the id field, here accountId.
		database.accounts.delete(this);
	}
}
