// Stand-in for MPAndroidChart's AxisBase, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the X and Y axes share: range, label spacing, grid lines and the label formatter.
 */
public class AxisBase extends ComponentBase {
    private float granularity = 0f;//标签之间的最小间隔，0 为不限
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private Float axisMinimum;//null 时按数据取值
    private Float axisMaximum;
    private IndexAxisValueFormatter valueFormatter;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /**
     * With force the axis shows exactly count labels, evenly spread from minimum to maximum;
     * otherwise count is a wish and the step is rounded up to the granularity.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /**
     * The set minimum, or the given data minimum when none was set.
     */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    public void setValueFormatter(IndexAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    /**
     * 计算标签所在的值。For example 0..60 with 10 labels wished and granularity 1 gives a step of
     * 60 / 9 = 6.67, rounded up to 7: labels at 0, 7, ..., 56.
     */
    public List<Float> getLabelValues(float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = Math.max(labelCount, 2);
        float step = (max - min) / (count - 1);
        if (forceLabels) {
            for (int i = 0; i < count; i++) {
                values.add(min + step * i);
            }
            return values;
        }
        if (granularity > 0) {
            step = (float) Math.ceil(Math.max(step, granularity) / granularity) * granularity;
        }
        if (step <= 0) {
            values.add(min);
            return values;
        }
        for (float value = min; value <= max + step / 1000f; value += step) {
            values.add(value);
        }
        return values;
    }
}
