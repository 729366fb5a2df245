/*
 * Draws the same ECG paper grid as ECGBackgroudView, but sizes it from ECGConst.GRID_HEIGHT2,
 * which it never writes. onMeasure only posts ECGOnCaculateHeightFinish2, leaving other code to
 * set the size. Every constructor creates the path and configures all three paints once in init,
 * so onDraw only lays out and strokes the lines.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish2;
import com.hk1949.gdp.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class ECGBackgroudView2 extends View {

    private final String tag = "ECGBackgroudView";

    private int gridNum = 20;
    /**
     * One Path is reset and reused for each line drawn.
     */
    private Path path;

    public ECGBackgroudView2(Context context) {
        super(context);
        path = new Path();
        init(null);
    }

    public ECGBackgroudView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        init(attrs);
    }

    Paint p1, p2, p3;

    public ECGBackgroudView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        init(attrs);

    }

    /**
     * Paints are built here rather than in field initializers, so init must run before the first
     * draw, and all three constructors call it.
     */
    private void init(AttributeSet attrs) {

        p1 = new Paint();
        p1.setStrokeWidth(2);
        p1.setColor(getResources().getColor(R.color.red_1_translucent));
        p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setStrokeWidth(3);
        p2.setColor(getResources().getColor(R.color.red_1_translucent));
        p3 = new Paint();
        p3.setStrokeWidth(1);
        p3.setColor(getResources().getColor(R.color.red_1_translucent));


        p1.setStyle(Paint.Style.STROKE);
        p2.setStyle(Paint.Style.STROKE);
        p3.setStyle(Paint.Style.STROKE);

        DashPathEffect pathEffect1 = new DashPathEffect(new float[]{1, 4, 1, 4, 1, 4, 1, 9}, 20);
        p1.setPathEffect(pathEffect1);

        DashPathEffect pathEffect2 = new DashPathEffect(new float[]{2, 5, 2, 5}, 2);
        p2.setStyle(Paint.Style.STROKE);
        p2.setPathEffect(pathEffect2);

        DashPathEffect pathEffect3 = new DashPathEffect(new float[]{1, 3, 1, 3}, 1);
        p3.setPathEffect(pathEffect3);

        // An attribute value, when present, overrides the default of 20.
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ECGBackGroundGridNum);
            gridNum = a.getInt(0, 20);
            a.recycle();
            Logger.e(" 最少格子数 " + gridNum);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // GRID_HEIGHT2 is not changed here, so the grid keeps whatever size was last stored.
        EventBus.getDefault().post(new ECGOnCaculateHeightFinish2());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();//View高度
        int width = getMeasuredWidth();
        // GRID_HEIGHT2 is a divisor here and must be positive. Lines fall at every multiple of it
        // up to the width, inclusive.
        int axisSizeVertical = width / ECGConst.GRID_HEIGHT2;

        for (int i = 0; i <= axisSizeVertical; i++) {
            path.reset();
            path.moveTo(ECGConst.GRID_HEIGHT2 * i, 0);
            path.lineTo(ECGConst.GRID_HEIGHT2 * i, height);

            if (i % 2 != 0) {
                canvas.drawPath(path, p1);
            } else {
                canvas.drawPath(path, p2);
            }
        }

        // The horizontal lines are spaced a fifth of a cell apart. Every tenth line uses p2, every
        // fifth uses p1, and the rest use p3.
        int axisSizeHorizontal = height / ECGConst.GRID_HEIGHT2 * 10;

        for (int i = 0; i <= axisSizeHorizontal; i++) {
            path.reset();
            path.moveTo(0, ECGConst.GRID_HEIGHT2 * i / 5);
            path.lineTo(width, ECGConst.GRID_HEIGHT2 * i / 5);

            if (i % 10 == 0) {
                canvas.drawPath(path, p2);
            } else if (i % 5 == 0) {
                canvas.drawPath(path, p1);
            } else {
                canvas.drawPath(path, p3);
            }
        }
    }
}
