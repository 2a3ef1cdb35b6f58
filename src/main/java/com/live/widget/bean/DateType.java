package com.live.widget.bean;

/**
 * 日期选择器显示的列
 */
public enum DateType {
    /**
     * 年、月、日
     */
    TYPE_YMD
}
