/*
 * Decodes a drawable resource in two passes: the first reads only its size, and the second decodes
 * it with a power-of-two sample size chosen against the screen's pixel size.
 */
package com.live.kit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 图片工具
 */
public class ImageKit {

    /**
     * 按屏幕大小解码图片资源：先只读尺寸，再按 2 的幂缩小到不超过屏幕宽高，避免大图占满内存
     */
    public static Bitmap decodeResourceImage(WindowManager windowManager, Resources resources, int resId) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        int sampleSize = 1;
        // With a zero screen size both comparisons would hold for any sample size, so the loop
        // runs only with a real size.
        if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            // Doubling stops before either side would fall below the screen's. Example: 4320x7680
            // on a 1080x1920 screen goes 1, 2, 4 and stops, which gives a 1080x1920 bitmap.
            while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                    && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
