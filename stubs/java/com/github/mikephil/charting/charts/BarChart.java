package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (v2.2.5 API): keeps the data and settings it is given and
 * draws the bars of each x index side by side, one per data set, with their values.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        int sets = data.getDataSetCount();
        if (sets == 0) {
            return;
        }
        float slot = getSlotWidth();
        // A group of bars plus the group gap (percent of one bar) fills one slot.
        float barSlot = slot / (sets + data.getGroupSpace() / 100f);
        float groupLeft = (slot - barSlot * sets) / 2;
        float zeroY = getYPixel(Math.max(getAxisLeft().getAxisMinValue(), 0f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            float space = barSlot * set.getBarSpacePercent() / 100f / 2;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float slotLeft = getXPixel(e.getXIndex()) - slot / 2;
                float left = slotLeft + groupLeft + s * barSlot + space;
                float right = slotLeft + groupLeft + (s + 1) * barSlot - space;
                float top = getYPixel(e.getVal());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColors().get(i % set.getColors().size()));
                canvas.drawRect(left, Math.min(top, zeroY), right, Math.max(top, zeroY), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor());
                    mTextPaint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(formatValue(set, e, s), (left + right) / 2, Math.min(top, zeroY) - dp(3), mTextPaint);
                }
            }
        }
    }
}
