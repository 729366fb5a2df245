/*
 * Clips the normal ImageView drawing to a circle centered in the view, whose diameter is the
 * shorter side.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（如头像）：图片只画在以控件中心为圆心、短边为直径的圆内。
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on every frame so onDraw does not allocate a new Path.
     */
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200 x 120 view the circle has radius 60, centered at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to this draw, so later drawing on the same canvas is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
