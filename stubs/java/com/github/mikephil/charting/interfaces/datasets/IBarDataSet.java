package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** Stand-in for MPAndroidChart's IBarDataSet (v2.2.5 API): what a BarChart reads from a bar set. */
public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Space left free in each bar's slot, in percent of the slot. */
    float getBarSpacePercent();
}
