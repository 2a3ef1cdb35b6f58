// Stand-in for MPAndroidChart's Description, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.components;

/**
 * 图表描述。The chart keeps it; it carries no text of its own.
 */
public class Description extends ComponentBase {
}
