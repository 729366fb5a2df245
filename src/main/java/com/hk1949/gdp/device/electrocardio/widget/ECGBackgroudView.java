/*
 * Draws an ECG paper grid behind a trace. onMeasure picks a cell size from the measured height and
 * the minimum row count gridNum, writes it into the shared static ECGConst.GRID_HEIGHT, and posts
 * ECGOnCaculateHeightFinish so other code can read the new size. onDraw then draws vertical lines
 * one cell apart and horizontal lines a fifth of a cell apart, using three dash styles.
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
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class ECGBackgroudView extends View {

    /**
     * This is the minimum number of grid rows the height must fit. It defaults to 20 and can be
     * overridden by the first attribute of ECGBackGroundGridNum.
     */
    private int gridNum = 20;
    private Path path = new Path();

    /**
     * p1 uses the sparse dotted pattern, p2 the dashed one and p3 the fine dotted one; onDraw
     * assigns them.
     */
    DashPathEffect pathEffect1 = new DashPathEffect(new float[]{1, 4, 1, 4, 1, 4, 1, 9}, 20);
    DashPathEffect pathEffect2 = new DashPathEffect(new float[]{2, 5, 2, 5}, 2);
    DashPathEffect pathEffect3 = new DashPathEffect(new float[]{1, 3, 1, 3}, 1);

    /**
     * This constructor skips init, so gridNum stays 20 and the paints keep their default color.
     */
    public ECGBackgroudView(Context context) {
        super(context);
    }

    public ECGBackgroudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Field initializers run right after super() and before the rest of a constructor body, so
     * these paints already exist when init sets their color.
     */
    Paint p1 = new Paint();
    Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint p3 = new Paint();

    public ECGBackgroudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);

    }

    public int getGridNum() {
        return gridNum;
    }

    public void setGridNum(int gridNum) {
        this.gridNum = gridNum;
        invalidate();
    }

    private void init(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ECGBackGroundGridNum);
            gridNum = a.getInt(0, 20);
            a.recycle();
            Logger.e(" 最少格子数 " + gridNum);
        }

        p1.setColor(getResources().getColor(R.color.red_1_translucent));
        p2.setColor(getResources().getColor(R.color.red_1_translucent));
        p3.setColor(getResources().getColor(R.color.red_1_translucent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //切换不同的尺寸
        if (DecimalUtil.divide(getMeasuredHeight(), 50.0F) >= gridNum) {
            ECGConst.GRID_HEIGHT = 50;
        } else if (DecimalUtil.divide(getMeasuredHeight(), 40.0F) >= gridNum) {
            ECGConst.GRID_HEIGHT = 40;
        } else if (DecimalUtil.divide(getMeasuredHeight(), 20.0F) >= gridNum) {
            ECGConst.GRID_HEIGHT = 25;
        }
        Logger.e("背景高度 " + getMeasuredHeight() + " 计算每个格子高度为 " + ECGConst.GRID_HEIGHT);
        // The event is posted after every measure pass, and there can be several of them.
        EventBus.getDefault().post(new ECGOnCaculateHeightFinish());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        p1.setStrokeWidth(2);
        p2.setStrokeWidth(3);
        p3.setStrokeWidth(1);

        p1.setStyle(Paint.Style.STROKE);
        p2.setStyle(Paint.Style.STROKE);
        p3.setStyle(Paint.Style.STROKE);

        p1.setPathEffect(pathEffect1);
        p2.setPathEffect(pathEffect2);
        p3.setPathEffect(pathEffect3);

        int height = getMeasuredHeight();//View高度
        int width = getMeasuredWidth();
        // Integer division: a width of 1080 with a size of 50 gives 21, and the inclusive loop
        // draws lines at x=0 through 1050.
        int axisSizeVertical = width / ECGConst.GRID_HEIGHT;

        for (int i = 0; i <= axisSizeVertical; i++) {
            path.reset();
            path.moveTo(ECGConst.GRID_HEIGHT * i, 0);
            path.lineTo(ECGConst.GRID_HEIGHT * i, height);

            // Odd vertical lines use the thin dotted p1, and even ones use the thicker p2.
            if (i % 2 != 0) {
                canvas.drawPath(path, p1);
            } else {
                canvas.drawPath(path, p2);
            }
        }

        int axisSizeHorizontal = height / ECGConst.GRID_HEIGHT * 10;
        for (int i = 0; i <= axisSizeHorizontal; i++) {
            path.reset();
            // y is GRID_HEIGHT*i/5 in integer math. With a size of 50, i=5 falls at 50 and i=10 at
            // 100, so every fifth line marks a cell and every tenth marks two cells. Sizes of 50,
            // 40 and 25 all divide evenly by 5.
            path.moveTo(0, ECGConst.GRID_HEIGHT * i / 5);
            path.lineTo(width, ECGConst.GRID_HEIGHT * i / 5);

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
