/*
 * Draws a single ring that shows a temperature difference as a clockwise arc from 12 o'clock, with
 * the value and a label centred inside. updateTemperature stores the difference, clears the
 * loading flag and invalidates the view. onDraw then picks a cool, normal or hot colour pair from
 * the value and turns the value into a sweep angle. It draws the grey background circle and the
 * two text lines, then the arc, painted with a gradient from createSweepGradient. The ring is
 * sized from the width only, while the text is centred on half the height.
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

public class TemperatureCircle2 extends View {
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();


    private int coolColorStart = Color.parseColor("#2CC8F2");
    private int coolColorEnd = Color.parseColor("#1A85E4");
    private int normalColorStart = Color.parseColor("#CDE6C7");
    private int normalColorEnd = Color.parseColor("#1D953F");
    private int hotColorStart = Color.parseColor("#FAB27B");
    private int hotColorEnd = Color.parseColor("#F58220");
    /**
     * Signed difference shown on the ring; a value of 0 fills half the ring.
     */
    private float temperatureDiff = 0;
    /**
     * True until the first updateTemperature call; while it is set, the text shows the loading
     * string instead of a reading.
     */
    private boolean loading = true;


    private float textSize = 0;

    /**
     * -90 degrees is 12 o'clock, and positive sweeps run clockwise from there.
     */
    float startAngle = -90;
    float matrixStart = -90;


    public TemperatureCircle2(Context context) {
        super(context);
        init(null);
    }

    public TemperatureCircle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TemperatureCircle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private void init(AttributeSet attrs) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        Resources mResources = getContext().getResources();
        textSize = mResources.getDimensionPixelSize(R.dimen.sp_18);
        mPaint.setColor(mResources.getColor(R.color.blue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            int colorStart1 = normalColorStart;
            int colorEnd1 = normalColorEnd;
            // Bands: below -5 is cool, above 5 is hot, and -5 to 5 inclusive is normal.
            if (temperatureDiff < -5) {
                colorStart1 = coolColorStart;
                colorEnd1 = coolColorEnd;
            }
            if (temperatureDiff > 5) {
                colorStart1 = hotColorStart;
                colorEnd1 = hotColorEnd;
            }
            // Offsets the difference so that -50..50 maps onto 0..100 percent: 0 gives 50 %, and
            // 3.5 gives 53.5 %.
            float percentage1 = temperatureDiff + 50;

            // Percent to degrees: 50 % is 180° and 53.5 % is 192.6°.
            float seekAngle1 = (float) ((percentage1 / 100.0) * 360);

            // 圆环以控件宽度为边长
            RectF oval1 = new RectF(20, 20, width - 20, width - 20);// 设置个新的长方形，扫描测量
            // 画最外圈背景
            mPaint.setShader(null);
            mPaint.setStrokeWidth(20);
            mPaint.setColor(Color.parseColor("#4D4F59"));
            canvas.drawArc(oval1, 0, 360, false, mPaint);

            mTextPaint.setColor(Color.parseColor("#FFFFFF"));
            mTextPaint.setTextSize(textSize);
            mTextPaint.setFakeBoldText(true);
            String tmpTemp;
            if (loading) {
                tmpTemp = getContext().getResources().getString(R.string.loading2_);
            } else {
                // Uses Java float formatting, so 2 becomes "2.0°C" and 3.5 becomes "3.5°C"; no Lo
                // or Hi replacement is applied here.
                tmpTemp = temperatureDiff + "°C";
            }
            // Line height of the reading, used to push the label one line below it.
            float tmpTempHeight = mTextPaint.descent() - mTextPaint.ascent();
            float tmpTempWidth = mTextPaint.measureText(tmpTemp);
            canvas.drawText(tmpTemp, width / 2 - tmpTempWidth / 2, height / 2, mTextPaint);
            mTextPaint.setColor(Color.parseColor("#CCCCCC"));
            mTextPaint.setTextSize(textSize - 14);
            mTextPaint.setFakeBoldText(false);
            String tmpName = "温差";
            float tmpNameWidth = mTextPaint.measureText(tmpName);
            // The label is drawn 14 px smaller and not bold, one reading-height below the baseline
            // of the value.
            canvas.drawText(tmpName, width / 2 - tmpNameWidth / 2, height / 2 + tmpTempHeight, mTextPaint);
            // The ring's centre is (width / 2, width / 2), so the gradient takes width for both.
            mPaint.setShader(createSweepGradient(seekAngle1, width, width, colorStart1, colorEnd1));
            canvas.drawArc(oval1, startAngle, seekAngle1, false, mPaint);
        }
    }

    /**
     * Stores the value, clears the loading flag and invalidates so that onDraw repaints with the
     * new difference.
     */
    public void updateTemperature(float temperatureDiff) {
        this.temperatureDiff = temperatureDiff;
        loading = false;
        invalidate();
    }

    /**
     * The seam of the two-stop sweep is rotated to matrixStart + seekAngle + 5 degrees, 5° past
     * the arc's clockwise end. For a 180° sweep that is 95°, so along the arc the colour runs
     * toward colorEnd at its tip.
     */
    private SweepGradient createSweepGradient(float seekAngle, int width, int height, int colorStart, int colorEnd) {
        SweepGradient mSweepGradient = new SweepGradient(width / 2, height / 2, new int[]{colorStart, colorEnd}, null);

        Matrix matrix = new Matrix();
        // 旋转渐变，使其与弧线的角度对齐
        matrix.setRotate(matrixStart + seekAngle + 5, width / 2, height / 2);
        mSweepGradient.setLocalMatrix(matrix);
        return mSweepGradient;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
