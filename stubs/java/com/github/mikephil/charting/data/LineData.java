package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's LineData (v2.2.5 API): the x labels and lines of a LineChart. */
public class LineData extends ChartData<ILineDataSet> {

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public LineData(List<String> xVals, ILineDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    public LineData(String[] xVals, List<ILineDataSet> dataSets) {
        super(toList(xVals), dataSets);
    }

    public LineData(String[] xVals, ILineDataSet dataSet) {
        super(toList(xVals), toList(dataSet));
    }
}
