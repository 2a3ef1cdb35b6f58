/*
 * Tests TemperatureUtil's byte format: a temperature is stored as hundredths in four big-endian
 * two's-complement bytes and read back with two decimal places. The test also pins the strings and
 * values the hex and unsigned helpers give.
 */
package com.live.utils;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TemperatureUtilTest {

    @Test
    public void encodeAndDecodeAreInverse() {
        byte[] bytes = TemperatureUtil.encode(new BigDecimal("36.5"));
        // 36.5 becomes 3650 hundredths, which is 0x0E42. Decode gives it back with scale 2, and
        // BigDecimal equals also checks scale, hence 36.50.
        assertEquals("00 00 0E 42", TemperatureUtil.toHex(bytes));
        assertEquals(new BigDecimal("36.50"), TemperatureUtil.decode(bytes));
        byte[] negative = TemperatureUtil.encode(new BigDecimal("-5.25"));
        assertEquals("FF FF FD F3", TemperatureUtil.toHex(negative));
        // -525 in two's complement is FFFFFDF3. compareTo ignores scale, unlike equals.
        assertEquals(0, new BigDecimal("-5.25").compareTo(TemperatureUtil.decode(negative)));
        byte[] raw = {(byte) 0x80, 0x12, (byte) 0xFE, 0x01};
        assertArrayEquals(raw, TemperatureUtil.encode(TemperatureUtil.decode(raw)));
        assertArrayEquals(new byte[]{0, 0, 0x01, 0x2C}, TemperatureUtil.encodeTime(300));
    }

    @Test
    public void hexAndUnsignedHelpers() {
        assertEquals("83 01 0A FF", TemperatureUtil.toHex(new byte[]{(byte) 0x83, 0x01, 0x0A, (byte) 0xFF}));
        assertEquals("", TemperatureUtil.toHex(new byte[0]));
        assertEquals("01", TemperatureUtil.byteToHex((byte) 1, 2));
        assertEquals("00FE", TemperatureUtil.byteToHex((byte) 0xFE, 4));
        assertEquals(255, TemperatureUtil.byteToInteger((byte) 0xFF));
        // Bytes are read big-endian and unsigned: 0x1068 is 4200, and FF FF gives 65535, not -1.
        assertEquals(4200, TemperatureUtil.toInteger(new byte[]{0x10, 0x68}));
        assertEquals(65535, TemperatureUtil.toInteger(new byte[]{(byte) 0xFF, (byte) 0xFF}));
    }
}
