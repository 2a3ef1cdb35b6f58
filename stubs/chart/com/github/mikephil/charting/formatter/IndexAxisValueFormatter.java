// Stand-in for MPAndroidChart's IndexAxisValueFormatter, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis value into its label. Callers override getFormattedValue; the plain form
 * writes the value as a whole index.
 */
public class IndexAxisValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
