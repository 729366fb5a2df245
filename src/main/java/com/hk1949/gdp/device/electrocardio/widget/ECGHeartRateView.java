/*
 * Draws a heart-rate-variability scatter chart: a square plot whose side is the view width minus
 * the left and right margins, with dashed rings, centre axes, quadrant labels and captions from
 * drawRectBG, then the points from setPoints on top from drawPoints. Point coordinates span -400
 * to 400 on each axis, with 0 at the square's centre. Both draw methods share mPaint and each sets
 * the style and colour it needs before drawing.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 心率变异散点图
 */

public class ECGHeartRateView extends View {
    /**
     * Pixel margins between the view edges and the plot square; rectBottom is used only in
     * onMeasure, leaving room below the square for the captions.
     */
    float rectLeft = DensityUtil.fromDpToPx(60);
    float rectRight = DensityUtil.fromDpToPx(40);
    float rectTop = DensityUtil.fromDpToPx(30);
    float rectBottom = DensityUtil.fromDpToPx(45);

    Paint mPaint;
    /**
     * Shown in the caption as seconds; an empty or null value hides both the caption and the
     * summary line under it.
     */
    private String duration = "60";//采集时间

    private ArrayList<PointF> mPoints = new ArrayList<>();

    public ECGHeartRateView(Context context) {
        super(context);
        init();
    }

    public ECGHeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGHeartRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Keeps the list given and does not request a redraw, so the caller must invalidate the view
     * for new points to appear.
     */
    public void setPoints(ArrayList<PointF> points) {
        mPoints = points;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square side plus top and bottom margins; with margins of 60, 40, 30 and 45 px and width
        // 1000, height is 900 + 75 = 975.
        int height = (int) (width - rectLeft - rectRight + rectTop + rectBottom);

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRectBG(canvas);
        drawPoints(canvas);
    }

    private void drawPoints(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
        for (PointF point : mPoints) {
            // Maps -400..400 across the square with 0 at its centre; with side 400 and rectLeft
            // 60, x = 200 gives 100 + 200 + 60 = 360. y is inverted so positive values go up: y =
            // 200 lands at rectTop + 100.
            float x = (point.x / 400) * (getWidth() - rectRight - rectLeft) / 2 + (getWidth() - rectRight - rectLeft) / 2 + rectLeft;
            float y = (getWidth() - rectRight - rectLeft) / 2 + rectTop - (point.y / 400) * (getWidth() - rectRight - rectLeft) / 2;
            // Points beyond ±400 land outside the square and are skipped rather than pinned to its
            // border.
            if (x < rectLeft || x > getWidth() - rectRight || y < rectTop || y > rectTop + (getWidth() - rectLeft - rectRight)) {
                continue;
            }
            canvas.drawCircle(x, y, DensityUtil.fromDpToPx(2), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
    }

    private void drawRectBG(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        // The bottom edge is derived from the width, so the plot stays square whatever the view
        // height.
        canvas.drawRect(rectLeft, rectTop, getWidth() - rectRight, rectTop + (getWidth() - rectRight - rectLeft), mPaint);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float x = rectLeft + (getWidth() - rectRight - rectLeft) * 0.5f;
        float y = rectTop + (getWidth() - rectRight - rectLeft) * 0.5f;
        // A sixth of the side, so the third ring (radius * 3) touches the square's edges; on the
        // ±400 scale the rings sit at about 133, 267 and 400.
        float radius = (getWidth() - rectRight - rectLeft) / 6;
        // A copy, so the dash effect stays off mPaint, whose axis lines and text are drawn solid.
        Paint paint = new Paint(mPaint);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{2, 5, 2, 5}, 2));

        canvas.drawCircle(x, y, radius, paint);
        canvas.drawCircle(x, y, radius * 2, paint);
        canvas.drawCircle(x, y, radius * 3, paint);
        canvas.drawLine(rectLeft, rectTop + (getWidth() - rectRight - rectLeft) * 0.5f, getWidth() - rectRight, rectTop + (getWidth() - rectRight - rectLeft) * 0.5f, mPaint);
        canvas.drawLine(rectLeft + (getWidth() - rectRight - rectLeft) * 0.5f, rectTop, rectLeft + (getWidth() - rectRight - rectLeft) * 0.5f, rectTop + (getWidth() - rectRight - rectLeft), mPaint);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("200(ms)", x, rectTop + radius, mPaint);
        canvas.drawText("-200", x, rectTop + radius * 5, mPaint);
        mPaint.setColor(getContext().getResources().getColor(R.color.blue_1));
        canvas.drawText("正常", x, rectTop + radius * 5 + DensityUtil.fromDpToPx(14), mPaint);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        canvas.drawText("-200", rectLeft + radius, y, mPaint);
        canvas.drawText("200(ms)", rectLeft + radius * 5, y, mPaint);
        canvas.drawText("II", rectLeft + radius / 2, rectTop + radius / 2, mPaint);
        canvas.drawText("I", getWidth() - rectRight - radius / 2, rectTop + radius / 2, mPaint);
        canvas.drawText("III", rectLeft + radius / 2, rectTop + (getWidth() - rectRight - rectLeft) - radius / 2, mPaint);
        canvas.drawText("IV", getWidth() - rectRight - radius / 2, rectTop + (getWidth() - rectRight - rectLeft) - radius / 2, mPaint);

        float textSize = DensityUtil.fromDpToPx(16);
        mPaint.setColor(getContext().getResources().getColor(R.color.black_text));
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("心率变异散点图", x, textSize, mPaint);
        if (!TextUtils.isEmpty(duration)) {
            mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(DensityUtil.fromDpToPx(14));
            // Caption baseline is 17 dp below the square; the summary line follows 18 dp lower,
            // left-aligned with the square.
            canvas.drawText("采集时间:" + duration + "s", x, rectTop + getWidth() - rectRight - rectLeft + DensityUtil.fromDpToPx(17), mPaint);
            textSize = rectTop + getWidth() - rectRight - rectLeft + DensityUtil.fromDpToPx(17);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("散点分布II+IV>I+III自主神经系统处于相对平衡", rectLeft, textSize + DensityUtil.fromDpToPx(18), mPaint);
        }
    }

    //文字旋转
    private void drawText(Canvas canvas, String text,
                          float x, float y, Paint paint, float angle) {
        // Rotates about the text anchor, draws, then rotates back by the same angle so later
        // drawing is unaffected; an angle of 0 skips both rotations.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }


}
