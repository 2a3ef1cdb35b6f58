/*
 * Draws two concentric gauge rings with a centred reading: the outer ring sweeps for
 * currentTemperature1 and the inner ring for currentTemperature2. Each ring gets a gradient colour
 * pair picked from cool, normal or hot bands. updateTemperature stores both readings, ends the
 * loading state and invalidates, and onDraw then recomputes colours, sweeps and text from those
 * fields on every pass. The geometry uses only the view's width, so both rings sit in a
 * width-by-width square at the top of the view.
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

public class TemperatureCircle3 extends View {
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();

    private int coolColorStart = Color.parseColor("#2CC8F2");
    private int coolColorEnd = Color.parseColor("#1A85E4");
    private int normalColorStart = Color.parseColor("#CDE6C7");
    private int normalColorEnd = Color.parseColor("#1D953F");
    private int hotColorStart = Color.parseColor("#FAB27B");
    private int hotColorEnd = Color.parseColor("#F58220");

    private float currentTemperature1 = 20f;//环境温度
    private float currentTemperature2 = 20f;//体温
    private float textSize = 0;

    /**
     * Android arc angles run clockwise from 3 o'clock, so -90 starts both progress arcs at 12
     * o'clock.
     */
    private float startAngle = -90;
    private float matrixStart = -90;
    /**
     * Stays true until the first updateTemperature call, so the centre shows the loading string
     * rather than the default 20.0°C.
     */
    private boolean loadingTemperature = true;

    public TemperatureCircle3(Context context) {
        super(context);
        init(null);
    }

    public TemperatureCircle3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TemperatureCircle3(Context context, AttributeSet attrs, int defStyleAttr) {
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

        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);

        Resources res = getContext().getResources();
        textSize = res.getDimensionPixelSize(R.dimen.sp_18);
        // onDraw sets its own colour before every stroke, so this blue only holds until the first
        // draw.
        mPaint.setColor(res.getColor(R.color.blue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 此方法写代码一般不做处理
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 方法一般不重写
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            int currentColorStart = normalColorStart;
            int currentColorEnd = normalColorEnd;
            // Outer ring bands are below 20 cool, above 30 hot, and 20 through 30 inclusive
            // normal; for example, 25 keeps the green pair.
            if (currentTemperature1 < 20) {
                currentColorStart = coolColorStart;
                currentColorEnd = coolColorEnd;
            }
            if(currentTemperature1 > 30){
                currentColorStart = hotColorStart;
                currentColorEnd = hotColorEnd;
            }

            int currentColorStart2 = normalColorStart;
            int currentColorEnd2 = normalColorEnd;
            // The inner ring has its own bands: below 30 cool, above 35 hot, and 30 through 35
            // normal; for example, 36.5 picks the orange pair.
            if (currentTemperature2 < 30) {
                currentColorStart2 = coolColorStart;
                currentColorEnd2 = coolColorEnd;
            }
            if (currentTemperature2 > 35) {
                currentColorStart2 = hotColorStart;
                currentColorEnd2 = hotColorEnd;
            }

            // 温度映射为百分比：-20℃ 为 0%，60℃ 为一整圈
            float result1 = (currentTemperature1 + 20f) / 0.8f;
            // Worked example: 20 gives (20 + 20) / 0.8 = 50%, which is 180 degrees, and 36.5 gives
            // 70.625%, about 254 degrees. Readings of 60 or more reach 360, which drawArc draws as
            // a full ring.
            float result2 = (currentTemperature2 + 20f) / 0.8f;

            float sweep1 = (float) (result1 / 100.0 * 360.0);
            float sweep2 = (float) (result2 / 100.0 * 360.0);
            // The strokes are this wide and centred on each rect edge, so the outer ring covers
            // 10–30 px in from the edge and the inner ring 50–70 px, leaving a 20 px gap between
            // them.
            int margin = 20;
            int marginInner = margin + 40;

            // The right and bottom edge of the outer ring. Both axes use width, so the rings
            // assume the view is at least as tall as it is wide.
            int outerEdge = width - margin;
            RectF outer = new RectF(margin, margin, outerEdge, outerEdge);
            // For example, width 300 gives an outer rect of 20..280 and an inner rect of 60..240
            // on both axes.
            int innerEdge = outerEdge - 40;
            RectF inner = new RectF(marginInner, marginInner, innerEdge, innerEdge);

            //先画个全环
            mPaint.setShader(null);
            mPaint.setStrokeWidth(margin);
            mPaint.setColor(Color.parseColor("#4D4F59"));
            canvas.drawArc(outer, 0, 360, false, mPaint);
            canvas.drawArc(inner, 0, 360, false, mPaint);

            //画文字
            mTextPaint.setColor(Color.parseColor("#000000"));
            mTextPaint.setTextSize(textSize);
            mTextPaint.setFakeBoldText(true);
            // Float concatenation always prints a decimal, so 20f becomes "20.0°C".
            String temperatureStr = currentTemperature2 + "°C";

            // Loading wins over everything else; only after updateTemperature do the Lo/Hi cutoffs
            // apply. Those cutoffs (below 32, above 42) are separate from the colour bands, so 31
            // shows "Lo" while 33 shows "33.0°C", both on a cool inner ring.
            if (loadingTemperature) {
                temperatureStr = getContext().getResources().getString(R.string.loading2_);
            } else {
                //有时大于多少度不是直接显示温度是hi或者lo等等
                if (currentTemperature2 < 32) {//低于这个显示lo
                    temperatureStr = "Lo";
                }
                if (currentTemperature2 > 42) {//高于这个显示hi
                    temperatureStr = "Hi";
                }
            }
            // This is measured at the large size before the label paint changes, so the label's
            // baseline sits one value-line height below the value's.
            float fontHeight = mTextPaint.descent() - mTextPaint.ascent();
            float fontLength = mTextPaint.measureText(temperatureStr);
            canvas.drawText(temperatureStr, width / 2 - fontLength / 2, height / 2, mTextPaint);

            mTextPaint.setColor(Color.parseColor("#CCCCCC"));
            mTextPaint.setTextSize(textSize - 14);
            mTextPaint.setFakeBoldText(false);
            fontLength = mTextPaint.measureText("体温");

            canvas.drawText("体温", width / 2 - fontLength / 2, height / 2 + fontHeight, mTextPaint);


            // Both rings are centred at (width / 2, width / 2), so the gradients take width for both.
            mPaint.setShader(createSweepGradient(sweep1, width, width, currentColorStart, currentColorEnd));//设置渐变色
            canvas.drawArc(outer, startAngle, sweep1, false, mPaint);
            mPaint.setShader(createSweepGradient(sweep2, width, width, currentColorStart2, currentColorEnd2));//设置渐变色
            canvas.drawArc(inner, startAngle, sweep2, false, mPaint);
        }
    }

    public void updateTemperature(float currentTemperature2, float currentTemperature1) {
        loadingTemperature = false;
        this.currentTemperature2 = currentTemperature2;
        this.currentTemperature1 = currentTemperature1;
        invalidate();
    }

    /**
     * A SweepGradient blends colorStart into colorEnd once clockwise around the centre. Rotating
     * it by matrixStart + angle + 5 puts that seam 5 degrees past the arc's end, so the end and
     * its rounded cap stay in colorEnd. Example: a sweep of 180 rotates by 95, so the arc from -90
     * to 90 spans gradient positions 175° to 355° and shows only the later half of the blend.
     */
    private SweepGradient createSweepGradient(float angle, int width, int height, int colorStart, int colorEnd) {
        SweepGradient result = new SweepGradient(width / 2, height / 2, new int[]{colorStart, colorEnd}, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(matrixStart + angle + 5, width / 2, height / 2);
        result.setLocalMatrix(matrix);
        return result;
    }
}
