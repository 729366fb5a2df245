package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's BarDataSet (v2.2.5 API): one series of bars and the gap between them. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    @Override
    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }
}
