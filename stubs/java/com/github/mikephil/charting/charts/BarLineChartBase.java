package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (v2.2.5 API): the x axis, the two y axes, the grid
 * background and the horizontal zoom/position the app sets. It draws the grid, the labels, the
 * limit lines of the left axis and the axis lines; one slot per x index, of which 1/zoom of all is
 * visible from the lowest visible index on. A horizontal drag moves the view when dragging is on.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private float mZoomX = 1f;
    private float mMinZoomX = 1f;
    private float mLowestVisibleX;
    private float mDragStartX;
    private float mDragStartLowest;
    private final RectF mContent = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /** The smallest horizontal zoom; the chart is zoomed in at least this far. */
    public void setScaleMinima(float scaleX, float scaleY) {
        // Here scaleY is ignored and only the horizontal minimum is kept, whereas the library also
        // sets scaleY as the vertical minimum.
        mMinZoomX = Math.max(1f, scaleX);
        mZoomX = Math.max(mZoomX, mMinZoomX);
        clampLowest();
        invalidate();
    }

    /** Zooms by scaleX, keeping the x index under the pixel x in place (the y scale stays). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // Here scaleY is ignored and the vertical scale never changes, whereas the library zooms
        // both axes around the given pixel.
        float slot = getSlotWidth();
        float anchor = mLowestVisibleX + (x - mContent.left) / slot;
        mZoomX = Math.max(mMinZoomX, mZoomX * scaleX);
        mLowestVisibleX = anchor - (x - mContent.left) / getSlotWidth();
        clampLowest();
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        zoom(scaleX, scaleY, x, y);
    }

    /** Resets the zoom and its minimum to 1 and scrolls back to the first x index. */
    public void fitScreen() {
        mMinZoomX = 1f;
        mZoomX = 1f;
        mLowestVisibleX = 0f;
        invalidate();
    }

    /** Scrolls so that xIndex is the lowest visible x index (as far as the data allows). */
    public void moveViewToX(float xIndex) {
        mLowestVisibleX = xIndex;
        clampLowest();
        invalidate();
    }

    public float getZoomX() {
        return mZoomX;
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.floor(mLowestVisibleX);
    }

    public int getHighestVisibleXIndex() {
        return Math.min(getXValCount() - 1, (int) Math.ceil(mLowestVisibleX + getVisibleXCount()) - 1);
    }

    @Override
    protected void calcMinMax() {
        T data = getData();
        // Here both y axes get the range of all data sets together, whereas the library gives each
        // axis the range of the data sets that depend on it.
        float min = data == null ? Float.NaN : data.getYMin();
        float max = data == null ? Float.NaN : data.getYMax();
        mAxisLeft.calculate(min, max);
        mAxisRight.calculate(min, max);
        clampLowest();
    }

    protected int getXValCount() {
        T data = getData();
        if (data == null) {
            return 0;
        }
        int count = data.getXValCount();
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return count;
    }

    private float getVisibleXCount() {
        return Math.max(1f, getXValCount() / mZoomX);
    }

    private void clampLowest() {
        float max = Math.max(0f, getXValCount() - getVisibleXCount());
        mLowestVisibleX = Math.max(0f, Math.min(max, mLowestVisibleX));
    }

    protected float getSlotWidth() {
        float width = mContent.width() > 0 ? mContent.width() : getWidth();
        return Math.max(1f, width) / getVisibleXCount();
    }

    /** Pixel x of the middle of the slot of xIndex. */
    protected float getXPixel(float xIndex) {
        return mContent.left + (xIndex - mLowestVisibleX + 0.5f) * getSlotWidth();
    }

    protected float getYPixel(float value) {
        float min = mAxisLeft.getAxisMinValue();
        float max = mAxisLeft.getAxisMaxValue();
        return mContent.bottom - (value - min) / (max - min) * mContent.height();
    }

    protected String formatValue(IDataSet<? extends Entry> set, Entry entry, int dataSetIndex) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(entry.getVal(), entry, dataSetIndex, getViewPortHandler());
        }
        return new DecimalFormat("#.#").format(entry.getVal());
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        // Here the side margins use the width of a fixed sample label, whereas the library
        // measures the axis' longest label.
        float labelWidth = mTextPaint.measureText("0000.0");
        float xLabelHeight = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? dp(mXAxis.getTextSize()) + dp(6) : 0;
        mContent.set(content.left + (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? labelWidth : 0),
                content.top + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelHeight : 0),
                content.right - (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() ? labelWidth : 0),
                content.bottom - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0));
        content.set(mContent);
        clampLowest();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(mGridBackgroundColor);
        canvas.drawRect(mContent, mPaint);

        drawYAxis(canvas, mAxisLeft, mContent.left, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, mContent.right, Paint.Align.LEFT);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();

        // Here only the left axis' limit lines are drawn, whereas the library also draws those of
        // the right axis and the x axis.
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = getYPixel(line.getLimit());
            if (y < mContent.top || y > mContent.bottom) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (line.getLabel() != null) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                mTextPaint.setColor(line.getTextColor());
                mTextPaint.setTextSize(dp(line.getTextSize()));
                // Here every label position other than LEFT_BOTTOM is drawn above the line at the
                // left end, whereas the library puts the RIGHT_ positions at the right end.
                float textY = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM
                        ? y + dp(line.getTextSize()) + dp(2) : y - dp(2);
                canvas.drawText(line.getLabel(), mContent.left + dp(4), textY, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        float min = axis.getAxisMinValue();
        float max = axis.getAxisMaxValue();
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            // Here the labels split min..max into equal steps, whereas the library picks rounded
            // intervals.
            float value = min + i * (max - min) / (count - 1);
            float y = mContent.bottom - i * mContent.height() / (count - 1);
            // Here the right axis never draws grid lines, whereas the library draws them for
            // either axis when enabled.
            if (axis.isDrawGridLinesEnabled() && axis == mAxisLeft) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(axis.getGridColor());
                mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float offset = align == Paint.Align.RIGHT ? -dp(4) : dp(4);
                canvas.drawText(axis.getFormattedLabel(value), x + offset, y + dp(axis.getTextSize()) / 3, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<String> labels = mXAxis.getValues().isEmpty() ? getData().getXVals() : mXAxis.getValues();
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            float longest = mTextPaint.measureText("0") * mXAxis.getSpaceBetweenLabels();
            for (String label : labels) {
                longest = Math.max(longest, mTextPaint.measureText(label == null ? "" : label));
            }
            skip = Math.max(0, (int) Math.ceil(longest / getSlotWidth()) - 1);
        }
        // Here every position other than BOTTOM is drawn at the top, whereas the library also
        // draws BOTH_SIDED and the INSIDE positions.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? mContent.bottom : mContent.top;
        float textY = bottom ? mContent.bottom + dp(mXAxis.getTextSize()) + dp(2) : mContent.top - dp(4);
        int first = getLowestVisibleXIndex();
        int last = getHighestVisibleXIndex();
        for (int i = 0; i < getXValCount(); i += skip + 1) {
            if (i < first || i > last) {
                continue;
            }
            float x = getXPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mXAxis.getGridColor());
                mPaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled() && i < labels.size() && labels.get(i) != null) {
                canvas.drawText(labels.get(i), x, textY, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
    }

    /** Draws the data sets inside the content area (already clipped to it). */
    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here the only gesture is a one-finger horizontal drag, whereas the library also handles
        // pinch and double-tap zoom, fling and tap highlighting. Here setScaleXEnabled does not
        // change touch handling.
        if (!isTouchEnabled() || !mDragEnabled || getData() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragStartX = event.getX();
                mDragStartLowest = mLowestVisibleX;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mLowestVisibleX = mDragStartLowest - (event.getX() - mDragStartX) / getSlotWidth();
                clampLowest();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
