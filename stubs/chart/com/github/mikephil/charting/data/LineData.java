// Stand-in for MPAndroidChart's LineData, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets that a LineChart draws.
 */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();
    /**
     * Values are written beside the points only when both this and the data set allow it.
     */
    private boolean drawValues = true;

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /**
     * 所有数据集的点数之和
     */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }
}
