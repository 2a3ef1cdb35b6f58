package com.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 贝塞尔滑动条(双选)：two thumbs on one line, each with a Bezier bump and a value bubble; the part
 * between them is the chosen range. The range of the bar comes from the layout attributes
 * bezierMin and bezierMax (default 0..100). A press takes the nearer thumb, which cannot pass the
 * other. Dragging reports onSelected on every change; lifting the finger reports onFinished.
 */
public class BezierSeekBar2 extends BezierBar {
    private int leftValue = 0, rightValue = 100;//左右两个选中值
    private boolean draggingLeft = true;//当前拖动的是否为左边游标

    private OnSelectedListener2 listener;

    public BezierSeekBar2(Context context) {
        super(context);
        leftValue = minValue;
        rightValue = maxValue;
    }

    public BezierSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftValue = minValue;
        rightValue = maxValue;
    }

    public BezierSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftValue = minValue;
        rightValue = maxValue;
    }

    /**
     * Moves the dragged thumb, stopping at the other one. A press always reports; a move only
     * when a value changed.
     */
    @Override
    void select(float x, boolean press) {
        if (press) {
            // 取离按下位置较近的游标；两者重合时按在左侧取左边游标
            float leftDistance = Math.abs(x - xOf(leftValue));
            float rightDistance = Math.abs(x - xOf(rightValue));
            draggingLeft = leftDistance < rightDistance || (leftDistance == rightDistance && x <= xOf(leftValue));
        }
        int value = valueAt(x);
        int oldLeft = leftValue, oldRight = rightValue;
        if (draggingLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        if (!press && oldLeft == leftValue && oldRight == rightValue) return;
        invalidate();
        if (listener != null) {
            listener.onSelected(leftValue, rightValue);
        }
    }

    @Override
    void finish() {
        if (listener != null) {
            listener.onFinished(leftValue, rightValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x1 = xOf(leftValue);
        float x2 = xOf(rightValue);
        // Between close thumbs the bumps narrow so the two curves meet instead of crossing.
        float inner = Math.min(bumpHalfWidth, (x2 - x1) / 2);

        //范围外：左端到左凸起顶点，右凸起顶点到右端
        mPath.reset();
        riseTo(x1);
        fallFrom(x2);
        mPaint.setColor(lineColor);
        canvas.drawPath(mPath, mPaint);

        //范围内：两个凸起顶点之间
        float innerY = peakY + bumpHeight * inner / bumpHalfWidth;
        mPath.reset();
        mPath.moveTo(x1, peakY);
        mPath.cubicTo(x1 + inner / 2, peakY, x1 + inner / 2, innerY, x1 + inner, innerY);
        mPath.lineTo(x2 - inner, innerY);
        mPath.cubicTo(x2 - inner / 2, innerY, x2 - inner / 2, peakY, x2, peakY);
        mPaint.setColor(activeColor);
        canvas.drawPath(mPath, mPaint);

        //两个气泡和数值
        drawBubble(canvas, x1, leftValue);
        drawBubble(canvas, x2, rightValue);
    }

    public void setSelectedListener(OnSelectedListener2 listener) {
        this.listener = listener;
    }

    /**
     * 设置左右两个值, each kept within the range and the smaller one on the left. Reports nothing
     * to the listener.
     */
    public void setValueSelected(int value1, int value2) {
        leftValue = clamp(Math.min(value1, value2));
        rightValue = clamp(Math.max(value1, value2));
        invalidate();
    }
}
