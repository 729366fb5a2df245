/*
 * Holds mutable static grid cell sizes in pixels, one for each ECG background view.
 */
package com.hk1949.gdp.device.electrocardio.widget;

public class ECGConst {
    public static int GRID_HEIGHT = 50;
    public static int GRID_HEIGHT2 = 50;
}
