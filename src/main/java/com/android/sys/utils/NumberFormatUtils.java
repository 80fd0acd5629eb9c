/*
 * Formats numbers for display with BigDecimal HALF_UP rounding. Each value goes through its
 * shortest decimal text (Double.toString or Float.toString) rather than its exact binary value, so
 * 2.675 rounds to 2.68 and not 2.67.
 */
package com.android.sys.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额和数值的显示格式。
 */
public class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /** 保留两位小数，四舍五入：12.5 -> "12.50"。 */
    public static String formatTwoDecimals(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatTwoDecimals(Double value) {
        // null formats as 0, giving "0.00".
        return formatTwoDecimals(value == null ? 0d : value.doubleValue());
    }

    /** 价格：同 formatTwoDecimals，null 为 "0.00"。 */
    public static String formatPrice(Double value) {
        return formatTwoDecimals(value);
    }

    /** 整数不带小数，否则最多两位小数、去掉末尾的 0：12.0 -> "12"，12.50 -> "12.5"。 */
    public static String formatSmart(double value) {
        BigDecimal d = new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // stripTrailingZeros turns 100.00 into 1E+2 with scale -2; resetting the scale to 0 makes
        // toPlainString print "100" rather than an exponent form.
        if (d.scale() < 0) {
            d = d.setScale(0);
        }
        return d.toPlainString();
    }

    public static String formatSmart(Double value) {
        return formatSmart(value == null ? 0d : value.doubleValue());
    }

    /** 同 formatSmart。 */
    public static String format(double value) {
        return formatSmart(value);
    }

    public static String formatFloat(float value) {
        // Widening 1.005f to double gives 1.00499999…, which would round to "1"; going through
        // Float.toString keeps "1.005" and yields "1.01".
        return formatSmart(Double.parseDouble(Float.toString(value)));
    }

    public static String formatFloat(Float value) {
        return formatFloat(value == null ? 0f : value.floatValue());
    }

    /** 四舍五入到整数。 */
    public static String formatInteger(double value) {
        // HALF_UP rounds halves away from zero: 2.5 gives "3" and -2.5 gives "-3". NaN or infinity
        // makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(value)).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
