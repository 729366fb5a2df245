package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Stand-in for MPAndroidChart's YAxisValueFormatter (v2.2.5 API): turns a y-axis value into its label. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
