/*
 * Returns the screen width in pixels from the display metrics, which the date dialog uses as its
 * width.
 */
package com.live.widget;

import android.content.Context;

/**
 * 选择器对话框用到的尺寸工具
 */
public class DateUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
