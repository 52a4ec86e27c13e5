/*
 * Rounds through BigDecimal.valueOf, so 2.675 to 2 places gives 2.68, not the binary-float result
 * 2.67.
 */
package com.zw.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * 保留scale位小数(四舍五入)
     */
    public static double formatDouble(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
