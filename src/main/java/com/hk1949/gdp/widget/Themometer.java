/*
 * onDraw derives every size from the view. The bulb radius is the smaller of half the width and a
 * sixth of the height, and the grey tube is 0.8 of that radius wide with rounded ends. The red
 * column, half as wide as the tube, rises from the bulb's centre in proportion to where the
 * temperature falls between 35 and 42.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 体温计：底部液泡加竖管，红色液柱高度随温度变化。刻度从 35 到 42 ℃，低于 35（包括未录入时的 0）只画液泡，
 * 高于 42 画满。
 */
public class Themometer extends View {

    private static final float MIN = 35f;
    private static final float MAX = 42f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mTemperature;

    public Themometer(Context context) {
        super(context);
    }

    public Themometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float bulbRadius = Math.min(width / 2f, height / 6f);
        float tubeHalf = bulbRadius / 2.5f;
        float cx = width / 2f;
        float bulbCy = height - bulbRadius;
        // tubeTop sits one tube half-width down so the rounded cap, drawn from tubeTop - tubeHalf,
        // starts at the view's top edge.
        float tubeTop = tubeHalf;
        float tubeBottom = bulbCy;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FFE0E0E0"));
        mRect.set(cx - tubeHalf, tubeTop - tubeHalf, cx + tubeHalf, tubeBottom);
        canvas.drawRoundRect(mRect, tubeHalf, tubeHalf, mPaint);

        float ratio = (mTemperature - MIN) / (MAX - MIN);
        // Example: 38.5 gives (38.5 - 35) / 7 = 0.5, half the tube; 0 gives a negative ratio that
        // is clamped to 0.
        ratio = Math.max(0f, Math.min(1f, ratio));
        mPaint.setColor(Color.parseColor("#FFE74C3C"));
        canvas.drawCircle(cx, bulbCy, bulbRadius, mPaint);
        if (ratio > 0) {
            float top = tubeBottom - (tubeBottom - tubeTop) * ratio;
            canvas.drawRect(cx - tubeHalf / 2f, top, cx + tubeHalf / 2f, tubeBottom, mPaint);
        }
    }
}
