package com.live.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 设备数据的字节工具。
 * Temperature format on the wire (decode and encode are exact inverses): 4 bytes, a signed 32-bit
 * big-endian integer in hundredths of a degree Celsius, e.g. 36.50 °C = 3650 = 00 00 0E 42 and
 * -5.25 °C = -525 = FF FF FD F3. Times (encodeTime) are an unsigned 32-bit big-endian count of
 * seconds. Other integers (toInteger) are unsigned big-endian over the bytes given.
 */
public class TemperatureUtil {

    /**
     * 大写两位十六进制，以单个空格分隔，例如 {0x83, 0x01} = "83 01"
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(byteToHex(bytes[i], 2));
        }
        return builder.toString();
    }

    /**
     * 无符号值的大写十六进制，左侧补 0 到 digits 位，例如 (0x1, 2) = "01"
     */
    public static String byteToHex(byte b, int digits) {
        StringBuilder builder = new StringBuilder(Integer.toHexString(b & 0xff).toUpperCase());
        while (builder.length() < digits) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * 无符号：0xFF = 255
     */
    public static int byteToInteger(byte b) {
        return b & 0xff;
    }

    /**
     * 无符号大端，例如 {0x10, 0x68} = 4200
     */
    public static int toInteger(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * 4 字节有符号大端整数 / 100，结果保留两位小数
     */
    public static BigDecimal decode(byte[] bytes) {
        int value = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        return BigDecimal.valueOf(value, 2);
    }

    /**
     * decode 的反向：温度 * 100（四舍五入到两位小数）写成 4 字节有符号大端整数
     */
    public static byte[] encode(BigDecimal temperature) {
        return toBytes(temperature.setScale(2, RoundingMode.HALF_UP).unscaledValue().intValue());
    }

    /**
     * 秒数写成 4 字节大端整数
     */
    public static byte[] encodeTime(int seconds) {
        return toBytes(seconds);
    }

    private static byte[] toBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
