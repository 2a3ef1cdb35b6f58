// Stand-in for MPAndroidChart's YAxis, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.components;

/**
 * A value axis; LineChart has one on each side and plots against the left one's range.
 */
public class YAxis extends AxisBase {
}
