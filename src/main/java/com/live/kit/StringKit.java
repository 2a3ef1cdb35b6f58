/*
 * Small string helpers: an empty check, left zero padding, and a minutes:seconds format built on
 * the padding.
 */
package com.live.kit;

/**
 * 字符串工具
 */
public class StringKit {

    /**
     * null 或长度为 0 时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 左侧补 0 到指定长度，例如 addZero("101", 8) = "00000101"；已达到长度的原样返回
     */
    public static String addZero(String str, int length) {
        // A null str throws here.
        StringBuilder builder = new StringBuilder(str);
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * 秒数格式化为 mm:ss，例如 125 = "02:05"，3600 = "60:00"
     */
    public static String formatTime(int seconds) {
        // Each part is padded to two digits only as a minimum, so 6000 seconds gives 100:00.
        return addZero(String.valueOf(seconds / 60), 2) + ":" + addZero(String.valueOf(seconds % 60), 2);
    }
}
