/*
 * Pairs a province name with the list of its cities; the list is kept as passed, so later changes
 * to it show through getCities.
 */
package com.live.model;

import java.util.List;

/**
 * 省份及其城市
 */
public class Province {
    private String name;
    private List<City> cities;

    public Province(String name, List<City> cities) {
        this.name = name;
        this.cities = cities;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
