package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/** Stand-in for MPAndroidChart's ILineDataSet (v2.2.5 API): what a LineChart reads from a line. */
public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    LineDataSet.Mode getMode();

    boolean isDrawCirclesEnabled();

    float getCircleSize();

    int getCircleColor(int index);

    void setDrawFilled(boolean filled);

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();
}
