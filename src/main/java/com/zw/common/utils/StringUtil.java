/*
 * Pads or trims digit strings to fixed widths.
 */
package com.zw.common.utils;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /**
     * 终端手机号补齐(2013版12位, 2019版20位)
     */
    public static String getSimcard(String simcardNumber, boolean isVersion2019) {
        return StringUtils.leftPad(simcardNumber, isVersion2019 ? 20 : 12, '0');
    }

    /**
     * 截取后length位, 不足时左补0
     */
    public static String substringLast(String value, int length) {
        // With length 6, "1380" becomes "001380" and "13800001111" becomes "001111". A null value
        // throws.
        return value.length() >= length ? value.substring(value.length() - length) : StringUtils.leftPad(value, length, '0');
    }
}
