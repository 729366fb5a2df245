/*
 * setProgress clamps the value to 0..300 and invalidates the view. onDraw then fits a ring with a
 * 10 dp stroke inside the smaller side, paints the full grey circle, and draws over it a coloured
 * sweep in proportion to progress, starting at the top.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.utils.DensityUtil;

/**
 * 圆环进度条：灰色底环上从 12 点方向顺时针画出 progress / max 的彩色弧。
 * 测血压时 progress 为实时袖带压（mmHg），所以 max 取 300。
 */
public class RoundProgressBar extends View {

    private static final int MAX = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth = DensityUtil.fromDpToPx(10);
    private int mProgress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * 超出 0 到 300 的值按边界画。
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so half the ring width is taken off the radius to keep
        // the ring inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingWidth / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(Color.parseColor("#FFE0E0E0"));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.parseColor("#FF3498DB"));
        // -90 degrees is 12 o'clock; for example, progress 150 sweeps 360 * 150 / 300 = 180
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
