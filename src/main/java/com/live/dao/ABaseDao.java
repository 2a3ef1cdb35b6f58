/*
 * Generic base for ORMLite data access. A subclass names its entity class through getCazz, and the
 * constructor gets a Dao for it either from the shared SqlliteHelper or directly from a connection
 * source. Every CRUD method then forwards to that Dao.
 */
package com.live.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public abstract class ABaseDao<T, K> implements IBaseDao<T> {
    private Dao<T, K> dao;

    public ABaseDao(Context context) throws SQLException {
        SqlliteHelper helper = SqlliteHelper.getInstance(context);
        // getCazz is called from this constructor, before the subclass's own fields are set, so
        // overrides must return the class without depending on them.
        dao = helper.getDao(getCazz());
    }

    public ABaseDao(ConnectionSource connectionSource) throws SQLException {
        dao = DaoManager.createDao(connectionSource, getCazz());
    }

    public Dao<T, K> getDao() {
        return dao;
    }

    @Override
    public int create(T entity) throws SQLException {
        return getDao().create(entity);
    }

    @Override
    public int update(T entity) throws SQLException {
        return getDao().update(entity);
    }

    @Override
    public int delete(T entity) throws SQLException {
        return getDao().delete(entity);
    }

    @Override
    public int deleteAll() throws SQLException {
        // A delete builder with no where clause removes every row of the entity's table and
        // returns the count ORMLite reports.
        DeleteBuilder<T,K> deleter = getDao().deleteBuilder();
        return deleter.delete();
    }

    @Override
    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    @Override
    public long queryCount() throws SQLException {
        return getDao().countOf();
    }

    public abstract Class<T> getCazz();
}
