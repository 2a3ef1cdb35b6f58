/*
 * Int view-type codes shared by the adapters and RecyOnTouchListener, which ignores taps on
 * TYPE_PULL and EMPTY rows.
 */
package com.live.adapter;

public class ItemViewType {

	/**
	 * 普通布局
	 */
	public static final int TYPE_NORMAL = 11;

	/**
	 * 刷新的布局
	 */
	public static final int TYPE_PULL = 12;

	/**
	 * 空白项
	 */
	public static final int EMPTY = 1;
	
	/**
	 * 头部视图
	 */
	public static final int TITLE = 2;
	
	/**
	 * 底部视图
	 */
	public static final int FOOTER = 3;
	
}
