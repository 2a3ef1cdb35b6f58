/*
 * Maps one row of the ORMLite table temperatureRecord. Each row holds a record time with its day
 * string and an inside and outside temperature kept as BigDecimal. Plain getters and setters move
 * the values in and out.
 */
package com.live.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "temperatureRecord")
public class TemperatureRecord {
    //主键id
    @DatabaseField(id = true)
    private Integer id;
    //日期
    @DatabaseField
    private String day;
    //记录时间
    @DatabaseField
    private Date recordTime;
    //机内温度
    @DatabaseField
    private BigDecimal innerTemp;
    //机外温度
    @DatabaseField
    private BigDecimal outerTemp;

    public Integer getId() {
        return id;
    }

    /**
     * Because this takes a primitive int it can never put null back, but getId returns null until
     * it has been called once.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public BigDecimal getInnerTemp() {
        return innerTemp;
    }

    public void setInnerTemp(BigDecimal innerTemp) {
        this.innerTemp = innerTemp;
    }

    public BigDecimal getOuterTemp() {
        return outerTemp;
    }

    public void setOuterTemp(BigDecimal outerTemp) {
        this.outerTemp = outerTemp;
    }

}
