/*
 * Gives every RecyclerView item the same top, right, bottom and left offsets, with an optional
 * different top offset for the item at layout position 0.
 */
package com.live.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyMarginDecoration extends RecyclerView.ItemDecoration {
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	private int left = 0;

	private int firstMarginTop = 0;//第一个View的TopMargin,默认为0

	public RecyMarginDecoration(int top, int right, int bottom, int left) {
		super();
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}


	public int getFirstMarginTop() {
		return firstMarginTop;
	}

	public void setFirstMarginTop(int firstMarginTop) {
		this.firstMarginTop = firstMarginTop;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		// Zero doubles as unset: with firstMarginTop at 0, the first item gets the normal top, so
		// it cannot be given a zero top while top is larger.
		if(firstMarginTop == 0) {//如果没有设置
			outRect.top = top;
		} else {//如果设置
			//判断当前是不是第一个View,如果是则Top为特殊值
			if(parent.getChildLayoutPosition(view) == 0) {
				outRect.top = this.firstMarginTop;
			} else {
				outRect.top = top;
			}
		}
		outRect.right = right;
		outRect.bottom = bottom;
		outRect.left = left;
	}
}
