package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (v2.2.5 API): the x labels and the data sets a chart
 * shows, with the y range over all of them.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;

    /**
     * No entry-count check is made; the library's ChartData throws IllegalArgumentException when a
     * data set has more entries than there are x values.
     */
    protected ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    protected static List<String> toList(String[] xVals) {
        return xVals == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(xVals));
    }

    protected static <S> List<S> toList(S dataSet) {
        List<S> list = new ArrayList<>();
        if (dataSet != null) {
            list.add(dataSet);
        }
        return list;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getYMin() {
        float min = Float.NaN;
        for (T set : mDataSets) {
            float v = set.getYMin();
            if (!Float.isNaN(v)) {
                min = Float.isNaN(min) ? v : Math.min(min, v);
            }
        }
        return min;
    }

    public float getYMax() {
        float max = Float.NaN;
        for (T set : mDataSets) {
            float v = set.getYMax();
            if (!Float.isNaN(v)) {
                max = Float.isNaN(max) ? v : Math.max(max, v);
            }
        }
        return max;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }
}
