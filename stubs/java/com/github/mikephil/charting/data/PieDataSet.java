package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's PieDataSet (v2.2.5 API): the slice values of a pie, coloured in turn by its colours. */
public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> values, String label) {
        super(values, label);
    }
}
