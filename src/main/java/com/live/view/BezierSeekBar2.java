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
 * 贝塞尔滑动条(双选)：two thumbs on one line, each with a Bezier bump and a value bubble; the part
 * between them is the chosen range. The range of the bar comes from the layout attributes
 * bezierMin and bezierMax (default 0..100). A press takes the nearer thumb, which cannot pass the
 * other. Dragging reports onSelected on every change; lifting the finger reports onFinished.
 */
public class BezierSeekBar2 extends View {
    private Paint mPaint = new Paint();//线画笔
    private Paint mTextPaint = new Paint();//文字画笔
    private Path mPath = new Path();

    private int minValue = 0, maxValue = 100;//最小值、最大值
    private int leftValue = 0, rightValue = 100;//左右两个选中值
    private boolean draggingLeft = true;//当前拖动的是否为左边游标

    private int lineColor;//范围外颜色
    private int activeColor;//范围内及气泡颜色
    private float lineWidth;//线宽
    private float bumpHeight;//凸起高度
    private float bumpHalfWidth;//凸起半宽
    private float bubbleRadius;//气泡半径
    private float bubbleGap;//气泡与凸起的间距

    private OnSelectedListener2 listener;

    public BezierSeekBar2(Context context) {
        super(context);
        init(null);
    }

    public BezierSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BezierSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BezierSeekBar2);
            minValue = ta.getInt(R.styleable.BezierSeekBar2_bezierMin, 0);
            maxValue = ta.getInt(R.styleable.BezierSeekBar2_bezierMax, 100);
            ta.recycle();
        }
        leftValue = minValue;
        rightValue = maxValue;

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
        float textWidth = Math.max(mTextPaint.measureText(String.valueOf(minValue)), mTextPaint.measureText(String.valueOf(maxValue)));
        bubbleRadius = Math.max(res.getDimension(R.dimen.dp_20) * 0.75f, textWidth / 2 + bubbleGap);
        bumpHalfWidth = bubbleRadius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) Math.ceil(2 * bubbleRadius + bubbleGap + bumpHeight + lineWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // 取离按下位置较近的游标；两者重合时按在左侧取左边游标
                float leftDistance = Math.abs(x - xOf(leftValue));
                float rightDistance = Math.abs(x - xOf(rightValue));
                draggingLeft = leftDistance < rightDistance || (leftDistance == rightDistance && x <= xOf(leftValue));
                select(x, true);
                break;
            case MotionEvent.ACTION_MOVE:
                select(x, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onFinished(leftValue, rightValue);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the dragged thumb, stopping at the other one. A press always reports; a move only
     * when a value changed.
     */
    private void select(float x, boolean always) {
        int value = valueAt(x);
        int oldLeft = leftValue, oldRight = rightValue;
        if (draggingLeft) {
            leftValue = Math.min(value, rightValue);
        } else {
            rightValue = Math.max(value, leftValue);
        }
        if (!always && oldLeft == leftValue && oldRight == rightValue) return;
        invalidate();
        if (listener != null) {
            listener.onSelected(leftValue, rightValue);
        }
    }

    private float startX() {
        return getPaddingLeft() + bumpHalfWidth;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - bumpHalfWidth;
    }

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

        float total = 2 * bubbleRadius + bubbleGap + bumpHeight + lineWidth;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - total) / 2;
        float bubbleY = top + bubbleRadius;
        float peakY = bubbleY + bubbleRadius + bubbleGap;
        float baseY = peakY + bumpHeight;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float x1 = xOf(leftValue);
        float x2 = xOf(rightValue);
        // Between close thumbs the bumps narrow so the two curves meet instead of crossing.
        float inner = Math.min(bumpHalfWidth, (x2 - x1) / 2);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);

        //范围外：左端到左凸起顶点，右凸起顶点到右端
        mPath.reset();
        mPath.moveTo(left, baseY);
        mPath.lineTo(x1 - bumpHalfWidth, baseY);
        mPath.cubicTo(x1 - bumpHalfWidth / 2, baseY, x1 - bumpHalfWidth / 2, peakY, x1, peakY);
        mPath.moveTo(x2, peakY);
        mPath.cubicTo(x2 + bumpHalfWidth / 2, peakY, x2 + bumpHalfWidth / 2, baseY, x2 + bumpHalfWidth, baseY);
        mPath.lineTo(right, baseY);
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
        mPaint.setStyle(Paint.Style.FILL);
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawCircle(x1, bubbleY, bubbleRadius, mPaint);
        canvas.drawText(String.valueOf(leftValue), x1, bubbleY - textOffset, mTextPaint);
        canvas.drawCircle(x2, bubbleY, bubbleRadius, mPaint);
        canvas.drawText(String.valueOf(rightValue), x2, bubbleY - textOffset, mTextPaint);
    }

    public void setSelectedListener(OnSelectedListener2 listener) {
        this.listener = listener;
    }

    /**
     * 设置左右两个值, each kept within the range and the smaller one on the left. Reports nothing
     * to the listener.
     */
    public void setValueSelected(int value1, int value2) {
        int low = Math.max(minValue, Math.min(maxValue, Math.min(value1, value2)));
        int high = Math.max(minValue, Math.min(maxValue, Math.max(value1, value2)));
        leftValue = low;
        rightValue = high;
        invalidate();
    }
}
