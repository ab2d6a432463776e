/*
 * Opens and creates the app's SQLite file through ORMLite's Android open helper and hands out one
 * DAO per model class. Android calls onCreate the first time the file is opened, and that creates
 * all seven tables; onUpgrade does nothing. Each DAO getter fetches its DAO on first use and then
 * returns the stored instance. This is what lets Database reconfigure caches on the same DAO
 * objects the wrappers already hold.
 */
package com.dalvarel.geoarena.data.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.dalvarel.geoarena.data.models.Player;
import com.dalvarel.geoarena.data.models.Topic;
import com.galtatro.android.mkcommons.Android;
import com.galtatro.commons.Log;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

    // name of the database file for your application
    private static final String DATABASE_NAME = "geoarena.sqlite";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // the DAO objects, created lazily on first access
    private Dao<Account, Integer> accountDao = null;
    private Dao<Category, Integer> categoryDao = null;
    private Dao<CategoryUserData, Integer> categoryUserDataDao = null;
    private Dao<Location, Integer> locationDao = null;
    private Dao<LocationUserData, Integer> locationUserDataDao = null;
    private Dao<Player, Integer> playerDao = null;
    private Dao<Topic, Integer> topicDao = null;

    /**
     * Uses the application object from Android.getApplication() as context, so the application
     * must already exist when this is constructed. The null argument selects the default cursor
     * factory.
     */
    public DatabaseHelper()
    {
        super(Android.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Android runs onCreate inside a transaction. An exception thrown here rolls back any tables
     * already created and makes the open fail, rather than leaving a partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource)
    {
        try
        {

            Log.info("Creating database and tables...");
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryUserData.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, LocationUserData.class);
            TableUtils.createTable(connectionSource, Player.class);
            TableUtils.createTable(connectionSource, Topic.class);

        }
        catch (SQLException e)
        {
            Log.error("Error creating database: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * An installed database keeps its old schema when DATABASE_VERSION is raised, because nothing
     * is altered here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {}

    /**
     * The first call asks ORMLite for the DAO and stores it; later calls return the stored
     * instance. A failure is logged and rethrown as a RuntimeException, leaving the field null so
     * the next call tries again. The other six getters follow the same pattern.
     */
    public Dao<Account, Integer> getAccountDao()
    {
        if (accountDao == null)
        {
            try
            {
                accountDao = getDao(Account.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing category dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return accountDao;
    }

    public Dao<Category, Integer> getCategoryDao()
    {
        if (categoryDao == null)
        {
            try
            {
                categoryDao = getDao(Category.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing category dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return categoryDao;
    }

    public Dao<CategoryUserData, Integer> getCategoryUserDataDao()
    {
        if (categoryUserDataDao == null)
        {
            try
            {
                categoryUserDataDao = getDao(CategoryUserData.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing category dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return categoryUserDataDao;
    }

    public Dao<Location, Integer> getLocationDao()
    {
        if (locationDao == null)
        {
            try
            {
                locationDao = getDao(Location.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing location dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return locationDao;
    }

    public Dao<LocationUserData, Integer> getLocationUserDataDao()
    {
        if (locationUserDataDao == null)
        {
            try
            {
                locationUserDataDao = getDao(LocationUserData.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing location dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return locationUserDataDao;
    }

    public Dao<Player, Integer> getPlayerDao()
    {
        if (playerDao == null)
        {
            try
            {
                playerDao = getDao(Player.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing player dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return playerDao;
    }

    public Dao<Topic, Integer> getTopicDao()
    {
        if (topicDao == null)
        {
            try
            {
                topicDao = getDao(Topic.class);
            }
            catch (SQLException e)
            {
                Log.error("Error accessing topic dao: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
        return topicDao;
    }
}
