package com.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.live.lcb.R;

/**
 * 电池电量图标：a battery outline with its cap on the right, filled from the left in proportion to
 * the percent. At 20% or less the fill turns orange.
 */
public class PowerIconView extends View {
    private Paint mPaint = new Paint();//画笔

    private int outlineColor;//外框颜色
    private int normalColor = Color.parseColor("#1D953F");//电量充足
    private int lowColor = Color.parseColor("#F58220");//电量低
    private static final int LOW_PERCENT = 20;

    private float strokeWidth;//外框线宽
    private float cornerRadius;//圆角
    private int percent = 0;//当前电量 0~100

    public PowerIconView(Context context) {
        super(context);
        init(null);
    }

    public PowerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PowerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        Resources res = getContext().getResources();
        outlineColor = res.getColor(R.color.text);
        strokeWidth = res.getDimension(R.dimen.dp_1);
        cornerRadius = 2 * strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The cap takes a tenth of the width and half of the height, centred on the right.
        float capWidth = width / 10f;
        float half = strokeWidth / 2;

        //电池外框
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(outlineColor);
        RectF body = new RectF(half, half, width - capWidth - half, height - half);
        canvas.drawRoundRect(body, cornerRadius, cornerRadius, mPaint);

        //电池正极
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width - capWidth, height / 4f, width, height * 3 / 4f, mPaint);

        //电量填充，与外框留一个线宽的空隙
        float inset = strokeWidth * 2;
        float fullWidth = width - capWidth - 2 * inset;
        if (percent > 0 && fullWidth > 0) {
            mPaint.setColor(percent <= LOW_PERCENT ? lowColor : normalColor);
            canvas.drawRect(inset, inset, inset + fullWidth * percent / 100f, height - inset, mPaint);
        }
    }

    /**
     * 设置电量百分比, kept within 0..100.
     */
    public void setValue(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }
}
