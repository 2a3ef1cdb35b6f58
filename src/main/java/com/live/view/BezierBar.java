package com.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.live.lcb.R;

/**
 * 贝塞尔滑动条的公共部分，shared by BezierSeekBar (单选) and BezierSeekBar2 (双选): the range from the
 * layout attributes bezierMin and bezierMax (default 0..100), the paints and sizes, the height,
 * the mapping between touch position and value, and the bumps and bubbles. The subclasses keep
 * the chosen values and the listener: a press or a move calls select, lifting the finger finish.
 */
abstract class BezierBar extends View {
    Paint mPaint = new Paint();//线画笔
    private Paint mTextPaint = new Paint();//文字画笔
    Path mPath = new Path();

    int minValue = 0, maxValue = 100;//最小值、最大值

    int lineColor;//未选中部分(范围外)颜色
    int activeColor;//选中部分(范围内)及气泡颜色
    private float lineWidth;//线宽
    float bumpHeight;//凸起高度
    float bumpHalfWidth;//凸起半宽
    private float bubbleRadius;//气泡半径
    private float bubbleGap;//气泡与凸起的间距
    private float bubbleY, baseY;//气泡中心、直线的纵坐标，onDraw 中计算
    float peakY;//凸起顶点的纵坐标

    BezierBar(Context context) {
        super(context);
        init(null);
    }

    BezierBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    BezierBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BezierSeekBar);
            minValue = ta.getInt(R.styleable.BezierSeekBar_bezierMin, 0);
            maxValue = ta.getInt(R.styleable.BezierSeekBar_bezierMax, 100);
            ta.recycle();
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        Resources res = getContext().getResources();
        lineColor = res.getColor(R.color.divider);
        activeColor = res.getColor(R.color.blue);
        mTextPaint.setColor(res.getColor(R.color.white));
        mTextPaint.setTextSize(res.getDimension(R.dimen.sp_14));
        lineWidth = 2 * res.getDimension(R.dimen.dp_1);
        bumpHeight = res.getDimension(R.dimen.dp_10);
        bubbleGap = res.getDimension(R.dimen.dp_5);
        // The bubble is wide enough for the longest value of the range.
        float textWidth = Math.max(mTextPaint.measureText(String.valueOf(minValue)), mTextPaint.measureText(String.valueOf(maxValue)));
        bubbleRadius = Math.max(res.getDimension(R.dimen.dp_20) * 0.75f, textWidth / 2 + bubbleGap);
        bumpHalfWidth = bubbleRadius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时高度刚好容纳气泡、间距、凸起和线
        int desiredHeight = (int) Math.ceil(2 * bubbleRadius + bubbleGap + bumpHeight + lineWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 拖动时不让外层滚动控件抢走事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                select(event.getX(), true);
                break;
            case MotionEvent.ACTION_MOVE:
                select(event.getX(), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 按下(press)或拖动到 x 处。
     */
    abstract void select(float x, boolean press);

    /**
     * 手指抬起：reports onFinished.
     */
    abstract void finish();

    private float startX() {
        return getPaddingLeft() + bumpHalfWidth;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - bumpHalfWidth;
    }

    /**
     * 触摸位置换算成值。For example 0..100 on a track from 40 to 440 px: x 240 gives 50.
     */
    int valueAt(float x) {
        float length = endX() - startX();
        if (length <= 0 || maxValue <= minValue) return minValue;
        float percent = Math.max(0f, Math.min(1f, (x - startX()) / length));
        return minValue + Math.round(percent * (maxValue - minValue));
    }

    float xOf(int value) {
        if (maxValue <= minValue) return startX();
        return startX() + (endX() - startX()) * (value - minValue) / (maxValue - minValue);
    }

    /**
     * 限制在范围内
     */
    int clamp(int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Works out the rows and readies the line paint; the subclasses draw after calling it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bubble, gap, bump and line are centred vertically as one block.
        float total = 2 * bubbleRadius + bubbleGap + bumpHeight + lineWidth;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - total) / 2;
        bubbleY = top + bubbleRadius;
        peakY = bubbleY + bubbleRadius + bubbleGap;
        baseY = peakY + bumpHeight;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);
    }

    /**
     * 路径加上：左端到 x 处凸起顶点
     */
    void riseTo(float x) {
        mPath.moveTo(getPaddingLeft(), baseY);
        mPath.lineTo(x - bumpHalfWidth, baseY);
        mPath.cubicTo(x - bumpHalfWidth / 2, baseY, x - bumpHalfWidth / 2, peakY, x, peakY);
    }

    /**
     * 路径加上：x 处凸起顶点到右端
     */
    void fallFrom(float x) {
        mPath.moveTo(x, peakY);
        mPath.cubicTo(x + bumpHalfWidth / 2, peakY, x + bumpHalfWidth / 2, baseY, x + bumpHalfWidth, baseY);
        mPath.lineTo(getWidth() - getPaddingRight(), baseY);
    }

    /**
     * 气泡和数值
     */
    void drawBubble(Canvas canvas, float x, int value) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(activeColor);
        canvas.drawCircle(x, bubbleY, bubbleRadius, mPaint);
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(value), x, bubbleY - textOffset, mTextPaint);
    }
}
