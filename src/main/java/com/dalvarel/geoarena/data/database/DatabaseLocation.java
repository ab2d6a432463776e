/*
 * Wraps the Location DAO and selects a category's locations by the current account's learning box.
 * The boolean getAllForCategory either delegates to the box-based query with the category's learn
 * box or returns every location of the category. The box-based query left-joins LocationUserData
 * so that locations the account never answered still count as unlearned. Writes and list queries
 * rethrow failures as RuntimeException, while getByUUID returns null.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseLocation
{

    private final Dao<Location, Integer> locationDao;

    public DatabaseLocation(DatabaseHelper helper)
    {
        locationDao = helper.getLocationDao();
    }

    public void create(Location location)
    {
        try
        {
            locationDao.create(location);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void update(Location location)
    {
        try
        {
            locationDao.update(location);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void delete(Location location)
    {
        try
        {
            locationDao.delete(location);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public List<Location> getAll()
    {
        try
        {
            return locationDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The category must be non-null here, since both branches dereference it; only the box
     * overload returns an empty list for null.
     */
    public List<Location> getAllForCategory(Category category, boolean limitToCurrentBox)
    {
        if (limitToCurrentBox)
        {
            LocationUserData.Box learningBox = category.getLearnBox();
            return getAllForCategory(category, learningBox);
        }
        else
        {
            try
            {
                return locationDao.queryForEq("category", category.getUuid());
            }
            catch (SQLException e)
            {
                Log.error("Accessing database failed: " + e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * DatabaseCategoryUserData uses this to count locations per box for grading. The account is
     * read from the game settings at call time, not passed in.
     */
    public List<Location> getAllForCategory(Category category, LocationUserData.Box box)
    {
        if (category == null)
            return new ArrayList<Location>();

        try
        {
            Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();

            // needed to left join query
            Dao<LocationUserData, Integer> locationUserDataDao = ApplicationManager.getInstance().getDatabase().locationUserData.getDao();
            QueryBuilder<LocationUserData, Integer> userDataQueryBuilder = locationUserDataDao.queryBuilder();

            Where<LocationUserData, Integer> userDataWhere = userDataQueryBuilder.where();
            // For UNLEARNED, the condition accepts a matching box or a NULL box, and the current
            // account or no account. A location without any user-data row, whose joined columns
            // are all NULL, is therefore included. Every other box needs an exact box value and
            // the current account, so only locations this account has answered can match.
            if (box == LocationUserData.Box.UNLEARNED)
                userDataWhere.and(userDataWhere.or(userDataWhere.eq("box", box.value()), userDataWhere.isNull("box")), userDataWhere.or(userDataWhere.eq("account", account), userDataWhere.isNull("account")));
            else
                userDataWhere.and(userDataWhere.eq("box", box.value()), userDataWhere.eq("account", account));

            QueryBuilder<Location, Integer> locationsQueryBuilder = locationDao.queryBuilder();

            // Results are limited to the category's uuid and ordered by the raw box column, so
            // rows with a NULL box come first in SQLite's ascending order.
            locationsQueryBuilder.leftJoin(userDataQueryBuilder).orderByRaw("LocationUserData.box").where().eq("category", category.getUuid());
            Log.verbose(locationsQueryBuilder.prepare().getStatement());
            return locationsQueryBuilder.query();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the location only when exactly one row matches; zero or several rows, or a failed
     * query, give null.
     */
    public Location getByUUID(String uuid)
    {
        Location location = null;
        try
        {
            List<Location> locationList = locationDao.queryForEq("uuid", uuid);
            if (locationList.size() == 1)
                location = locationList.get(0);
            else if (locationList.size() > 1)
                Log.warning("Multiple categories found for uuid " + uuid);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
        }
        return location;
    }

    Dao<Location, Integer> getDao()
    {
        return locationDao;
    }
}
