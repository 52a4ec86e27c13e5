/*
 * Extracts single bits by shifting right by bit and masking with 1, so value 6 with bit 1 gives 1.
 */
package com.zw.common.utils;

public class ConverUtil {

    /**
     * 取二进制第bit位(0/1)
     */
    public static int binaryLongWithOne(long value, int bit) {
        return (int) ((value >> bit) & 1);
    }

    public static int binaryIntegerWithOne(int value, int bit) {
        return (value >> bit) & 1;
    }
}
