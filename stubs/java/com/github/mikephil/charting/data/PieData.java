package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's PieData (v2.2.5 API): the slice labels and the slice values of a PieChart. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    public PieData(String[] xVals, PieDataSet dataSet) {
        super(toList(xVals), toList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetCount() == 0 ? null : getDataSetByIndex(0);
    }
}
