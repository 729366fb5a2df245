/*
 * Draws the same calibration pulse as ECGStandardView, but with the ECGConst.GRID_HEIGHT2 cell
 * size and a fixed layout: six cells tall, two cells wide, with the baseline four cells down. The
 * pulse is two cells high between one third and two thirds of the width. An optional caption is
 * drawn centered, one cell from the top. The color attribute is read from the ECGStandardView
 * styleable, so both views accept the same XML attribute.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;

public class ECGStandardView2 extends View {
	private int ecgColor = Color.RED;
	
	Paint mPaint;
	Paint textPaint;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size is fixed at 2 × 6 cells, whatever size the parent offers.
		int width = MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT2 * 2, MeasureSpec.AT_MOST);
		int height = MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT2 * 6, MeasureSpec.AT_MOST);
		setMeasuredDimension(width, height);
	}
	
	public ECGStandardView2(Context context) {
		super(context);
		init(null);
	}
	
	public ECGStandardView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ECGStandardView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			// Index 0 is the first attribute of the shared styleable; the color stays red when the
			// attribute is absent or the view is built without XML.
			TypedArray tsa = getContext().obtainStyledAttributes(attrs, R.styleable.ECGStandardView);
			ecgColor = tsa.getColor(0, Color.RED);
			tsa.recycle();
		}
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(ecgColor);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(DensityUtil.fromDpToPx(1));
		
		// The caption paint inherits the line color, then switches to filled, centered text.
		textPaint = new Paint(mPaint);
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(DensityUtil.fromDpToPx(14));
		textPaint.setTextAlign(Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The first segment below runs along the baseline to one third of the width.
		super.onDraw(canvas);
		
		// 定标信号
		canvas.drawLine(0, DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				mPaint);
		// The baseline sits at 4 cells and the pulse top at 2 cells. For example, with
		// GRID_HEIGHT2 30, the baseline is at y 120, the top at y 60, and the rising and falling
		// edges at x ≈ 20 and ≈ 40 of a 60 px width.
		canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
				mPaint);
		canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
				DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
				mPaint);
		canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
				DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				mPaint);
		// Closes the pulse with the baseline out to the right edge.
		canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				ECGConst.GRID_HEIGHT2 * 2, DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
				mPaint);

        // mark
		mPaint.getFontMetricsInt();
		// The caption baseline is one cell from the top, above the pulse top at two cells. The
		// text size is forced to one cell on each draw, and each draw logs the caption.
		if (!TextUtils.isEmpty(markText)) {
			Logger.e("markText " + markText);
			textPaint.setTextSize(ECGConst.GRID_HEIGHT2);
			canvas.drawText(markText, DecimalUtil.divide(getMeasuredWidth(), 2), ECGConst.GRID_HEIGHT2 * 1, textPaint);
		}
	}

	private String markText = "";

	public String getMarkText() {
		return markText;
	}

	/**
	 * No invalidate here, so the caption shows after the next redraw.
	 */
	public void setMarkText(String markText) {
		this.markText = markText;
	}
}
