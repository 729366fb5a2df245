package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's BarData (v2.2.5 API): the x labels and bar sets of a BarChart, and the gap between groups. */
public class BarData extends ChartData<IBarDataSet> {

    private float mGroupSpace = 80f;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    public BarData(String[] xVals, List<IBarDataSet> dataSets) {
        super(toList(xVals), dataSets);
    }

    public BarData(String[] xVals, IBarDataSet dataSet) {
        super(toList(xVals), toList(dataSet));
    }

    /** Gap between groups of bars, in percent of one bar's width. */
    public void setGroupSpace(float percent) {
        mGroupSpace = percent;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }
}
