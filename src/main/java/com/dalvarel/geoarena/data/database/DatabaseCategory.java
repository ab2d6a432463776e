/*
 * Wraps the Category DAO. Its plain create, update, delete and list calls rethrow failures as
 * RuntimeException. It also builds the category listing used for play: active categories with a
 * non-empty title, left-joined with the current account's user data so they can be ordered by when
 * they were last used. getRecentCategories is the same listing without a topic filter, and
 * getByUUID returns null rather than throwing.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dalvarel.geoarena.ApplicationManager;
import com.dalvarel.geoarena.data.models.Account;
import com.dalvarel.geoarena.data.models.Category;
import com.dalvarel.geoarena.data.models.CategoryUserData;
import com.dalvarel.geoarena.data.models.Topic;
import com.dalvarel.geoarena.game.GameMode;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabaseCategory
{

    private final Dao<Category, Integer> categoryDao;

    public DatabaseCategory(DatabaseHelper databaseHelper)
    {
        categoryDao = databaseHelper.getCategoryDao();
    }

    public void create(Category category)
    {
        try
        {
            categoryDao.create(category);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void update(Category category)
    {
        try
        {
            categoryDao.update(category);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void delete(Category category)
    {
        try
        {
            categoryDao.delete(category);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public List<Category> getAll()
    {
        try
        {
            return categoryDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the current account from the game settings, so the ordering reflects whoever is signed
     * in at call time. The joined user-data builder keeps rows for that account or with no
     * account. Results are ordered by the chosen CategoryUserData column descending, then
     * downloads descending, then title. They are filtered to active status, a non-empty title and,
     * only when topic is non-null, the topic's uuid.
     */
    public List<Category> getAllForTopic(Topic topic, GameMode gameMode)
    {
        try
        {
            Account account = ApplicationManager.getInstance().getGameSettings().getCurrentAccount();

            // The column name is chosen from the game mode and spliced into the raw ORDER BY text,
            // so it must match a real CategoryUserData column.
            String playedOrderField;
            if (gameMode == GameMode.Learn)
                playedOrderField = "lastPlayed";
            else
                playedOrderField = "lastLearned";

            // needed to left join query
            Dao<CategoryUserData, Integer> categoryUserDataDao = ApplicationManager.getInstance().getDatabase().categoryUserData.getDao();
            QueryBuilder<CategoryUserData, Integer> userDataQueryBuilder = categoryUserDataDao.queryBuilder();
            userDataQueryBuilder.where().eq("account", account).or().isNull("account");

            QueryBuilder<Category, Integer> categoriesQueryBuilder = categoryDao.queryBuilder();
            if (topic != null)
            {
                categoriesQueryBuilder.leftJoin(userDataQueryBuilder)
                        .orderByRaw("CategoryUserData." + playedOrderField + " DESC, downloads DESC, title").where()
                        .eq("topic", topic.getUuid()).and()
                        .eq("status", Category.STATUS_TYPE_ACTIVE).and()
                        .ne("title", "");
            }
            else
            {
                categoriesQueryBuilder.leftJoin(userDataQueryBuilder)
                        .orderByRaw("CategoryUserData." + playedOrderField + " DESC, downloads DESC, title").where()
                        .eq("status", Category.STATUS_TYPE_ACTIVE).and()
                        .ne("title", "");
            }
            // Logs the generated SQL at verbose level; this builds the statement once more besides
            // the one query() runs.
            Log.verbose(categoriesQueryBuilder.prepare().getStatement());
            return categoriesQueryBuilder.query();

        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * A null topic skips the topic filter, so this returns every active, titled category ordered
     * by the same recency rules.
     */
    public List<Category> getRecentCategories(GameMode gameMode)
    {
        return getAllForTopic(null, gameMode);
    }

    /**
     * Returns the category only when exactly one row has this uuid; zero or several matches, or a
     * failed query, give null.
     */
    public Category getByUUID(String uuid)
    {
        Category category = null;
        try
        {
            List<Category> categoryList = categoryDao.queryForEq("uuid", uuid);
            if (categoryList.size() == 1)
                category = categoryList.get(0);
            else if (categoryList.size() > 1)
                Log.warning("Multiple categories found for uuid " + uuid);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
        }
        return category;
    }

    Dao<Category, Integer> getDao()
    {
        return categoryDao;
    }
}
