/*
 * Draws one progress ring: a grey full-circle track with a gradient arc on top. updatePercent sets
 * the arc's length and updateColor sets its colour pair. The public colour constants offer callers
 * the same cool, normal and hot pairs that the two-ring view uses. Each setter stores its value
 * and invalidates, and onDraw rebuilds the sweep and gradient from the fields on every pass.
 */
package com.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.live.lcb.R;

public class TemperatureRound extends View {
    public static final int coolColorStart = Color.parseColor("#2CC8F2");
    public static final int coolColorEnd = Color.parseColor("#1A85E4");
    public static final int normalColorStart = Color.parseColor("#CDE6C7");
    public static final int normalColorEnd = Color.parseColor("#1D953F");
    public static final int hotColorStart = Color.parseColor("#FAB27B");
    public static final int hotColorEnd = Color.parseColor("#F58220");
    private Paint mPaint = new Paint();

    /**
     * This is a fraction, not a percentage: 0.25 sweeps 90 degrees, and 1 or more draws a full
     * ring.
     */
    private float currentPercent = 0;
    private int mColorStart = normalColorStart;
    private int mColorEnd = normalColorEnd;
    private int strokeWidth = 20;
    private float startAngle = -90;
    private float matrixStart = -90;

    public TemperatureRound(Context context) {
        super(context);
        init(null);
    }

    public TemperatureRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TemperatureRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 初始化代码写在这里
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // 设置画笔连接处为圆角
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        Resources res = getContext().getResources();
        mPaint.setColor(res.getColor(R.color.blue));
    }


    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float sweep = currentPercent * 360f;

        // The stroke is centred on the rect edge, so an inset equal to the stroke width leaves
        // half a stroke of padding. Height is ignored; for example, width 200 gives 20..180 on
        // both axes.
        RectF outer = new RectF(strokeWidth, strokeWidth, width - strokeWidth, width - strokeWidth);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(strokeWidth);
        // The shader is cleared just above so this grey track isn't painted with the previous
        // pass's gradient.
        mPaint.setColor(Color.parseColor("#4D4F59"));
        canvas.drawArc(outer, 0, 360, false, mPaint);
        // The ring is centred at (width / 2, width / 2), so the gradient takes width for both.
        mPaint.setShader(createSweepGradient(sweep, width, width, mColorStart, mColorEnd));//设置渐变色 
        canvas.drawArc(outer, startAngle, sweep, false, mPaint);
    }

    public void updatePercent(float currentPercent) {
        this.currentPercent = currentPercent;
        invalidate();
    }

    public void updateColor(int mColorStart, int mColorEnd) {
        this.mColorStart = mColorStart;
        this.mColorEnd = mColorEnd;
        invalidate();
    }

    /**
     * The seam sits 2.5 degrees past the arc's end so the rounded end cap stays in colorEnd. For
     * example, a sweep of 90 rotates by 2.5, so the arc from -90 to 0 covers gradient positions
     * 267.5° to 357.5°.
     */
    private SweepGradient createSweepGradient(float angle, int width, int height, int colorStart, int colorEnd) {
        SweepGradient result = new SweepGradient(width / 2, height / 2, new int[]{colorStart, colorEnd}, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(matrixStart + angle + 2.5f, width / 2, height / 2);
        result.setLocalMatrix(matrix);
        return result;
    }
}
