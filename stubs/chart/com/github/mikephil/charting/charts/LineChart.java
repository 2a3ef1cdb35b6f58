// Stand-in for MPAndroidChart's LineChart, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * 折线图：keeps the LineData it is given and draws each data set as a line over the axes, or the
 * no-data text when there is nothing to draw. A touch picks the nearest point and shows the marker
 * there. Every data set is plotted against the left axis's range.
 */
public class LineChart extends View {
    private final Paint mLinePaint = new Paint();//线画笔
    private final Paint mTextPaint = new Paint();//文字画笔
    private final Path mPath = new Path();

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private MarkerView mMarker;
    private LineData mData;
    private Highlight mHighlight;
    /**
     * The stub starts with an empty no-data text, so a chart without data shows nothing until
     * setNoDataText is called; MPAndroidChart shows its own default message instead.
     */
    private String mNoDataText = "";
    private boolean mDrawBorders = false;

    private float density;
    //绘图区域，每次 onDraw 时计算
    private float contentLeft, contentTop, contentRight, contentBottom;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The stub only stores the description and never draws it, unlike MPAndroidChart, which draws
     * an enabled description's text in a corner of the chart.
     */
    public void setDescription(Description description) {
        this.mDescription = description;
    }

    public void setMarker(MarkerView marker) {
        this.mMarker = marker;
    }

    public void setNoDataText(String text) {
        this.mNoDataText = text;
        invalidate();
    }

    public void setDrawBorders(boolean drawBorders) {
        this.mDrawBorders = drawBorders;
        invalidate();
    }

    /**
     * A new data set drops the touched point of the old one.
     */
    public void setData(LineData data) {
        this.mData = data;
        this.mHighlight = null;
        invalidate();
    }

    /**
     * 清空数据，图表回到无数据文字
     */
    public void clear() {
        this.mData = null;
        this.mHighlight = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Touch only moves the highlight here: the stub has no dragging, pinch zoom or double-tap
        // zoom, which MPAndroidChart's LineChart enables by default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mHighlight = findNearest(event.getX(), event.getY());
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The point nearest on screen to (touchX, touchY) among all data sets.
     */
    private Highlight findNearest(float touchX, float touchY) {
        Highlight nearest = null;
        double best = Double.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry entry : sets.get(i).getEntries()) {
                double distance = Math.hypot(toPixelX(entry.getX()) - touchX, toPixelY(entry.getY()) - touchY);
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(entry.getX(), entry.getY(), i);
                }
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            //无数据
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeRange();
        computeContent();

        drawYAxis(canvas, mAxisLeft, true);
        // The right axis draws its labels from the left axis's range, so a minimum or maximum set
        // on the right axis is ignored; in MPAndroidChart each Y axis keeps its own range.
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        if (mDrawBorders) {
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(density);
            mLinePaint.setColor(Color.LTGRAY);
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, mLinePaint);
        }
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        if (mHighlight != null && mMarker != null) {
            Entry entry = findEntry(mHighlight);
            if (entry != null) {
                mMarker.refreshContent(entry, mHighlight);
                mMarker.draw(canvas, toPixelX(entry.getX()), toPixelY(entry.getY()));
            }
        }
    }

    private Entry findEntry(Highlight highlight) {
        if (highlight.getDataSetIndex() >= mData.getDataSets().size()) return null;
        for (Entry entry : mData.getDataSets().get(highlight.getDataSetIndex()).getEntries()) {
            if (entry.getX() == highlight.getX() && entry.getY() == highlight.getY()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 数据范围，轴上设定的最小最大值优先
     */
    private void computeRange() {
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                dataXMin = Math.min(dataXMin, entry.getX());
                dataXMax = Math.max(dataXMax, entry.getX());
                dataYMin = Math.min(dataYMin, entry.getY());
                dataYMax = Math.max(dataYMax, entry.getY());
            }
        }
        xMin = mXAxis.getAxisMinimum(dataXMin);
        xMax = mXAxis.getAxisMaximum(dataXMax);
        yMin = mAxisLeft.getAxisMinimum(dataYMin);
        yMax = mAxisLeft.getAxisMaximum(dataYMax);
        // A single value still gets a span, so the mapping never divides by zero.
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    private void computeContent() {
        float textHeight = mTextPaint.getFontSpacing();
        float gap = 4 * density;
        contentLeft = getPaddingLeft() + (mAxisLeft.isEnabled() ? widestLabel(mAxisLeft, yMin, yMax) + gap : gap);
        contentRight = getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? widestLabel(mAxisRight, yMin, yMax) + gap : gap);
        contentTop = getPaddingTop() + textHeight / 2;
        contentBottom = getHeight() - getPaddingBottom() - textHeight / 2;
        if (mXAxis.isEnabled()) {
            double angle = Math.toRadians(Math.abs(mXAxis.getLabelRotationAngle()));
            float labelHeight = (float) (widestLabel(mXAxis, xMin, xMax) * Math.sin(angle) + textHeight * Math.cos(angle)) + gap;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                contentBottom -= labelHeight;
            } else {
                contentTop += labelHeight;
            }
        }
        if (mLegend.isEnabled()) {
            contentBottom -= textHeight + gap;
        }
    }

    private float widestLabel(AxisBase axis, float min, float max) {
        float widest = 0;
        for (float value : axis.getLabelValues(min, max)) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density / 2);
        mLinePaint.setColor(Color.LTGRAY);
        float axisX = left ? contentLeft : contentRight;
        canvas.drawLine(axisX, contentTop, axisX, contentBottom, mLinePaint);
        for (float value : axis.getLabelValues(yMin, yMax)) {
            float y = toPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(contentLeft, y, contentRight, y, mLinePaint);
            }
            float x = left ? contentLeft - 2 * density : contentRight + 2 * density;
            canvas.drawText(axis.getFormattedLabel(value), x, y - textOffset, mTextPaint);
        }
    }

    /**
     * Turned labels hang from their anchor away from the chart, so they never cover the lines.
     */
    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float angle = mXAxis.getLabelRotationAngle();
        float axisY = bottom ? contentBottom : contentTop;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density / 2);
        mLinePaint.setColor(Color.LTGRAY);
        canvas.drawLine(contentLeft, axisY, contentRight, axisY, mLinePaint);
        float gap = 2 * density;
        for (float value : mXAxis.getLabelValues(xMin, xMax)) {
            float x = toPixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, contentTop, x, contentBottom, mLinePaint);
            }
            float y = bottom ? axisY + gap - mTextPaint.ascent() : axisY - gap - mTextPaint.descent();
            int saveId = canvas.save();
            if (angle != 0) {
                mTextPaint.setTextAlign(bottom ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.rotate(-angle, x, bottom ? axisY + gap : axisY - gap);
            } else {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(mXAxis.getFormattedLabel(value), x, y, mTextPaint);
            canvas.restoreToCount(saveId);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        mPath.reset();
        float prevX = toPixelX(entries.get(0).getX());
        float prevY = toPixelY(entries.get(0).getY());
        mPath.moveTo(prevX, prevY);
        for (int i = 1; i < entries.size(); i++) {
            float x = toPixelX(entries.get(i).getX());
            float y = toPixelY(entries.get(i).getY());
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prevX + x) / 2;
                mPath.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                mPath.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(set.getLineWidth() * density);
        mLinePaint.setColor(set.getColor());
        canvas.drawPath(mPath, mLinePaint);

        mLinePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        boolean drawValues = mData.isDrawValues() && set.isDrawValuesEnabled();
        for (Entry entry : entries) {
            float x = toPixelX(entry.getX());
            float y = toPixelY(entry.getY());
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(x, y, 3 * density, mLinePaint);
            }
            if (drawValues) {
                canvas.drawText(String.valueOf(entry.getY()), x, y - 5 * density, mTextPaint);
            }
        }
    }

    /**
     * 图例：每个数据集一个色块和它的名字，排在图表下方
     */
    private void drawLegend(Canvas canvas) {
        float size = mTextPaint.getTextSize();
        float x = contentLeft;
        float y = getHeight() - getPaddingBottom() - mTextPaint.descent();
        mLinePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : mData.getDataSets()) {
            mLinePaint.setColor(set.getColor());
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mLinePaint);
            x += size * 1.2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }

    private float toPixelX(float x) {
        return contentLeft + (x - xMin) / (xMax - xMin) * (contentRight - contentLeft);
    }

    private float toPixelY(float y) {
        return contentBottom - (y - yMin) / (yMax - yMin) * (contentBottom - contentTop);
    }
}
