/*
 * Holds a category's id and name, which have getters but no setters.
 */
package com.live.model;

/**
 * 意见反馈的分类
 */
public class FeedbackCategory {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
