/*
 * Holds the user profile as plain fields with getters and setters. sex and isPerfect are strings,
 * so compare them with equals. equipmentOrigin and opinion have setters only, and isPerfect has a
 * getter only.
 */
package com.live.model;

import java.util.Date;

/**
 * 用户资料（宝宝信息）。sex："0" 女、"1" 男；isPerfect 为 "1" 表示资料已完善；
 * equipmentOrigin 为购买渠道，opinion 为其他意见
 */
public class UserAccount {
    private String name;
    private String sex;
    /**
     * May be null, for example before the profile is completed; TimeKit.timeFormat turns that into
     * an empty string.
     */
    private Date birthday;
    /**
     * A primitive, so an unset weight reads as 0, not null.
     */
    private int weight;
    private String province;
    private String city;
    private String isPerfect;
    private String equipmentOrigin;
    private String opinion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsPerfect() {
        return isPerfect;
    }

    public void setEquipmentOrigin(String equipmentOrigin) {
        this.equipmentOrigin = equipmentOrigin;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }
}
