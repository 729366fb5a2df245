/*
 * Draws a calibration pulse: a baseline, a rectangular step two grid cells high across the middle
 * third of the width, and the baseline again, with an optional caption above it. The view is two
 * cells wide and totalHeightGridNum cells tall, in units of ECGConst.GRID_HEIGHT. beginGridNum
 * sets how many cells down from the top the baseline lies. The line color comes from the first
 * attribute of the ECGStandardView styleable when the view is inflated from XML, and is red
 * otherwise; the caption paint copies that color. Changing either grid count redraws at once,
 * while a new caption waits for the next redraw.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;

public class ECGStandardView extends View {

    private int ecgColor = Color.RED;

    /**
     * Height of the view in cells. The pulse top sits two cells above the baseline, so a
     * beginGridNum below 2 puts it above the view's top edge.
     */
    int totalHeightGridNum = 6;
    int beginGridNum = 4;

    Paint mPaint;
    Paint textPaint;

    public int getTotalHeightGridNum() {
        return totalHeightGridNum;
    }

    public void setTotalHeightGridNum(int totalHeightGridNum) {
        this.totalHeightGridNum = totalHeightGridNum;
        invalidate();
    }

    public int getBeginGridNum() {
        return beginGridNum;
    }

    public void setBeginGridNum(int beginGridNum) {
        this.beginGridNum = beginGridNum;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is two cells and height is totalHeightGridNum cells, whatever size the parent
        // offers.
        int width = MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT * 2, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT * totalHeightGridNum, MeasureSpec.AT_MOST);
        setMeasuredDimension(width, height);
    }

    public ECGStandardView(Context context) {
        super(context);
        init(null);
    }

    public ECGStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ECGStandardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray tsa = getContext().obtainStyledAttributes(attrs, R.styleable.ECGStandardView);
            // Index 0 is the first attribute declared for the styleable. Calling recycle releases
            // the TypedArray right after the read.
            ecgColor = tsa.getColor(0, Color.RED);
            tsa.recycle();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ecgColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.fromDpToPx(1));

        // Copies the color and anti-aliasing from mPaint, then switches to filled, centered text
        // for the caption.
        textPaint = new Paint(mPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtil.fromDpToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first segment below runs along the baseline from x 0 to one third of the two-cell
        // width.
        super.onDraw(canvas);

        // 定标信号
        canvas.drawLine(0, DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                mPaint);
        // Rises from the baseline to two cells higher at one third of the width. For example, with
        // GRID_HEIGHT 20 and beginGridNum 4, the baseline is at y 80, the top at y 40, and the
        // edges at x ≈ 13.3 and ≈ 26.7 of a 40 px width.
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                mPaint);
        // Top of the pulse, from one third to two thirds of the width.
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                mPaint);
        // Falls back to the baseline at two thirds of the width.
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                mPaint);
        // Finishes the baseline out to the right edge.
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                ECGConst.GRID_HEIGHT * 2, DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                mPaint);

        // mark
        mPaint.getFontMetricsInt();
        // The caption is centered on the measured width, with its baseline at beginGridNum/3 cells
        // (1.33 cells for the default 4), above the pulse top at 2 cells. Its text size is reset
        // to one cell on every draw, replacing the 14 dp set in init, and every draw logs the
        // caption.
        if (!TextUtils.isEmpty(markText)) {
            Logger.e("markText " + markText);
            textPaint.setTextSize(ECGConst.GRID_HEIGHT);
            canvas.drawText(markText, DecimalUtil.divide(getMeasuredWidth(), 2), ECGConst.GRID_HEIGHT * (beginGridNum / 3f), textPaint);
        }
    }

    private String markText = "";

    public String getMarkText() {
        return markText;
    }

    /**
     * Does not invalidate; the new caption appears on the next redraw.
     */
    public void setMarkText(String markText) {
        this.markText = markText;
    }
}
