/*
 * Declares create, update, delete, delete-all, list and count operations for one entity type, each
 * of which can fail with SQLException.
 */
package com.live.dao;

import java.sql.SQLException;
import java.util.List;

public interface IBaseDao<T> {
    // 增
    int create(T entity) throws SQLException;
    // 改
    int update(T entity) throws SQLException;
    // 删
    int delete(T entity) throws SQLException;
    // 删
    int deleteAll() throws SQLException;
    // 查
    List<T> queryAll() throws SQLException;
    // 查 数量
    long queryCount() throws SQLException;


}
