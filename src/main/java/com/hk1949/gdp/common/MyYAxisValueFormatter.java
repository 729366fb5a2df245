/*
 * Y axis label formatter for the charting library: the "#" pattern drops all decimals, rounding
 * half to even, so 3.7 shows as 4 and 2.5 as 2.
 */
package com.hk1949.gdp.common;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Formats Y axis values as whole numbers.
 */
public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyYAxisValueFormatter() {
        mFormat = new DecimalFormat("#");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value);
    }
}
