/*
 * Float arithmetic is done through BigDecimal values built from each float's decimal string, so
 * results follow the written decimal values. An int division and a one-decimal formatter sit
 * beside it.
 */
package com.hk1949.gdp.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 浮点数的十进制运算：按写出的十进制值计算，避免 0.1 累加这类二进制误差。
 */
public class DecimalUtil {

    private static final int DIVIDE_SCALE = 10;

    private static BigDecimal decimal(float value) {
        // Float.toString gives the shortest decimal that reads back as the same float, so 0.1f
        // becomes exactly 0.1 rather than the long binary expansion new BigDecimal(float) would
        // give.
        return new BigDecimal(Float.toString(value));
    }

    public static float add(float a, float b) {
        return decimal(a).add(decimal(b)).floatValue();
    }

    public static float substract(float a, float b) {
        return decimal(a).subtract(decimal(b)).floatValue();
    }

    public static float multiply(float a, float b) {
        return decimal(a).multiply(decimal(b)).floatValue();
    }

    public static float divide(float a, float b) {
        // Quotients are rounded half-up to 10 places before converting back, so 1/3 gives
        // 0.3333333333. A zero divisor throws ArithmeticException.
        return decimal(a).divide(decimal(b), DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 整数相除，结果取整（舍去小数）。
     */
    public static int divide(int a, int b) {
        // Java int division truncates toward zero, so -7/2 gives -3.
        return a / b;
    }

    /**
     * 保留一位小数。
     */
    public static String getFormated(double value) {
        return new DecimalFormat("0.0").format(value);
    }
}
