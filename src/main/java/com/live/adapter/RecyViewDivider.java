/*
 * Draws a solid divider after each visible item of a RecyclerView. getItemOffsets reserves
 * mDividerHeight pixels below or to the right of every item, and onDraw paints a rectangle of that
 * size into the gap. Both methods branch on the same mOrientation, so the reserved space and the
 * painted line are always on the same side.
 */
package com.live.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线。orientation 是线的方向：HORIZONTAL 为每行下面一条横线（纵向列表），
 * VERTICAL 为每列右边一条竖线（横向列表）
 */
public class RecyViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Only LinearLayoutManager.HORIZONTAL is tested, so any other value takes the vertical-line
     * branch in both methods.
     */
    private int mOrientation;
    private int mDividerHeight;
    private Paint mPaint;

    public RecyViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space is added to every item, the last one included, so a line also follows the
        // final row or column.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Example: a child with bottom 200, bottomMargin 8 and mDividerHeight 2 gets a
                // line from y 208 to 210, inside the gap reserved by getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                canvas.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, parent.getPaddingTop(),
                        left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
