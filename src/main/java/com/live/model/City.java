/*
 * Holds one city name, set once and read through getName.
 */
package com.live.model;

/**
 * 城市
 */
public class City {
    private String name;

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
