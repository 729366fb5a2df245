/*
 * Sizes a view from one base length and two ratios, writing the result straight into its layout
 * params.
 */
package com.hk1949.gdp.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 按比例设置控件尺寸。
 */
public class ViewUtil {

    /**
     * 宽设为 baseSize * widthRatio，高设为 baseSize * heightRatio（像素）。
     * 例如屏宽 1080、比例 1 和 1/3，得到 1080 x 360。
     */
    public static void setViewSize(View view, int baseSize, float widthRatio, float heightRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not been added to a parent has no params yet, so fresh ones are made.
        // The casts truncate: 1000 * 0.333 gives 333.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (int) (baseSize * widthRatio);
        params.height = (int) (baseSize * heightRatio);
        view.setLayoutParams(params);
    }
}
