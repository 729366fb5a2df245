/*
 * Zooms a non-null line chart with zero scale factors, then scrolls it to twice its x-value count,
 * toward the chart's right end.
 */
package com.hk1949.gdp.device;

import com.github.mikephil.charting.charts.LineChart;
import com.orhanobut.logger.Logger;

public class LineChartCongfig {

    public static void commonConfig(LineChart mLineChart){
        if (mLineChart != null) {
            mLineChart.zoom(0, 0, 0, 0);
            Logger.e("跳转位置 " + mLineChart.getLineData().getXVals().size());
            mLineChart.moveViewToX(mLineChart.getLineData().getXVals().size() * 2);

        }
    }

}
