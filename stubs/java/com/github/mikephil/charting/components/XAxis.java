package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart's XAxis (v2.2.5 API): where the x labels go, which labels they are, and how many to skip. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private List<String> mValues = new ArrayList<>();
    private int mLabelsToSkip = -1;
    private int mSpaceBetweenLabels = 4;
    private boolean mAvoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setValues(List<String> values) {
        mValues = values == null ? new ArrayList<String>() : values;
    }

    public List<String> getValues() {
        return mValues;
    }

    /** Number of labels left out after each drawn one; below 0 the chart chooses. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(0, count);
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    /** Minimal space between two labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
