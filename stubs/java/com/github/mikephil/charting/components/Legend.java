package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend (v2.2.5 API): whether and where the data set labels are listed, and the colour box size (dp). */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormSize = 8f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
