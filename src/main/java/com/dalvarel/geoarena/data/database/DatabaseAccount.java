/*
 * Wraps the Account DAO with create, update, delete, list and lookup calls. The write and list
 * calls log an SQLException and rethrow it as a RuntimeException. The two lookups log it and
 * return null instead, so their callers must handle null but not exceptions.
 */
package com.dalvarel.geoarena.data.database;

import com.j256.ormlite.dao.Dao;
import com.dalvarel.geoarena.data.models.Account;
import com.galtatro.commons.Log;

import java.sql.SQLException;
import java.util.List;

public class DatabaseAccount
{

    private final Dao<Account, Integer> accountDao;

    public DatabaseAccount(DatabaseHelper databaseHelper)
    {
        accountDao = databaseHelper.getAccountDao();
    }

    public void create(Account account)
    {
        try
        {
            accountDao.create(account);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void update(Account account)
    {
        try
        {
            accountDao.update(account);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void delete(Account account)
    {
        try
        {
            accountDao.delete(account);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public List<Account> getAll()
    {
        try
        {
            return accountDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an account only when exactly one row has this accountId. No match, more than one
     * match (logged as a warning) and a failed query all yield null. For example, two rows sharing
     * one id give null, not the first of them.
     */
    public Account getByAccountId(String accountId)
    {
        Account account = null;
        try
        {
            List<Account> accountList = accountDao.queryForEq("accountId", accountId);
            if (accountList.size() == 1)
                account = accountList.get(0);
            else if (accountList.size() > 1)
                Log.warning("Multiple categories found for uuid " + accountId);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
        }
        return account;
    }

    /**
     * Applies the same single-match rule as getByAccountId to the uuid column.
     */
    public Account getByUUID(String uuid)
    {
        Account account = null;
        try
        {
            List<Account> accountList = accountDao.queryForEq("uuid", uuid);
            if (accountList.size() == 1)
                account = accountList.get(0);
            else if (accountList.size() > 1)
                Log.warning("Multiple categories found for uuid " + uuid);
        }
        catch (SQLException e)
        {
            Log.error("Accessing database failed: " + e.getLocalizedMessage());
        }
        return account;
    }

    /**
     * Package-private so other wrappers in this package can reach the raw DAO, for example to
     * build join queries.
     */
    Dao<Account, Integer> getDao()
    {
        return accountDao;
    }
}
