package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart (v2.2.5 API): keeps the data and settings it is given and
 * draws one slice per entry, sized by its share of the total, with a hole in the middle and the
 * slice names (x labels) and values.
 */
public class PieChart extends Chart<PieData> {

    private float mHoleRadiusPercent = 50f;
    private boolean mDrawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public boolean isDrawSliceTextEnabled() {
        return mDrawSliceText;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = getData().getDataSet();
        List<String> xVals = getData().getXVals();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            int x = set.getEntryForIndex(i).getXIndex();
            if (x < xVals.size() && xVals.get(x) != null && xVals.get(x).length() > 0) {
                labels.add(xVals.get(x));
                colors.add(set.getColors().get(i % set.getColors().size()));
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = getData().getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getVal());
        }
        if (total == 0) {
            return;
        }
        float radius = Math.min(content.width(), content.height()) / 2;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        List<String> xVals = getData().getXVals();
        float angle = 270f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getVal()) / total * 360f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            double mid = Math.toRadians(angle + sweep / 2);
            float textRadius = radius * (1 + mHoleRadiusPercent / 100f) / 2;
            float tx = cx + (float) Math.cos(mid) * textRadius;
            float ty = cy + (float) Math.sin(mid) * textRadius;
            mTextPaint.setColor(set.getValueTextColor());
            if (set.isDrawValuesEnabled()) {
                String value = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, getViewPortHandler())
                        : new DecimalFormat("#.#").format(e.getVal());
                canvas.drawText(value, tx, ty, mTextPaint);
                ty += dp(set.getValueTextSize()) + dp(2);
            }
            if (mDrawSliceText && e.getXIndex() < xVals.size() && xVals.get(e.getXIndex()) != null) {
                canvas.drawText(xVals.get(e.getXIndex()), tx, ty, mTextPaint);
            }
            angle += sweep;
        }
        // Here the hole is always plain white and no translucent ring is drawn around it, whereas
        // the library takes the hole colour from its settings and by default draws a transparent
        // circle at 55 percent.
        if (mHoleRadiusPercent > 0) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mPaint);
        }
    }
}
