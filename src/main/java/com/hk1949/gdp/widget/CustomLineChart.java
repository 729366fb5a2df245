/*
 * Paints an ECG-paper grid on the canvas first and only then lets the chart library draw, so the
 * data lines sit on top. The cells are a fixed 4dp apart. Counting from the left and top edges,
 * every fifth line is darker and thicker.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.hk1949.gdp.utils.DensityUtil;

/**
 * 房颤波形用的折线图：在心电图纸式的网格（每 5 小格一条粗线）上画折线。
 */
public class CustomLineChart extends LineChart {

    private final Paint mGridPaint = new Paint();
    /**
     * The cell size is in pixels and fixed; it does not follow the chart's data scale.
     */
    private final float mCellSize = DensityUtil.fromDpToPx(4);

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        // The counter i runs alongside x, so indexes 0, 5, 10 and so on mark the major lines.
        for (float x = 0; x <= getWidth(); x += mCellSize, i++) {
            setGridLine(i);
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        i = 0;
        for (float y = 0; y <= getHeight(); y += mCellSize, i++) {
            setGridLine(i);
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        // Called last so the chart's own content is painted over the grid.
        super.onDraw(canvas);
    }

    private void setGridLine(int index) {
        boolean major = index % 5 == 0;
        mGridPaint.setColor(major ? Color.parseColor("#FFF3A6A6") : Color.parseColor("#FFFBE0E0"));
        mGridPaint.setStrokeWidth(major ? 2 : 1);
    }
}
