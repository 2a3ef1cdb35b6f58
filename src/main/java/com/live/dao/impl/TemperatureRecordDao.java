/*
 * Reads and writes temperature records. createRecord stamps a new record with TimeKit's day string
 * and current time before inserting it through the inherited Dao. queryByDay returns every record
 * whose day column equals the given string.
 */
package com.live.dao.impl;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.live.dao.ABaseDao;
import com.live.kit.TimeKit;
import com.live.lcb.Application;
import com.live.model.TemperatureRecord;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class TemperatureRecordDao extends ABaseDao<TemperatureRecord, String> {

    public TemperatureRecordDao(Context context) throws SQLException {
        super(context);
    }

    public TemperatureRecordDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource);
    }

    @Override
    public Class<TemperatureRecord> getCazz() {
        return TemperatureRecord.class;
    }

    // 基于应用上下文创建实例
    public static TemperatureRecordDao getSqlLiteInstance() throws SQLException {
        // Each call builds a new DAO from the application context, but all of them share the
        // single SqlliteHelper.
        return new TemperatureRecordDao(Application.getContext());
    }

    /**
     * 写入
     *
     * @return 写入的对象
     */
    public TemperatureRecord createRecord(BigDecimal innerTemp,BigDecimal outerTemp) throws SQLException {
        TemperatureRecord temperatureRecord = new TemperatureRecord();
        temperatureRecord.setDay(TimeKit.today());
        temperatureRecord.setRecordTime(TimeKit.getCurrentDate());
        temperatureRecord.setInnerTemp(innerTemp);
        temperatureRecord.setOuterTemp(outerTemp);
        // 写入到数据库中
        getDao().create(temperatureRecord);
        // Returns the same object that was passed to create, not one read back from the database.
        return temperatureRecord;
    }

    public List<TemperatureRecord> queryByDay(String day) throws SQLException {
        // Matching is exact string equality, so the argument must use the same format
        // TimeKit.today produced when the rows were written.
        return getDao().queryBuilder().where().eq("day",day).query();
    }

}
