/*
 * Draws a square scatter chart of value pairs on a 0–2000 ms scale, with x running left to right
 * and y running bottom to top. onMeasure sizes the view so the plot is a square whose side is the
 * width minus the left and right margins. onDraw first paints the grid, the diagonal reference
 * lines and the labels through drawRectBG, then the dots through drawPoints. Both steps share one
 * Paint, so each step sets the style, color and stroke width it needs. Callers pass in the points
 * and the duration label through setters and must request a redraw themselves.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.ArrayList;

public class ECGRRView extends View {
	
	/**
	 * Labels placed along the rising diagonal where x equals y, with the first entry nearest the
	 * top-right corner; the order matters because index i fixes the position.
	 */
	private static final int[] slantNumber = {32, 33, 35, 38, 40, 43, 46, 50, 55, 60, 67, 75, 86, 100, 120, 150, 200, 300, 600};
	/**
	 * Left-axis labels from top to bottom, one every two grid cells, so 2000 sits on the top edge
	 * and 0 on the bottom edge.
	 */
	private static final int[] number = {2000, 1600, 1200, 800, 400, 0};
	/**
	 * Bottom-axis labels, one every two grid cells, starting two cells in from the left edge.
	 */
	private static final int[] number2 = {400, 800, 1200, 1600, 2000};
	
	/**
	 * Margins in pixels around the plot. rectBottom is used only by onMeasure; drawing takes the
	 * plot bottom as rectTop plus the square side.
	 */
	float rectLeft = DensityUtil.fromDpToPx(60.0f);
	float rectRight = DensityUtil.fromDpToPx(40.0f);
	float rectTop = DensityUtil.fromDpToPx(30.0f);
	float rectBottom = DensityUtil.fromDpToPx(50.0f);
	
	/**
	 * Shown under the chart with an s suffix; an empty or null value hides that line.
	 */
	private String duration = "60";
	
	Paint mPaint;

	private ArrayList<PointF> mPoints = new ArrayList<>();
	
	public ECGRRView(Context context) {
		super(context);
		init();
	}
	
	public ECGRRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ECGRRView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public String getDuration() {
		return duration;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and does not invalidate, so later edits to the
	 * list show on the next draw. A null list would throw in drawPoints.
	 */
	public void setPoints(ArrayList<PointF> points) {
		mPoints = points;
	}
	
	/**
	 * Does not trigger a redraw either.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Base paint shared by both drawing steps; 14 dp is the label text size.
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1.0f);
		mPaint.setTextSize(DensityUtil.fromDpToPx(14.0f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is the plot side plus the top and bottom margins. For example, a 1000 px width
		// with 150 px and 100 px side margins and 75 px and 125 px top and bottom margins gives
		// 750 + 200 = 950.
		int height = (int) (width - rectLeft - rectRight + rectTop + rectBottom);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn first so that the dots are painted over the grid lines.
		this.drawRectBG(canvas);
		this.drawPoints(canvas);
	}
	
	
	private void drawPoints(Canvas canvas) {
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
		for (PointF point : mPoints) {
			// Maps 0–2000 onto the plot side and flips y so that larger values sit higher. For
			// example, with side 800, rectLeft 150 and rectTop 75, the point (1000, 500) lands at
			// x 550 and y 75 + 1500/2000·800 = 675.
			float x1 = point.x / 2000.0f * (this.getWidth() - rectRight - rectLeft) + rectLeft;
			float y1 = (2000.0f - point.y) / 2000.0f * (this.getWidth() - rectRight - rectLeft) + rectTop;
			// Values below 0 or above 2000 fall outside the square, so they are skipped instead of
			// being drawn over the margins or the labels.
			if (x1 < rectLeft || x1 > this.getWidth() - rectRight || 
				y1 < rectTop || y1 > rectTop + this.getWidth() - rectLeft - rectRight) {
				continue;
			}
			canvas.drawCircle(x1, y1, DensityUtil.fromDpToPx(2), mPaint);
		}
		// Restores the style that the background step starts from, because this paint is reused on
		// the next draw.
		mPaint.setStyle(Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1.0f);
	}
	
	private void drawRectBG(Canvas canvas) {
		float centerX = rectLeft + 0.5f*(this.getWidth() - rectRight - rectLeft);
		
		mPaint.setStyle(Style.STROKE);
		// 绘制矩形外边框
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
		// These local copies shadow the fields. Here rectBottom is the plot bottom (the top margin
		// plus the square side), not the bottom margin.
		float rectRight = this.rectRight;
		float rectLeft = this.rectLeft;
		float rectTop = this.rectTop;
		float rectBottom = this.rectTop + this.getWidth() - rectRight - rectLeft;
		canvas.drawRect(rectLeft, rectTop, this.getWidth() - rectRight, rectBottom, mPaint);
		
		mPaint.setStyle(Style.FILL_AND_STROKE);
		// 绘制最内层的小矩形线
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
		// The dashed lines use a copy of the paint so that the dash effect never reaches the
		// shared paint used for the border, the diagonals and the text.
		Paint dashLinePaint = new Paint(mPaint);
		PathEffect pathEffect = new DashPathEffect(new float[]{2,5,2,5}, 2);
		dashLinePaint.setPathEffect(pathEffect);
		// Ten cells per side, so each cell equals 200 ms on either axis.
		float space = (this.getWidth() - this.rectRight - this.rectLeft) / 10;
		// 水平线
		for (int i = 0; i < 9; i++) {
			rectLeft = this.rectLeft;
			float stopX = this.getWidth() - this.rectRight;
			float y = this.rectTop + space * (i+1);
			canvas.drawLine(rectLeft, y, stopX, y, dashLinePaint);
		}
		// 竖线
		for (int i = 0; i < 9; i++) {
			float x = this.rectLeft + space * (i+1);
			float startY = this.rectTop;
			float stopY = this.rectTop + this.getWidth() - this.rectRight - this.rectLeft;
			canvas.drawLine(x, startY, x, stopY, dashLinePaint);
		}
		
		// 左下方的拐点斜线
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
		// Nine anti-diagonals in the lower-left corner, each joining the left edge at height (i+1)
		// cells to the bottom edge at (i+1) cells. In data units each line is x + y = 200·(i+1),
		// and i == 5 (x + y = 1200) is drawn thick and red.
		for (int i = 0; i < 9; i++) {
			if (i == 5) {
				mPaint.setStrokeWidth(5.0f);
				mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
			} else {
				mPaint.setStrokeWidth(1.0f);
				mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
			}
			rectLeft = this.rectLeft;
			float stopX = this.rectLeft + space * (i+1);
			float stopY = this.rectTop + this.getWidth() - rectRight - rectLeft - space * (i+1);
			canvas.drawLine(rectLeft, stopY, stopX, rectBottom, mPaint);
		}
		
		// 右上方的拐点斜线
		mPaint.setTextAlign(Align.CENTER);
		// Ten lines from the top edge to the right edge, each where x + y = 2000 + 200·i. i == 0
		// is the corner-to-corner diagonal, drawn red at 3 px, and the last pass leaves the stroke
		// width at 1.
		for (int i = 0; i < 10; i++) {
			if (i == 0) {
				mPaint.setStrokeWidth(3.0f);
				mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
			} else {
				mPaint.setStrokeWidth(1.0f);
				mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
			}
			float startX = this.rectLeft + space * i;
			float stopX = this.getWidth() - this.rectRight;
			float stopY = this.rectTop + this.getWidth() - rectRight - rectLeft - space * i;
			canvas.drawLine(startX, this.rectTop, stopX, stopY, mPaint);
		}
		
		// 绘制拐点斜线上的数字文字说明
		FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
		
		for (int i = 0; i < slantNumber.length; i++) {
			String text = String.valueOf(slantNumber[i]);
			// Label i sits at 2000 − 100·(i+1) on both axes. For example, i = 0 lands at
			// 1900/1900, half a cell in from the top-right corner, and i = 18 lands at 100/100
			// near the bottom-left.
			float x = this.rectLeft + (10-(0.5f*(i+1)))*space;
			float y = this.rectTop + 0.5f*(i+1)*space;
			// Pushes the baseline down by a quarter of the font height so that the centered text
			// sits roughly on its point rather than above it.
			y = y + (fontMetricsInt.bottom-fontMetricsInt.top)*0.25f;
			canvas.drawText(text, x, y, mPaint);
		}
		
		// 绘制倾斜的文字
		mPaint.setColor(getContext().getResources().getColor(R.color.orange));
		mPaint.setTextAlign(Align.CENTER);
		// Both captions lie on the x = y diagonal, at 1000/1000 and 600/600 in data units, each
		// nudged 2 px right and up. They are rotated 45° clockwise so that they run parallel to
		// the anti-diagonal lines.
		drawText(canvas, "心动过      缓界限", rectLeft + (this.getWidth() - this.rectRight - this.rectLeft)/2 + 2, rectTop + (this.getWidth() - this.rectRight - this.rectLeft)/2 - 2, mPaint, 45);
		
		mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
		mPaint.setTextAlign(Align.CENTER);
		drawText(canvas, "心动过      速界限", rectLeft + (this.getWidth() - this.rectRight - this.rectLeft)*3/10 + 2, rectTop + (this.getWidth() - this.rectRight - this.rectLeft)*7/10 - 2, mPaint, 45);
		
		// 左侧数字文字
		mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
		for (int i = 0; i < number.length; i++) {
			String text = String.valueOf(number[i]);
			float x = this.rectLeft/2;
			float y = this.rectTop + 2*i*space + 0.3f*space;
			canvas.drawText(text, x, y, mPaint);
		}
		// Unit note placed at 9.3 cells, between the 400 and 0 labels.
		canvas.drawText("(ms)", this.rectLeft/2, this.rectTop + 9*space + 0.3f*space, mPaint);
		
		// 底部数字文字
		for (int i = 0; i < number2.length; i++) {
			String text = String.valueOf(number2[i]);
			float x = this.rectLeft + 2*(i+1)*space;
			// Baselines sit 0.6 of a cell below the plot bottom.
			float y = this.rectTop + this.getWidth() - rectRight - rectLeft + 0.6f*space;
			canvas.drawText(text, x, y, mPaint);
		}
		
		// 标题
		float titleY = DensityUtil.fromDpToPx(18);
		mPaint.setColor(getContext().getResources().getColor(R.color.black_text));
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Align.CENTER);
		canvas.drawText("RR间期散点图", centerX, titleY, mPaint);
		
		// 图表下方的采集时间
		if (!TextUtils.isEmpty(duration)) {
			mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
			// Resets the bold typeface set for the title. This line is placed 30 dp below the
			// plot, inside the bottom margin.
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextSize(DensityUtil.fromDpToPx(14.0f));
			float y = this.rectTop + this.getWidth() - rectRight - rectLeft + DensityUtil.fromDpToPx(30);
			canvas.drawText("采集时间："+duration+"s", centerX, y, mPaint);
		}
	}

	/**
	 * Rotates the canvas about the text anchor, draws, then rotates back by the same angle so
	 * later drawing is unaffected; an angle of 0 skips both rotations.
	 */
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}
}
