/*
 * Manages per-account progress records for categories and derives learning state from location
 * progress. getUserData is a get-or-create lookup. getCurrentBoxForCategory finds the lowest-box
 * location of a category for the current account. getGradeForCategory turns how a category's
 * locations spread across answer boxes into a grade from 1+ to 6. The two derived methods reach
 * the current account and the sibling wrappers through ApplicationManager, so the application's
 * Database and game settings must already be set up.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Location;
import com.dalvarel.geoarena.data.models.LocationUserData;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabaseCategoryUserData
{
    private final Dao<CategoryUserData, Integer> categoryUserDataDao;

    public DatabaseCategoryUserData(DatabaseHelper helper)
    {
        categoryUserDataDao = helper.getCategoryUserDataDao();
    }

    public void create(CategoryUserData categoryUserData)
    {
        try
        {
            categoryUserDataDao.create(categoryUserData);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void update(CategoryUserData categoryUserData)
    {
        try
        {
            categoryUserDataDao.update(categoryUserData);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void delete(CategoryUserData categoryUserData)
    {
        try
        {
            categoryUserDataDao.delete(categoryUserData);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public List<CategoryUserData> getAll()
    {
        try
        {
            return categoryUserDataDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Queries the first row matching both account and category. If none exists, or the query
     * failed and left the variable null, a new CategoryUserData is built and persisted. The caller
     * therefore always gets a non-null record unless create throws.
     */
    public CategoryUserData getUserData(Account account, Category category)
    {
        CategoryUserData categoryUserData = null;

        try
        {
            categoryUserData = categoryUserDataDao.queryBuilder().where().eq("account", account).and().eq("category", category).queryForFirst();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
        }

        if (categoryUserData == null)
        {
            categoryUserData = new CategoryUserData(category, account);
            create(categoryUserData);
        }

        return categoryUserData;
    }

    /**
     * A null category counts as unlearned. Otherwise the category's locations are left-joined with
     * user data for the current account or no account, ordered by box ascending and limited to one
     * row. SQLite sorts NULL first in ascending order, so a location with no box value wins over
     * any boxed one. Its box is then read through the location user-data wrapper for the current
     * account.
     */
    public LocationUserData.Box getCurrentBoxForCategory(Category category)
    {

        // catch if this should be an unlearned location
        if (category == null)
            return LocationUserData.Box.UNLEARNED;

        try
        {
            Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();

            // needed to left join query
            Dao<LocationUserData, Integer> locationUserDataDao = ApplicationManager.getInstance().getDatabase().locationUserData.getDao();
            QueryBuilder<LocationUserData, Integer> userDataQueryBuilder = locationUserDataDao.queryBuilder();
            Where<LocationUserData, Integer> userDataWhere = userDataQueryBuilder.where();
            userDataWhere.or(userDataWhere.eq("account", account), userDataWhere.isNull("account"));

            // now get the right location
            Dao<Location, Integer> locationDao = ApplicationManager.getInstance().getDatabase().locations.getDao();
            QueryBuilder<Location, Integer> locationsQueryBuilder = locationDao.queryBuilder();
            locationsQueryBuilder.leftJoin(userDataQueryBuilder).orderByRaw("LocationUserData.box").limit(1L).where().eq("category", category.getUuid());
            Log.verbose(locationsQueryBuilder.prepare().getStatement());
            List<Location> locations = locationsQueryBuilder.query();

            // catch if this category should be unlearned
            if (locations.size() <= 0)
                return LocationUserData.Box.UNLEARNED;

            // get the current box number of the first location (that has the lowest box number)
            Location location = locations.get(0);
            LocationUserData locationUserData = ApplicationManager.getInstance().getDatabase().locationUserData.getUserData(account, location);
            return locationUserData.getBox();

        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The counts come from getAllForCategory, which filters by the current account from the game
     * settings. Each played location is worth 3 points: wrong scores 0, right once 2, right twice
     * 3. Example: 2 wrong, 1 right once and 1 right twice give 4 played, total 12 and current 5.
     * That is 5/12 ≈ 0.417, which falls in the 0.334 band and returns "4".
     */
    public String getGradeForCategory(Category category, Account account)
    {
        if (category == null)
            return "-";

        DatabaseLocation locations = ApplicationManager.getInstance().getDatabase().locations;
        int wrongCount = locations.getAllForCategory(category, LocationUserData.Box.WRONG).size();
        int rightOnceCount = locations.getAllForCategory(category, LocationUserData.Box.RIGHT_ONCE).size();
        int rightTwiceCount = locations.getAllForCategory(category, LocationUserData.Box.RIGHT_TWICE).size();
        int playedLocationsCount = wrongCount + rightOnceCount + rightTwiceCount;
        int totalScore = playedLocationsCount * 3;
        int currentScore = rightOnceCount * 2 + rightTwiceCount * 3;

        // With no played locations this is 0/0, which is NaN; it is never compared because the
        // zero check below returns first.
        float scorePercent = currentScore / (float) totalScore;

        if (playedLocationsCount == 0)
            return "-";

        // Only a perfect score, with every played location right twice, gets 1+. The remaining
        // thresholds split the range into bands about one sixth wide.
        if (scorePercent == 1f)
            return "1+";

        if (scorePercent >= 0.835)
            return "1";

        if (scorePercent >= 0.668)
            return "2";

        if (scorePercent >= 0.501)
            return "3";

        if (scorePercent >= 0.334)
            return "4";

        if (scorePercent >= 0.167)
            return "5";

        return "6";
    }

    /**
     * Package-private accessor that DatabaseCategory uses to build its left join.
     */
    Dao<CategoryUserData, Integer> getDao()
    {
        return categoryUserDataDao;
    }
}
