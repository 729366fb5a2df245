package com.hk1949.anycare.device.electrocardio.data;

import java.io.Serializable;

/**
 * One analysed beat of an ECG section: the heart rate (per minute) from the RR interval ending at
 * the beat, and the ST height (mV). The native analyser sets the fields directly.
 */
public class Node implements Serializable {
    public int heart_rate;
    public double ST_height;
}
