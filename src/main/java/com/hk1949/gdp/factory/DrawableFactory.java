package com.hk1949.gdp.factory;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hk1949.gdp.utils.DensityUtil;

/**
 * 描述: 代码生成背景（圆角矩形、描边、椭圆、按下状态）的工厂。
 * Corner radii given one by one follow GradientDrawable: top-left, top-right, bottom-right,
 * bottom-left. Where no radius is given, corners are rounded by 5 dp.
 */
public class DrawableFactory {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    private static float defaultRadius() {
        return DensityUtil.fromDpToPx(5);
    }

    /**
     * 文字颜色：平时为 normalColor，按下时为 pressedColor。
     */
    public static ColorStateList makeColorStateList(int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_NORMAL},
                new int[]{pressedColor, normalColor});
    }

    /**
     * 按下时显示 pressed，平时显示 normal。
     */
    public static Drawable makeStateListDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    public static Drawable makeNoStrokeGradientDrawable(int color) {
        return makeNoStrokeGradientDrawable(color, defaultRadius());
    }

    public static Drawable makeNoStrokeGradientDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable makeNoStrokeGradientDrawable(int color, float topLeft, float topRight,
                                                        float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii(topLeft, topRight, bottomRight, bottomLeft));
        return drawable;
    }

    public static GradientDrawable makeStrokeGradientDrawable(int color, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(defaultRadius());
        drawable.setStroke(1, strokeColor);
        return drawable;
    }

    public static Drawable makeStrokeGradientDrawable(int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable makeStrokeGradientDrawable(int color, float topLeft, float topRight, float bottomRight,
                                                      float bottomLeft, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii(topLeft, topRight, bottomRight, bottomLeft));
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * 圆点：fillColor 填充，strokeColor 描一像素的边。
     */
    public static Drawable makeOvalDrawable(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(1, strokeColor);
        return drawable;
    }

    /**
     * 反色按钮背景：平时为 normalColor 填充、pressedColor 描边，按下时整块填充 pressedColor。
     */
    public static Drawable makeReserveBackground(int normalColor, int pressedColor) {
        return makeReserveBackground(normalColor, pressedColor, 0);
    }

    public static Drawable makeReserveBackground(int normalColor, int pressedColor, float radius) {
        return makeStateListDrawable(makeStrokeGradientDrawable(normalColor, radius, 1, pressedColor),
                makeStrokeGradientDrawable(pressedColor, radius, 1, pressedColor));
    }

    private static float[] radii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }
}
