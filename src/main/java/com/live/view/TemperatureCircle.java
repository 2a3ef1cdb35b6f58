/*
 * Draws two concentric temperature rings, each a clockwise arc from 12 o'clock, with the inner
 * value and a label centred inside. updateTemperature stores both values, clears the loading flag
 * and invalidates the view. onDraw then picks a cool, normal or hot colour pair for each value and
 * turns each value into a sweep angle. It paints the grey background circles and the text, then
 * the arcs, each with its own gradient from createSweepGradient. The rings are sized from the
 * width only, while the text is centred on half the height.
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

public class TemperatureCircle extends View {
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();


    /**
     * Three colour pairs, one for each band (cool, normal, hot); onDraw picks a pair for each
     * ring, and the pair becomes the two stops of that ring's sweep gradient.
     */
    private int coolColorStart = Color.parseColor("#2CC8F2");
    private int coolColorEnd = Color.parseColor("#1A85E4");
    private int normalColorStart = Color.parseColor("#CDE6C7");
    private int normalColorEnd = Color.parseColor("#1D953F");
    private int hotColorStart = Color.parseColor("#FAB27B");
    private int hotColorEnd = Color.parseColor("#F58220");
    /**
     * Value drawn on the outer ring; it is set from the second argument of updateTemperature.
     */
    private float currentTemperature1 = 20;
    /**
     * Value drawn on the inner ring and shown as the text; it is set from the first argument of
     * updateTemperature.
     */
    private float currentTemperature2 = 20;


    private float textSize = 0;

    private float startAngle = -90;
    /**
     * Base rotation added to the sweep in createSweepGradient, so the gradient seam is placed
     * relative to 12 o'clock, like startAngle.
     */
    private float matrixStart = -90;
    /**
     * True until the first updateTemperature call; while it is set, the text shows the loading
     * string instead of a reading.
     */
    private boolean loadingTemperature = true;


    public TemperatureCircle(Context context) {
        super(context);
        init(null);
    }

    public TemperatureCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TemperatureCircle(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Pixel size of the reading; the label below it uses this size minus 14 px.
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
            // Outer ring bands: below 20 is cool, above 30 is hot, and 20 to 30 inclusive is
            // normal.
            if (currentTemperature1 < 20) {
                colorStart1 = coolColorStart;
                colorEnd1 = coolColorEnd;
            }
            if (currentTemperature1 > 30) {
                colorStart1 = hotColorStart;
                colorEnd1 = hotColorEnd;
            }
            int colorStart2 = normalColorStart;
            int colorEnd2 = normalColorEnd;
            // Inner ring bands differ: below 30 is cool, above 35 is hot, and 30 to 35 inclusive
            // is normal.
            if (currentTemperature2 < 30) {
                colorStart2 = coolColorStart;
                colorEnd2 = coolColorEnd;
            }
            if (currentTemperature2 > 35) {
                colorStart2 = hotColorStart;
                colorEnd2 = hotColorEnd;
            }
            // Maps -20..60 onto 0..100 percent: 20 gives 40 / 0.8 = 50 %, and 36.5 gives 56.5 /
            // 0.8 = 70.625 %.
            float percentage1 = ((currentTemperature1 + 20) / 0.8f);
            float percentage2 = ((currentTemperature2 + 20) / 0.8f);


            // Percent to degrees: 50 % is 180° and 70.625 % is 254.25°.
            float seekAngle1 = (float) ((percentage1 / 100.0) * 360);
            float seekAngle2 = (float) ((percentage2 / 100.0) * 360);

            // 两个圆环均以控件宽度为边长
            RectF oval1 = new RectF(20, 20, width - 20, width - 20);// 设置个新的长方形，扫描测量
            // With an inset of 60 against 20 and a stroke of 20, a 20 px gap is left between the
            // two rings.
            RectF oval2 = new RectF(60, 60, width - 60, width - 60);// 设置个新的长方形，扫描测量
            // 画两圈背景
            mPaint.setShader(null);
            mPaint.setStrokeWidth(20);
            mPaint.setColor(Color.parseColor("#4D4F59"));
            canvas.drawArc(oval1, 0, 360, false, mPaint);
            canvas.drawArc(oval2, 0, 360, false, mPaint);

            mTextPaint.setColor(Color.parseColor("#FFFFFF"));
            mTextPaint.setTextSize(textSize);
            mTextPaint.setFakeBoldText(true);
            String tmpTemp = currentTemperature2 + "°C";

            // The text follows only the inner value: the loading string before any update, Lo
            // below 32, Hi above 42, and otherwise the number, e.g. 36.5 becomes "36.5°C".
            if (loadingTemperature) {
                tmpTemp = getContext().getResources().getString(R.string.loading2_);
            } else {
                if (currentTemperature2 < 32) {
                    tmpTemp = "Lo";
                }
                if (currentTemperature2 > 42) {
                    tmpTemp = "Hi";
                }

            }

            // Full line height of the bold reading, used as the vertical offset that places the
            // label under it.
            float tmpTempHeight = mTextPaint.descent() - mTextPaint.ascent();
            float tmpTempWidth = mTextPaint.measureText(tmpTemp);
            // The baseline sits at half the height, and the text is centred horizontally by
            // subtracting half its measured width.
            canvas.drawText(tmpTemp, width / 2 - tmpTempWidth / 2, height / 2, mTextPaint);
            mTextPaint.setColor(Color.parseColor("#CCCCCC"));
            mTextPaint.setTextSize(textSize - 14);
            mTextPaint.setFakeBoldText(false);
            String tmpName = "体温";
            float tmpNameWidth = mTextPaint.measureText(tmpName);
            canvas.drawText(tmpName, width / 2 - tmpNameWidth / 2, height / 2 + tmpTempHeight, mTextPaint);
            // Each arc gets its own gradient built for its sweep. Arcs start at 12 o'clock
            // (startAngle -90) and run clockwise. Both rings are centred at (width / 2, width / 2).
            mPaint.setShader(createSweepGradient(seekAngle1, width, width, colorStart1, colorEnd1));
            canvas.drawArc(oval1, startAngle, seekAngle1, false, mPaint);
            mPaint.setShader(createSweepGradient(seekAngle2, width, width, colorStart2, colorEnd2));
            canvas.drawArc(oval2, startAngle, seekAngle2, false, mPaint);
        }
    }

    /**
     * Argument order is the inner value first and the outer value second. The method clears the
     * loading flag and invalidates so that onDraw repaints with the new values.
     */
    public void updateTemperature(float currentTemperature2, float currentTemperature1) {
        loadingTemperature = false;
        this.currentTemperature2 = currentTemperature2;
        this.currentTemperature1 = currentTemperature1;
        invalidate();
    }

    /**
     * Builds a two-stop sweep around the ring centre whose seam, where colorEnd jumps back to
     * colorStart, is rotated to matrixStart + seekAngle + 5 degrees. That puts the seam 5° past
     * the arc's clockwise end, e.g. at 95° for a 180° sweep, so the arc shades toward colorEnd at
     * its tip.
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
