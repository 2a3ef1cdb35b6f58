// Stand-in for MPAndroidChart's Entry, written for this project (the library is not served by any registry).
package com.github.mikephil.charting.data;

/**
 * 图表上的一个点(x, y)。
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
