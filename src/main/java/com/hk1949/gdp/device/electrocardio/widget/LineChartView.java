/*
 * A custom Android view that draws a line chart inside a plot rectangle inset by fixed dp margins.
 * It draws coloured background bands between y thresholds, dashed vertical grid lines, y-axis tick
 * labels, x-axis labels, an optional caption and then the value polyline. Callers configure
 * everything through setters; the setters only store references and do not redraw. onDraw runs its
 * steps in a fixed order so the bands sit under the grid and the line is drawn last. All the steps
 * share mPaint and change it in turn, and each one maps data through getPosByValue and
 * getEachColumnWidth.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;

public class LineChartView extends View {

    Paint mPaint;

    String label;

    /**
     * Margins between the view edges and the plot area: the left margin holds the y labels and the
     * bottom margin holds the x labels.
     */
    float rectLeft = DensityUtil.fromDpToPx(40);
    float rectRight = DensityUtil.fromDpToPx(30);
    float rectTop = DensityUtil.fromDpToPx(10);
    float rectBottom = DensityUtil.fromDpToPx(40);

    /**
     * With the default single element, drawLines draws one point instead of a line.
     */
    private float[] values = new float[1];

    float maxAxisYValue = 0;
    float minAxisYValue = 0;
    int axisYCount;
    /**
     * Band upper bounds, in ascending order; divideColors[i] fills the band that ends at
     * divideValues[i].
     */
    float[] divideValues = new float[1];
    int[] divideColors = new int[1];

    String[] AxisXLabels = new String[]{""};
    int[] axisYColors;
    int[] axisXColors;

    IFormatter mFomatter;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void setValues(float[] values) {
        this.values = values;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(DensityUtil.fromDpToPx(14));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBG(canvas);
        drawAxisY(canvas);
        drawAxisX(canvas);
        drawLabel(canvas);
        drawLines(canvas);
    }

    /**
     * X positions follow the x-label spacing, not the number of values, so value i is drawn on
     * grid line i.
     */
    private void drawLines(Canvas canvas) {
        if (values.length == 1) {
            Paint paint = new Paint(mPaint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getContext().getResources().getColor(R.color.blue_1));
            paint.setStrokeWidth(2);
            // With a single value there is no segment, so a small circle is drawn at the left
            // edge.
            canvas.drawCircle(rectLeft, getPosByValue(values[0]), DensityUtil.fromDpToPx(2), paint);
        } else {
            float tmpValue = minAxisYValue;
            mPaint.setColor(getContext().getResources().getColor(R.color.blue_1));
            mPaint.setStrokeWidth(2);
            for (int i = 0; i < values.length; i++) {
                // tmpValue carries the previous point, so each segment joins value i-1 to value i;
                // an empty array draws nothing.
                if (i == 0)
                    tmpValue = values[i];
                else {
                    canvas.drawLine(rectLeft + (i - 1) * getEachColumnWidth(), getPosByValue(tmpValue), rectLeft + (i) * getEachColumnWidth(), getPosByValue(values[i]), mPaint);
                    tmpValue = values[i];
                }
            }
            // This restores the shared paint's width so later drawing steps are not drawn at width
            // 2.
            mPaint.setStrokeWidth(1);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private void drawLabel(Canvas canvas) {
        if (TextUtils.isEmpty(label))
            return;
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // This 10dp size stays on mPaint; drawAxisX sets 14dp again before drawing its text on the
        // next frame.
        mPaint.setTextSize(DensityUtil.fromDpToPx(10));
        canvas.drawText(label, rectLeft + 1 * mPaint.getTextSize(), rectTop + 5, mPaint);
    }

    private void drawAxisX(Canvas canvas) {
        // 画水平轴文字
        mPaint.setColor(0xff888888);
        float eachColumnWidth = getEachColumnWidth();
        for (int i = 0; i < AxisXLabels.length; i++) {
            mPaint.setTextSize(DensityUtil.fromDpToPx(14));
            mPaint.setTextSize(DensityUtil.fromDpToPx(14));
            String AxisXLabel = AxisXLabels[i];
            // The text align is still CENTER from drawAxisY, which runs just before this, so each
            // label is centred on its grid line. Its baseline sits three quarters of the way down
            // the bottom margin.
            drawText(canvas, AxisXLabel, rectLeft + i * eachColumnWidth,
                    getHeight() - rectBottom + rectBottom * 3 / 4, mPaint,

                    0);
        }

    }

    private void drawAxisY(Canvas canvas) {
        float drawLeft = rectLeft / 2;
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Ticks are spread evenly from min to max. For example, min 0, max 100 and count 5 give
        // ticks at 0, 25, 50, 75 and 100. axisYColors needs at least axisYCount entries.
        for (int i = 0; i < axisYCount; i++) {
            float yPos = getPosByValue(minAxisYValue + (maxAxisYValue - minAxisYValue) * i
                    / (axisYCount - 1));

            mPaint.setColor(axisYColors[i]);
            mPaint.setTextSize(DensityUtil.fromDpToPx(12));
            double value = minAxisYValue + i * (maxAxisYValue - minAxisYValue)
                    / (axisYCount - 1);
            String text = "";
            if (mFomatter == null) {
                // Without a formatter, the label is the raw double string, for example "25.0".
                text = value + "";
            } else {
                text = mFomatter.formatAxisY(value);
            }
            canvas.drawText(text, drawLeft, yPos, mPaint);
        }

    }

    public void setAxisYMaxValue(float maxValues) {
        this.maxAxisYValue = maxValues;
    }

    public void setAxisYMinValue(float minValues) {
        this.minAxisYValue = minValues;
    }

    public void setAxisYCount(int count) {
        this.axisYCount = count;
    }

    public void setBGColorDivide(float[] divideValues, int[] divideColors) {
        this.divideValues = divideValues;
        this.divideColors = divideColors;
    }

    public void setAxisXLabels(String[] labels) {
        this.AxisXLabels = labels;
    }

    public void setAxisYColors(int[] colors) {
        this.axisYColors = colors;
    }

    public void setAxisXColors(int[] colors) {
        this.axisXColors = colors;
    }

    /**
     * Values are clamped to [min, max] and the y axis is inverted. For example, at density 1 the
     * margins are 10 and 40; with a height of 250 the content is 200, so value 25 in 0..100 maps
     * to 10+200-50=160.
     */
    private float getPosByValue(float value) {
        float contentHeight = 0;
        value = value < minAxisYValue ? minAxisYValue
                : value > maxAxisYValue ? maxAxisYValue : value;
        contentHeight = getHeight() - rectTop - rectBottom;
        return rectTop + contentHeight
                - (value - minAxisYValue) / (maxAxisYValue - minAxisYValue)
                * contentHeight;
    }

    /**
     * For example, width 370 minus 40 and 30 leaves 300; four labels give a spacing of 100, so the
     * grid lines fall at 40, 140, 240 and 340. A single label spans the whole width.
     */
    private float getEachColumnWidth() {
        if (AxisXLabels.length == 1)
            return getMeasuredWidth() - rectLeft - rectRight;
        else
            return (getMeasuredWidth() - rectLeft - rectRight) / (AxisXLabels.length - 1);
    }

    private void drawBG(Canvas canvas) {

        float eachColumnWidth = getEachColumnWidth();

        float lastRangeValue = minAxisYValue;


        // Each band runs from the previous threshold, starting at min, up to this one. For
        // example, min 0 with thresholds {60,100} fills 0–60 with colour 0 and 60–100 with colour
        // 1.
        for (int i = 0; i < divideValues.length; i++) {
            float rangeValue = divideValues[i];
            mPaint.setColor(divideColors[i]);
            float startYPos = getPosByValue(lastRangeValue);
            float endYPos = getPosByValue(rangeValue);
            canvas.drawRect(rectLeft, endYPos, getMeasuredWidth() - rectRight, startYPos, mPaint);
            lastRangeValue = rangeValue;
        }
        // If the thresholds stop below max, the remaining span (100–max in that example) is filled
        // with the last colour.
        if (lastRangeValue != maxAxisYValue) {
            mPaint.setColor(divideColors[divideColors.length - 1]);
            float startYPos = getPosByValue(lastRangeValue);
            float endYPos = getPosByValue(maxAxisYValue);
            canvas.drawRect(rectLeft, endYPos, getMeasuredWidth() - rectRight, startYPos, mPaint);
        }

        mPaint.setColor(Color.GRAY);
        // The dashed grid uses a copy of the paint, so the path effect and STROKE style never leak
        // into the text drawing that follows.
        Paint paint = new Paint(mPaint);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effects = new DashPathEffect(new float[]{2, 5, 2, 5}, 2);
        paint.setPathEffect(effects);
        for (int i = 0; i < AxisXLabels.length; i++) {
            canvas.drawLine(rectLeft + i * eachColumnWidth, rectTop, rectLeft + i * eachColumnWidth, getHeight() - rectBottom, paint);
        }
    }

    private void drawText(Canvas canvas, String text, float senterX, float senterY, Paint paint, float angle) {
        // The canvas is rotated about the text anchor and rotated back afterwards, so later
        // drawing is unaffected; angle 0 skips both rotations.
        if (angle != 0)
            canvas.rotate(angle, senterX, senterY);
        canvas.drawText(text, senterX, senterY, paint);
        if (angle != 0)
            canvas.rotate(-angle, senterX, senterY);
    }

    /**
     * Lets callers control how each y tick value is turned into label text.
     */
    public interface IFormatter {
        String formatAxisY(double value);
    }

    public void setFormatter(IFormatter formatter) {
        this.mFomatter = formatter;
    }

}
