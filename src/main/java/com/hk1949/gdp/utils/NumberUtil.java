/*
 * Formats numbers with DecimalFormat, by default to at most two decimals, dropping trailing zeros
 * and a bare decimal point. The String overloads parse with Double.parseDouble first, so null or
 * non-numeric text throws.
 */
package com.hk1949.gdp.utils;

import java.text.DecimalFormat;

/**
 * 数值显示格式：默认最多保留两位小数，去掉末尾的 0（5.00 显示为 5，2.50 显示为 2.5）。
 */
public class NumberUtil {

    private static final String DEFAULT_PATTERN = "#####0.##";

    public static String formatValue(double value) {
        return formatValue(value, DEFAULT_PATTERN);
    }

    public static String formatValue(String value) {
        return formatValue(value, DEFAULT_PATTERN);
    }

    public static String formatValue(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    public static String formatValue(String value, String pattern) {
        return formatValue(Double.parseDouble(value), pattern);
    }
}
