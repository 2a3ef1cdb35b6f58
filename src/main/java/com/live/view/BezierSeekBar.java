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
 * 贝塞尔滑动条(单选)：a line with a Bezier bump under the thumb and a bubble above it showing the
 * value. The range comes from the layout attributes bezierMin and bezierMax (default 0..100).
 * Dragging reports onSelected on every change of value; lifting the finger reports onFinished.
 */
public class BezierSeekBar extends View {
    private Paint mPaint = new Paint();//线画笔
    private Paint mTextPaint = new Paint();//文字画笔
    private Path mPath = new Path();

    private int minValue = 0, maxValue = 100;//最小值、最大值
    private int valueSelected = 0;//当前值

    private int lineColor;//未选中部分颜色
    private int activeColor;//选中部分及气泡颜色
    private float lineWidth;//线宽
    private float bumpHeight;//凸起高度
    private float bumpHalfWidth;//凸起半宽
    private float bubbleRadius;//气泡半径
    private float bubbleGap;//气泡与凸起的间距

    private OnSelectedListener listener;

    public BezierSeekBar(Context context) {
        super(context);
        init(null);
    }

    public BezierSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BezierSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        valueSelected = minValue;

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
                select(valueAt(event.getX()), true);
                break;
            case MotionEvent.ACTION_MOVE:
                select(valueAt(event.getX()), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onFinished(valueSelected);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A press always reports; a move reports only when the value changed.
     */
    private void select(int value, boolean always) {
        if (value == valueSelected && !always) return;
        valueSelected = value;
        invalidate();
        if (listener != null) {
            listener.onSelected(valueSelected);
        }
    }

    private float startX() {
        return getPaddingLeft() + bumpHalfWidth;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - bumpHalfWidth;
    }

    /**
     * 触摸位置换算成值。For example 0..100 on a track from 40 to 440 px: x 240 gives 50.
     */
    private int valueAt(float x) {
        float length = endX() - startX();
        if (length <= 0 || maxValue <= minValue) return minValue;
        float percent = Math.max(0f, Math.min(1f, (x - startX()) / length));
        return minValue + Math.round(percent * (maxValue - minValue));
    }

    private float xOf(int value) {
        if (maxValue <= minValue) return startX();
        return startX() + (endX() - startX()) * (value - minValue) / (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bubble, gap, bump and line are centred vertically as one block.
        float total = 2 * bubbleRadius + bubbleGap + bumpHeight + lineWidth;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - total) / 2;
        float bubbleY = top + bubbleRadius;
        float peakY = bubbleY + bubbleRadius + bubbleGap;
        float baseY = peakY + bumpHeight;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float x = xOf(valueSelected);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);

        //已选部分：左端到凸起顶点
        mPath.reset();
        mPath.moveTo(left, baseY);
        mPath.lineTo(x - bumpHalfWidth, baseY);
        mPath.cubicTo(x - bumpHalfWidth / 2, baseY, x - bumpHalfWidth / 2, peakY, x, peakY);
        mPaint.setColor(activeColor);
        canvas.drawPath(mPath, mPaint);

        //未选部分：凸起顶点到右端
        mPath.reset();
        mPath.moveTo(x, peakY);
        mPath.cubicTo(x + bumpHalfWidth / 2, peakY, x + bumpHalfWidth / 2, baseY, x + bumpHalfWidth, baseY);
        mPath.lineTo(right, baseY);
        mPaint.setColor(lineColor);
        canvas.drawPath(mPath, mPaint);

        //气泡和数值
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(activeColor);
        canvas.drawCircle(x, bubbleY, bubbleRadius, mPaint);
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(valueSelected), x, bubbleY - textOffset, mTextPaint);
    }

    public void setSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前值, kept within the range. Reports nothing to the listener.
     */
    public void setValueSelected(int value) {
        this.valueSelected = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValueSelected() {
        return valueSelected;
    }
}
