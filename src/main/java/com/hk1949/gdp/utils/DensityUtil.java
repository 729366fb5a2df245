package com.hk1949.gdp.utils;

import android.content.res.Resources;

/**
 * 密度工具类
 */
public class DensityUtil {

    /**
     * 将dp值，转换为px
     * @param dp dp值
     * @return dp值对应的px值
     */
    public static float fromDpToPx(float dp) {
        // Uses system display metrics, so app-level resource overrides do not apply. At density
        // 2.0, 16dp gives 32px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return dp*density;
    }
}
