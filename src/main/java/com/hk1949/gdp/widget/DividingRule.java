/*
 * A horizontal ruler drawn inside a white rounded box with a gray border. It shows a window of
 * five units around a value, with ten ticks per unit, and marks whole numbers with longer,
 * labelled ticks. setValue rounds the value and requests a redraw. onMeasure records the size that
 * onDraw and drawScales use to space the ticks, and the tick equal to the current value is drawn
 * red.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DecimalUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DividingRule extends View {

	private int COLOR_GRAY = Color.parseColor("#B0B0B0");
	/**
	 * Number of whole units across the width; the window spans half of this on each side of the
	 * value.
	 */
	private int SCALE_NUM = 5;
	private int width;
	private int height;
	private float value = 0f;
	/**
	 * The value the red tick follows while drawing; setValue sets it equal to value.
	 */
	private float temp_value = 0;
	private int stroke_width = (int) getResources().getDimension(
			R.dimen.stroke_width);
	private float outerRadiusRat = 20f;

	float max_scale;
	float min_scale;
	
	private Paint mPaint;
	private Paint textPaint;

	public DividingRule(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DividingRule(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setValue(float value) {
		BigDecimal bd = new BigDecimal(value);
		// Rounds half up to one decimal, e.g. 36.47 becomes 36.5, so the value can coincide with
		// one of the 0.1 ticks.
		this.value = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		this.temp_value = this.value;

		invalidate();
	}

	private void init() {
		mPaint = new Paint();
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(R.dimen.scale_text_size));//设置刻度值字体大小
		Typeface fontFace = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);  
        textPaint.setTypeface(fontFace); 
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Cached here for onDraw and drawScales, which run after measuring.
		height = getMeasuredHeight();
		width = getMeasuredWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// E.g. a value of 36.5 gives a window from 34.0 to 39.0.
		max_scale = DecimalUtil.add(DecimalUtil.divide(SCALE_NUM, 2.0f), temp_value);
		min_scale = DecimalUtil.substract(temp_value, DecimalUtil.divide(SCALE_NUM, 2.0f));
		
		mPaint.setColor(Color.WHITE);
		RectF rectf = new RectF(getPaddingLeft(), getPaddingTop(), width
				- getPaddingRight(), height - getPaddingBottom());
		Path path = new Path();
		path.addRoundRect(rectf, outerRadiusRat, outerRadiusRat, Path.Direction.CCW);
		canvas.drawPath(path, mPaint);

		// 画边框
		drawStroke(canvas, path);

		// Clipping to the rounded path keeps tick lines inside the corners; restore removes the
		// clip again.
		canvas.save();
		canvas.clipPath(path);

		// 画刻度
		drawScales(canvas);

		canvas.restore();// 恢复

		// Steps the drawn value up by 0.1 and draws again while it is below value.
		if (temp_value < value) {
			temp_value = DecimalUtil.add(temp_value, 0.1f);
			invalidate();
		}
	}

	private void drawStroke(Canvas canvas, Path path) {
		mPaint.reset();

		mPaint.setColor(COLOR_GRAY);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(stroke_width);
		mPaint.setStyle(Paint.Style.STROKE);

		canvas.drawPath(path, mPaint);
	}

	/**
	 * 画刻度
	 * */
	private void drawScales(Canvas canvas) {
		mPaint.reset();

		mPaint.setColor(COLOR_GRAY);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(stroke_width);

		// Fifty equal gaps across the padded width, e.g. 500 px gives 10 px per tick.
		float step = (width - getPaddingLeft() - getPaddingRight())
				/ (SCALE_NUM * 10f);

		float dis = getPaddingLeft();
		float scale = min_scale;
		// The less-or-equal test lets a tick also land on the right edge.
		while (dis <= width - getPaddingRight()) {
			drawScale(dis, canvas, scale);

			// Adding through BigDecimal of the decimal strings keeps dis and scale on the float
			// nearest each tenth. For example, 34.9 plus 0.1 gives exactly 35.0, so the
			// whole-number and equality checks in drawScale can match.
			BigDecimal bgDis = new BigDecimal(Float.toString(dis));
			dis = bgDis.add(new BigDecimal(Float.toString(step))).floatValue();

			BigDecimal bgScale = new BigDecimal(Float.toString(scale));
			scale = bgScale.add(new BigDecimal(Float.toString(0.1f)))
					.floatValue();
		}
	}

	private void drawScale(float dis, Canvas canvas, float scale) {

		float length;
		// Whole-number positions get the long tick and a label with one decimal, e.g. 35 prints as
		// 35.0. The label's baseline sits one font height below the end of the long tick.
		if (scale == (int) scale) {
			/** 表示整数，显示长刻度 */
			length = getResources().getDimension(R.dimen.scale_long);//长刻度

			// 文字高度，用于计算刻度值的绘制位置
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float baseline = fontMetrics.bottom - fontMetrics.top;
			DecimalFormat decimalFormat=new DecimalFormat("#.0"); 
			String p = decimalFormat.format(scale);//format 返回的是字符串
			canvas.drawText(p, dis,getPaddingTop() + stroke_width + length + baseline, textPaint);
		} else {
			/** 显示短刻度 */
			length = getResources().getDimension(R.dimen.scale_short);//短刻度
		}

		// Only the tick equal to temp_value is red; all others are gray.
		if (temp_value == scale) {
			mPaint.setColor(Color.RED);
			canvas.drawLine(dis, getPaddingTop() + stroke_width, dis, getPaddingTop()
					+ stroke_width + length, mPaint);
		} else {
			mPaint.setColor(COLOR_GRAY);
			canvas.drawLine(dis, getPaddingTop() + stroke_width, dis, getPaddingTop()
					+ stroke_width + length, mPaint);
		}

	}
}
