/*
 * Gives the rest of the app one entry point to the SQLite store: a single DatabaseHelper is
 * created here and handed to seven per-entity wrappers, each of which keeps the DAO the helper
 * returns. Because the helper stores each DAO after first use, setCacheEnabled and clearCaches
 * reconfigure the same DAO objects the wrappers already query. Cache changes therefore reach every
 * wrapper without rebuilding any of them.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.dao.ReferenceObjectCache;
import com.galtatro.commons.Log;

import java.sql.SQLException;

public class Database {

    /**
     * One helper is shared by all seven wrappers, so they work on one database file and one set of
     * DAO instances.
     */
    private final DatabaseHelper databaseHelper = new DatabaseHelper();

    public final DatabaseAccount accounts;
    public final DatabaseCategory categories;
    public final DatabaseCategoryUserData categoryUserData;
    public final DatabaseLocation locations;
    public final DatabaseLocationUserData locationUserData;
    public final DatabasePlayer players;
    public final DatabaseTopic topics;

    public Database(){
        accounts = new DatabaseAccount(databaseHelper);
        categories = new DatabaseCategory(databaseHelper);
        categoryUserData = new DatabaseCategoryUserData(databaseHelper);
        locations = new DatabaseLocation(databaseHelper);
        locationUserData = new DatabaseLocationUserData(databaseHelper);
        players = new DatabasePlayer(databaseHelper);
        topics = new DatabaseTopic(databaseHelper);
    }

    /**
     * Installs object caches per DAO. Fixed-size LRU caches are sized per table: 5 accounts, 6
     * players, 30 topics, and 80 each for categories and category user data. The two location
     * tables get soft-reference caches, whose entries the JVM may drop under memory pressure.
     */
    public void setCacheEnabled(boolean isEnabled){
        Log.info("Database cache is now: " + isEnabled);
        try {
            if(isEnabled){
                databaseHelper.getAccountDao().setObjectCache(new LruObjectCache(5));
                databaseHelper.getCategoryDao().setObjectCache(new LruObjectCache(80));
                databaseHelper.getCategoryUserDataDao().setObjectCache(new LruObjectCache(80));
                databaseHelper.getLocationDao().setObjectCache(ReferenceObjectCache.makeSoftCache());
                databaseHelper.getLocationUserDataDao().setObjectCache(ReferenceObjectCache.makeSoftCache());
                databaseHelper.getPlayerDao().setObjectCache(new LruObjectCache(6));
                databaseHelper.getTopicDao().setObjectCache(new LruObjectCache(30));
            } else {
                // Empties the current caches before detaching them, so no cached object is left in
                // a cache that is about to be removed.
                clearCaches();
                databaseHelper.getAccountDao().setObjectCache(false);
                databaseHelper.getCategoryDao().setObjectCache(false);
                databaseHelper.getCategoryUserDataDao().setObjectCache(false);
                databaseHelper.getLocationDao().setObjectCache(false);
                databaseHelper.getLocationUserDataDao().setObjectCache(false);
                databaseHelper.getPlayerDao().setObjectCache(false);
                databaseHelper.getTopicDao().setObjectCache(false);
            }
        } catch (SQLException e) {
            Log.error("Failed enabling object caches: " + e.getLocalizedMessage());
        }
    }

    public void clearCaches(){
        Log.info("Clearing database cache...");
        for(Dao dao : getDaos()){
            dao.clearObjectCache();
        }
    }

    private Dao[] getDaos(){
        return new Dao[]{ databaseHelper.getAccountDao(), databaseHelper.getCategoryDao(),
                databaseHelper.getCategoryUserDataDao(), databaseHelper.getLocationDao(),
                databaseHelper.getLocationUserDataDao(),  databaseHelper.getPlayerDao(),
                databaseHelper.getTopicDao() };
    }
}
