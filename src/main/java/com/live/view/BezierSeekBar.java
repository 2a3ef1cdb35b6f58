package com.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 贝塞尔滑动条(单选)：a line with a Bezier bump under the thumb and a bubble above it showing the
 * value. The range comes from the layout attributes bezierMin and bezierMax (default 0..100).
 * Dragging reports onSelected on every change of value; lifting the finger reports onFinished.
 */
public class BezierSeekBar extends BezierBar {
    private int valueSelected = 0;//当前值

    private OnSelectedListener listener;

    public BezierSeekBar(Context context) {
        super(context);
        valueSelected = minValue;
    }

    public BezierSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueSelected = minValue;
    }

    public BezierSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        valueSelected = minValue;
    }

    /**
     * A press always reports; a move reports only when the value changed.
     */
    @Override
    void select(float x, boolean press) {
        int value = valueAt(x);
        if (value == valueSelected && !press) return;
        valueSelected = value;
        invalidate();
        if (listener != null) {
            listener.onSelected(valueSelected);
        }
    }

    @Override
    void finish() {
        if (listener != null) {
            listener.onFinished(valueSelected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = xOf(valueSelected);

        //已选部分：左端到凸起顶点
        mPath.reset();
        riseTo(x);
        mPaint.setColor(activeColor);
        canvas.drawPath(mPath, mPaint);

        //未选部分：凸起顶点到右端
        mPath.reset();
        fallFrom(x);
        mPaint.setColor(lineColor);
        canvas.drawPath(mPath, mPaint);

        //气泡和数值
        drawBubble(canvas, x, valueSelected);
    }

    public void setSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前值, kept within the range. Reports nothing to the listener.
     */
    public void setValueSelected(int value) {
        this.valueSelected = clamp(value);
        invalidate();
    }

    public int getValueSelected() {
        return valueSelected;
    }
}
