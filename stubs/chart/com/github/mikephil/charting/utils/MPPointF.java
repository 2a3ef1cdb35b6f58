// Stand-in for MPAndroidChart's MPPointF, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.utils;

/**
 * 一个浮点坐标点，MarkerView 用它给出相对触摸点的偏移。
 */
public class MPPointF {
    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
