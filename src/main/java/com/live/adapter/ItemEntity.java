/*
 * Pairs any value with the title string displayed for it; both are plain mutable fields behind
 * getters and setters.
 */
package com.live.adapter;

public class ItemEntity<T> {
    private T mValue;

    /**
     * 显示的字符
     */
    private String mShowTitle;
    
    public ItemEntity(T value, String showTitle) {
        this.mValue = value;
        this.mShowTitle = showTitle;
    }

	public T getValue() {
		return mValue;
	}

	public void setValue(T value) {
		this.mValue = value;
	}

	public String getShowTitle() {
		return mShowTitle;
	}

	public void setShowTitle(String showTitle) {
		this.mShowTitle = showTitle;
	}
}
