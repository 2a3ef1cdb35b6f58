// Stand-in for MPAndroidChart's Legend, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.components;

/**
 * 图例：when enabled, LineChart writes each data set's colour and label under the chart.
 */
public class Legend extends ComponentBase {
}
